/*
 * Holds one page of search results; data stays null when the reply has no data object.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * A page of search results: {"data":{"list":[book, ...]}}.
 */
public class SearchBean {
    private SearchDataBean data;

    public SearchDataBean getData() {
        return data;
    }

    public void setData(SearchDataBean data) {
        this.data = data;
    }

    public static class SearchDataBean {
        private List<SearchListDataBean> list;

        public List<SearchListDataBean> getList() {
            return list;
        }

        public void setList(List<SearchListDataBean> list) {
            this.list = list;
        }

        /**
         * Adds nothing to BookItem; DataUtils.readBook fills its fields.
         */
        public static class SearchListDataBean extends BookItem {
        }
    }
}
