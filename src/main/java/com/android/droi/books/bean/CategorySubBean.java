/*
 * Holds one category's sections in reply order; each section has an id, a name and a list of
 * books.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * The sections of one category: {"data":[{id, name, list:[book, ...]}]}.
 */
public class CategorySubBean {
    private List<CategorySubDataBean> data;

    public List<CategorySubDataBean> getData() {
        return data;
    }

    public void setData(List<CategorySubDataBean> data) {
        this.data = data;
    }

    public static class CategorySubDataBean {
        private String id;
        private String name;
        private List<CategorySubListBean> list;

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

        public List<CategorySubListBean> getList() {
            return list;
        }

        public void setList(List<CategorySubListBean> list) {
            this.list = list;
        }

        /**
         * Adds nothing to BookItem; DataUtils.readBook fills its fields.
         */
        public static class CategorySubListBean extends BookItem {
        }
    }
}
