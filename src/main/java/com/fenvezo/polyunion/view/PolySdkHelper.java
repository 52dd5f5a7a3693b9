/*
 * Resolves the ad app id, starts the SDK config fetch and splits a timestamp into hour and minute.
 * getAppId first reads the manifest meta-data entry named by AdConfig.APPID_MANIFEST. If that read
 * fails, it falls back to the value that saveAppId stored in the private "fenvezo_poly_config"
 * preferences. initSdk passes the resolved id on to PolyConfigLoader.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

class PolySdkHelper {
    //获取多家融合的AppId
    public static String getAppId(Context context) {
        String appId = readMetaData(context, AdConfig.APPID_MANIFEST);
        // readMetaData returns the literal "Unknown" when the entry is absent or unreadable, so
        // that sentinel triggers the fallback. A manifest value that really is "Unknown" also
        // falls back. Nothing saved yields "".
        if ("Unknown".equals(appId)) {
            SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            appId = sp.getString("fenvezo_poly_default_appid", "");
        }
        return appId;
    }

    //初始化多家融合的AppId至缓存中
    public static void saveAppId(final Context context, final String appid) {
        // The file name and key must match the ones getAppId reads. commit writes synchronously,
        // and its boolean result is ignored.
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fenvezo_poly_default_appid", appid);
        editor.commit();
    }

    /**
     * Any meta-data type is turned into a string with toString, so an integer entry such as 12345
     * comes back as "12345". Any exception is logged, and "Unknown" is returned.
     */
    private static String readMetaData(Context context, String key) {
        String value = "Unknown";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object obj = appInfo.metaData.get(key);
                if (obj != null) {
                    String objString = obj.toString();
                    if (objString != null) {
                        value = objString;
                    } else {
                        Logger.error("Could not read " + key + " meta-data from AndroidManifest.xml.");
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Could not read " + key + " meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }
        return value;
    }

    public static void initSdk(Context context, String appId) {
        Logger.debug("initPolySDK");
        PolyConfigLoader.fetchConfig(context, appId);
    }

    public static int[] getHourAndMinute(long currentTimeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd---HH:mm:ss");
        String date = sdf.format(new Date(currentTimeMillis));
        int dayIndex = date.indexOf("---");
        int colonIndex = date.indexOf(":");

        // The hour is the two characters after the "---" separator, and the minute is the two
        // after the first colon. For a formatted time part "---09:07:42" this gives 9 and 7. The
        // default time zone applies.
        int hour = Integer.parseInt(date.substring(dayIndex + 3, dayIndex + 5));
        int minute = Integer.parseInt(date.substring(colonIndex + 1, colonIndex + 3));
        int[] time={hour,minute};
        Logger.debug("getHourAndMin:  "+time);
        return time;

    }
}
