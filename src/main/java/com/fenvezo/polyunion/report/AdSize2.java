/*
 * Mutable holder of ad size hints (priority, width, height and size, layout and material types),
 * where width and height start at -1 to mean unset.
 */
package com.fenvezo.polyunion.report;

public class AdSize2 {
    /**
     * Only width and height can be read back; priority and the three type fields have setters but
     * no getters.
     */
    int priority = 0;
    int width = -1;
    int height = -1;
    int sizeType;
    int layoutType;
    int materialType;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
