package com.android.droi.books.interfaces;

import java.util.List;

/**
 * Result of a background page request: the page's items, or a failed request.
 */
public interface RequestCallBack<T> {
    void success(List<T> list);

    void fail();
}
