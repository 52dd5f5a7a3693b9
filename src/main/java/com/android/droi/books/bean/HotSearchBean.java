/*
 * Holds the hot search terms in reply order, each entry only a name.
 */
package com.android.droi.books.bean;

import java.util.List;

/**
 * The hot search terms: {"data":[{"name":...}]}.
 */
public class HotSearchBean {
    private List<HotDataBean> data;

    public List<HotDataBean> getData() {
        return data;
    }

    public void setData(List<HotDataBean> data) {
        this.data = data;
    }

    public static class HotDataBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
