/*
 * Shared base of the book list, search result and category section types; DataUtils.readBook fills
 * every field from the JSON key of the same name.
 */
package com.android.droi.books.bean;

/**
 * The book fields the list screens show, as the server sends them.
 */
public class BookItem {
    /**
     * Every field is a String, id included, because readBook reads each key with optString.
     */
    private String id;
    private String name;
    private String author;
    private String cover;
    private String brief;
    private String category_name;
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
