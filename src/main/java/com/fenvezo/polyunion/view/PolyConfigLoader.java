/*
 * Downloads an app's ad configuration on a background thread and caches it in SharedPreferences,
 * where getConfig reads it. fetchConfig returns early unless AdUtil allows a pull, no fetch is
 * already running and the network is connected. It then records the pull and starts a thread that
 * reads the whole response, turns tabs and line breaks into spaces and passes the text to
 * saveConfig, which stores it only if it parses as a JSON object.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class PolyConfigLoader {

    /**
     * Static and volatile so callers on any thread see a fetch in progress; it is set before the
     * worker thread starts and cleared in that thread's finally block.
     */
    private static volatile boolean fetching = false;

    public static void fetchConfig(final Context context, String appId) {

        if (!AdUtil.canPullConfig(context) || fetching) {
            return;
        }
        if (AdUtil.isNetworkConnected(context)) {

            // The pull is recorded before the thread starts, so it counts whether or not the
            // download succeeds.
            AdUtil.recordPull(context, false);

            fetching = true;
            final String url = "https://config.example/api/v1/adm/Appoptimal?appId=" + appId + "&queryType=1";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpURLConnection = null;
                    InputStream in = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpURLConnection.setDoInput(true);
                        // Six-second limits on connecting and on reading bound how long the worker
                        // thread waits.
                        httpURLConnection.setConnectTimeout(6000);
                        httpURLConnection.setReadTimeout(6000);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.connect();
                        Logger.info(httpURLConnection.getResponseCode()+" "+httpURLConnection.getRequestMethod());
                        in = httpURLConnection.getInputStream();
                        byte[] b = new byte[1024];
                        int temp = 0;
                        // Reads in 1024-byte chunks until end of stream; temp is the number of
                        // bytes actually read, so only filled bytes are copied.
                        while ((temp = in.read(b)) != -1) {
                            baos.write(b, 0, temp);
                        }
                        Logger.info("poly config== "+baos.toString());
                        saveConfig(context, baos.toString().replaceAll("[\\t\\n\\r]", " ").trim());
                    } catch (Exception e) {
                        // On any error nothing is saved, and the previously stored config stays in
                        // place.
                        Logger.error(e);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (baos != null) {
                                baos.close();
                            }
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        // Cleared even after an error, so a later fetchConfig call can try again.
                        fetching = false;
                    }
                }
            }).start();
        }
    }

    private static void saveConfig(Context context, String config) {

        if (!AdUtil.isNotBlank(config)) {
            return;
        }
        // 只保存合法的JSON配置
        try {
            // Parsing serves only as a check: text that is not a JSON object returns before
            // anything is written.
            new JSONObject(config);
        } catch (Exception e) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fenvezo_poly_config_new", config);
        editor.putBoolean("polyconfigissuccess", true);
        // commit writes synchronously on the worker thread, and the boolean flag records that a
        // valid config has been stored.
        editor.commit();
    }

    public static String getConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        // Returns the last saved config, or an empty string when none has been saved.
        return sp.getString("fenvezo_poly_config_new", "");
    }

}
