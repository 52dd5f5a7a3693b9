/*
 * Helpers the union SDK uses for networking, images and files. postJson sends ad requests and
 * turns any failure into "", track fires tracking GETs on AdView.MTHREADPOOL without waiting, and
 * downloadBitmap and downloadFile fetch media after prepareConnection has turned on redirect
 * following. readAll is the shared reader that loads a whole body into memory. initialize must run
 * before appContext is set, though none of the methods shown here read it.
 */
package com.fenvezo.union.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;

import com.fenvezo.union.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network, file and image helpers of the union SDK.
 */
public class AdUtils {
    /**
     * Holds the application context rather than whatever context was passed in, so an Activity
     * given to initialize is not kept alive by this static field.
     */
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The "AD" logo drawn on native ads. */
    public static Bitmap getAdLogoBitmap() {
        // Class.getResourceAsStream resolves a name without a leading slash against this class's
        // package, so the logo is looked up as com/fenvezo/union/util/adlogo.png.
        return getAssetBitmap("adlogo.png");
    }

    /** An image shipped beside this class on the class path. */
    public static Bitmap getAssetBitmap(String name) {
        // try-with-resources closes the stream and skips the close when the resource is missing
        // and the stream is null; any exception while decoding is logged and gives null.
        try (InputStream in = AdUtils.class.getResourceAsStream(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** Follow the redirects ad image hosts send before a download. */
    public static void prepareConnection() {
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * POSTs json to url and returns the reply's body, or "" when the request fails.
     */
    public static String postJson(Context context, String url, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            // Connect and read timeouts are each 10 s, so a server that does not answer makes the
            // call return "" after at most about 20 s.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written as UTF-8 to match the declared charset, and the stream is closed
            // before getResponseCode, which is the call that completes the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including another 2xx, returns the same "" as a failure,
            // so callers cannot tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Logger.error(e);
            return "";
        } finally {
            // Runs on every path, including the early "" returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** GETs each tracking url, ignoring the answers. */
    public static void track(final JSONArray urls) {
        // A null array acts as an empty one, because the null check is part of the loop condition.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // optString gives "" for a missing index; new URL("") then throws, and that error is
            // logged inside the task.
            final String url = urls.optString(i);
            // Each url gets its own task, so track returns at once and the GETs may finish in any
            // order.
            AdView.MTHREADPOOL.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode sends the request and waits for the status line; the
                        // answer body is never read.
                        connection.getResponseCode();
                    } catch (Exception e) {
                        Logger.error(e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }

    /**
     * True only for JSON object text; array text such as "[1]" fails the JSONObject parse and
     * gives false.
     */
    public static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text such as "  " counts as empty.
        return text != null && text.trim().length() > 0;
    }

    /** A request may go out while the device has a connected network. */
    public static boolean canRequest(Context context) {
        // False when there is no ConnectivityManager or no active network, as well as when the
        // active network is not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap downloadBitmap(String url) {
        // A null, empty or blank url returns null without touching the network.
        if (!isNotEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // setFollowRedirects is a static switch, so it applies to every HttpURLConnection the
            // process opens afterwards, not only to this one.
            prepareConnection();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts here are 20 s each, twice those of postJson.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // A status of 400 or above makes getInputStream throw, which ends in null; a body that
            // is not an image decodes to null.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Stores url's body as folder/fileName; true when the file is there. */
    public static boolean downloadFile(URL url, String folder, String fileName) {
        HttpURLConnection connection = null;
        try {
            File dir = new File(folder);
            // Fails without any request when the folder is missing and cannot be created.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            prepareConnection();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The whole body is read into memory before the file is opened, so a read error leaves
            // any existing file as it was; once writing starts, FileOutputStream replaces the old
            // content.
            byte[] body = readAll(connection.getInputStream());
            try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                out.write(body);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The last path segment of url, the name its download is stored under. */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return isNotEmpty(name) ? name : String.valueOf(url.hashCode());
    }

    public static boolean isScreenOn(Activity activity) {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // False when there is no PowerManager.
        return power != null && power.isInteractive();
    }

    public static boolean isRewardActivityDeclared(Context context) {
        try {
            // getActivityInfo throws when no such activity is declared in the app's manifest,
            // which gives false; the class name is AdView.getProxyPackName() followed by
            // ".RewardVideoActivity".
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context, AdView.getProxyPackName() + ".RewardVideoActivity"), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads in 8 KB chunks until end of stream and closes the stream only on success; on an
     * exception the caller's disconnect is left to clean up.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
