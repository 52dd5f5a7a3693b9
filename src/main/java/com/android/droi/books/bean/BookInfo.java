/*
 * Plain holder for one book shown on the home page, with getters and setters only.
 */
package com.android.droi.books.bean;

/**
 * One book of a home page module or banner entry.
 */
public class BookInfo {
    /**
     * Unlike BookItem, id is an int here, and url and sort are extra fields.
     */
    private int id;
    private String name;
    private String author;
    private String cover;
    private String brief;
    /**
     * Kept as text; nothing in this class parses it into a date.
     */
    private String create_time;
    private String category_name;
    private String url;
    private int sort;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
