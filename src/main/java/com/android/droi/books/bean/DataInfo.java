/*
 * Plain holder for one home page module, with its books kept as BookInfo entries.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * One home page module: its id, name, label type ("right") and books.
 */
public class DataInfo {
    private int id;
    private String name;
    private int type;
    /**
     * The m prefix carries into the accessor names getmList and setmList.
     */
    private List<BookInfo> mList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<BookInfo> getmList() {
        return mList;
    }

    public void setmList(List<BookInfo> mList) {
        this.mList = mList;
    }
}
