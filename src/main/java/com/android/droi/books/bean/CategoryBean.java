/*
 * Holds the parsed category groups in reply order, each group a list of categories with an id, a
 * name and an image.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * The category groups (0 boy, 1 girl): {"data":[{"list":[{id, name, image}]}]}.
 */
public class CategoryBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One entry of data, holding only its category list.
     */
    public static class DataBean {
        private List<CategoryListBean> list;

        public List<CategoryListBean> getList() {
            return list;
        }

        public void setList(List<CategoryListBean> list) {
            this.list = list;
        }

        /**
         * DataUtils.parseCategoryInfo fills all three fields with optString, so id stays a String.
         */
        public static class CategoryListBean {
            private String id;
            private String name;
            private String image;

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

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }
}
