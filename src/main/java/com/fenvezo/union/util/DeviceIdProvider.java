package com.fenvezo.union.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ad request tells about the device and the slot.
 */
public class DeviceIdProvider {
    /** 0 portrait, 1 landscape. */
    public static int screenOrientation = 0;
    private static final Map<String, int[]> adSizes = new HashMap<>();

    public static void setAdSize(String slotId, int width, int height) {
        adSizes.put(slotId, new int[]{width, height});
    }

    /**
     * The request body for one slot: app and slot ids, the ad type (1 banner, 2 native, 6 video),
     * the size set for the slot (else the screen's), the orientation and the device.
     */
    public static JSONObject buildRequestJson(Context context, int adType, String slotId) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            int[] size = adSizes.containsKey(slotId) ? adSizes.get(slotId) : new int[]{metrics.widthPixels, metrics.heightPixels};
            json.put("app_id", AdView.getAppId())
                    .put("slot_id", slotId)
                    .put("ad_type", adType)
                    .put("w", size[0])
                    .put("h", size[1])
                    .put("orientation", screenOrientation)
                    .put("package", context.getPackageName())
                    .put("os", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        return NativeAds.dip2px(context, dpValue);
    }
}
