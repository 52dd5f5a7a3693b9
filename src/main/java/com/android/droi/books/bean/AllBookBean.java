/*
 * Holds one parsed page of books: the reply's data object and the book list inside it.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * A page of books: {"data":{"list":[{id, name, author, cover, brief, category_name}]}}.
 */
public class AllBookBean {
    private AllBookDataBean data;

    public AllBookDataBean getData() {
        return data;
    }

    public void setData(AllBookDataBean data) {
        this.data = data;
    }

    public static class AllBookDataBean {
        private List<AllBookListBean> list;

        public List<AllBookListBean> getList() {
            return list;
        }

        public void setList(List<AllBookListBean> list) {
            this.list = list;
        }

        /**
         * Adds nothing to BookItem; the separate type only names the list's element.
         */
        public static class AllBookListBean extends BookItem {
        }
    }
}
