package com.fenvezo.polyunion.report;

/**
 * Width and height start at -1 until set. priority has a setter but no getter here.
 */
public class AdSize2 {
    int priority = 0;
    int width = -1;
    int height = -1;

    public void setPriority(int priority) {
        this.priority = priority;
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
