/*
 * Lazily creates one shared instance through double-checked locking on a volatile field.
 * setUserInfo passes the sex value with the key "user_sex" to Utils.setUserInfo, and both
 * activities read that key back.
 */
package com.android.droi.books;

import android.content.Context;

import com.android.droi.books.utils.Utils;

public class BooksInit {
    private static volatile BooksInit instance;

    private BooksInit() {
    }

    public static BooksInit getInstance() {
        if (instance == null) {
            synchronized(BooksInit.class) {
                if (instance == null) {
                    instance = new BooksInit();
                }
            }
        }

        return instance;
    }

    public void setUserInfo(Context context, String sex) {
        Utils.setUserInfo(context, sex, "user_sex");
    }
}
