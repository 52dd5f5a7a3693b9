/*
 * Fetches JSON text from the books API and turns each reply shape into its bean. sendJsonGet
 * returns the body as a string, or null on failure. Each parser reads the top-level "data" through
 * dataObject or dataArray and, when it is present, builds lists in reply order, filling book
 * entries through readBook. Every parser returns a bean and never null, so callers check getData
 * instead.
 */
package com.android.droi.books.utils;

import android.util.Log;

import com.android.droi.books.bean.AllBookBean;
import com.android.droi.books.bean.BookItem;
import com.android.droi.books.bean.CategoryBean;
import com.android.droi.books.bean.CategorySubBean;
import com.android.droi.books.bean.HotSearchBean;
import com.android.droi.books.bean.SearchBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The books API's GET request and the parsers of its replies. A parser leaves "data" null when
 * the reply has none or cannot be read.
 */
public class DataUtils {
    private static final String TAG = "DataUtils";

    /**
     * The body of a GET of url, or null when the request fails or the status is not 200.
     */
    public static String sendJsonGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds; a timeout lands in the catch
            // and yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is copied in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a bad URL or an I/O error, is logged and turned into null.
            Log.e(TAG, "get " + url + " err=" + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static AllBookBean parseAllBookBeanInfo(String json) {
        AllBookBean bean = new AllBookBean();
        JSONObject data = dataObject(json);
        // Without a data object, bean.data stays null; with one but no list array, the list is
        // empty rather than null.
        if (data != null) {
            AllBookBean.AllBookDataBean dataBean = new AllBookBean.AllBookDataBean();
            List<AllBookBean.AllBookDataBean.AllBookListBean> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("list");
            // The null check in the loop condition lets a missing list skip the loop.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(readBook(array.optJSONObject(i), new AllBookBean.AllBookDataBean.AllBookListBean()));
            }
            dataBean.setList(list);
            bean.setData(dataBean);
        }
        return bean;
    }

    /**
     * Same shape and handling as parseAllBookBeanInfo, with the search result types.
     */
    public static SearchBean parseSearchInfo(String json) {
        SearchBean bean = new SearchBean();
        JSONObject data = dataObject(json);
        if (data != null) {
            SearchBean.SearchDataBean dataBean = new SearchBean.SearchDataBean();
            List<SearchBean.SearchDataBean.SearchListDataBean> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(readBook(array.optJSONObject(i), new SearchBean.SearchDataBean.SearchListDataBean()));
            }
            dataBean.setList(list);
            bean.setData(dataBean);
        }
        return bean;
    }

    /**
     * Here data must be an array; each entry's name is read with optString.
     */
    public static HotSearchBean parseHotSearchInfo(String json) {
        HotSearchBean bean = new HotSearchBean();
        JSONArray data = dataArray(json);
        if (data != null) {
            List<HotSearchBean.HotDataBean> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                HotSearchBean.HotDataBean hot = new HotSearchBean.HotDataBean();
                hot.setName(data.optJSONObject(i).optString("name"));
                list.add(hot);
            }
            bean.setData(list);
        }
        return bean;
    }

    /**
     * Builds one group per data entry and keeps a group with an empty list when its entry has no
     * list.
     */
    public static CategoryBean parseCategoryInfo(String json) {
        CategoryBean bean = new CategoryBean();
        JSONArray data = dataArray(json);
        if (data != null) {
            List<CategoryBean.DataBean> groups = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                CategoryBean.DataBean group = new CategoryBean.DataBean();
                List<CategoryBean.DataBean.CategoryListBean> list = new ArrayList<>();
                JSONArray array = data.optJSONObject(i).optJSONArray("list");
                for (int j = 0; array != null && j < array.length(); j++) {
                    JSONObject item = array.optJSONObject(j);
                    CategoryBean.DataBean.CategoryListBean category = new CategoryBean.DataBean.CategoryListBean();
                    category.setId(item.optString("id"));
                    category.setName(item.optString("name"));
                    category.setImage(item.optString("image"));
                    list.add(category);
                }
                group.setList(list);
                groups.add(group);
            }
            bean.setData(groups);
        }
        return bean;
    }

    /**
     * Each data entry becomes a section with an id, a name and a book list; a section without a
     * list gets an empty one.
     */
    public static CategorySubBean parseCategorySubInfo(String json) {
        CategorySubBean bean = new CategorySubBean();
        JSONArray data = dataArray(json);
        if (data != null) {
            List<CategorySubBean.CategorySubDataBean> sections = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                CategorySubBean.CategorySubDataBean section = new CategorySubBean.CategorySubDataBean();
                section.setId(item.optString("id"));
                section.setName(item.optString("name"));
                List<CategorySubBean.CategorySubDataBean.CategorySubListBean> list = new ArrayList<>();
                JSONArray array = item.optJSONArray("list");
                for (int j = 0; array != null && j < array.length(); j++) {
                    list.add(readBook(array.optJSONObject(j), new CategorySubBean.CategorySubDataBean.CategorySubListBean()));
                }
                section.setList(list);
                sections.add(section);
            }
            bean.setData(sections);
        }
        return bean;
    }

    /**
     * Copies the seven shared keys into the given book and returns it, so one reader serves every
     * BookItem subclass and the result keeps its concrete type.
     */
    private static <T extends BookItem> T readBook(JSONObject item, T book) {
        book.setId(item.optString("id"));
        book.setName(item.optString("name"));
        book.setAuthor(item.optString("author"));
        book.setCover(item.optString("cover"));
        book.setBrief(item.optString("brief"));
        book.setCategory_name(item.optString("category_name"));
        book.setCreate_time(item.optString("create_time"));
        return book;
    }

    /**
     * Malformed JSON is logged and gives null; so does a data value that is missing or not an
     * object, since optJSONObject returns null for those, e.g. {"data":[]} gives null here.
     */
    private static JSONObject dataObject(String json) {
        try {
            return new JSONObject(json).optJSONObject("data");
        } catch (JSONException e) {
            Log.e(TAG, "json err=" + e);
            return null;
        }
    }

    /**
     * The array counterpart: {"data":{}}, a missing key and malformed JSON all give null.
     */
    private static JSONArray dataArray(String json) {
        try {
            return new JSONObject(json).optJSONArray("data");
        } catch (JSONException e) {
            Log.e(TAG, "json err=" + e);
            return null;
        }
    }
}
