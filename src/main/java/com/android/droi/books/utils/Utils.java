package com.android.droi.books.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Server addresses of the books API and the user settings the book screens send.
 * Request URLs are BASEURL + CUSTOMURL (the channel) + one of the paths below; the web pages
 * (BOOKSHELF, BOOKINFO) take the channel as their first query value.
 */
public class Utils {
    public static final String BASEURL = "https://books.example/api/";
    public static final String CUSTOMURL = "reader/";
    public static final String HOMEEURL = "home/";
    public static final String MODULEURL = "module/";
    public static final String RANKURL = "rank/";
    public static final String COMPLETEURL = "complete/";
    public static final String MOREURL = "more/";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_LIST = "category/list/";
    public static final String SEARCH = "search/";
    public static final String HOTSEARCH = "hot/";
    public static final String BOOKSHELF = "https://books.example/bookshelf?channel=";
    public static final String BOOKINFO = "https://books.example/book?channel=";
    public static final String IPURL = "https://books.example/ip";

    private static final String PREFS = "books";

    public static void setUserInfo(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "1" (the default sex) when none is stored.
     */
    public static String getUserInfo(Context context, String key) {
        return prefs(context).getString(key, "1");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This device's public address as the IP echo reports it, or "" when it cannot be had.
     * Does network work: call it off the main thread.
     */
    public static String GetNetIp(Context context) {
        try {
            String result = DataUtils.sendJsonGet(IPURL);
            return result == null ? "" : new JSONObject(result).optString("ip");
        } catch (Exception e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
