/*
 * Initialises the TT SDK once and hands out its TTAdManager only after that. The app name passed
 * to the SDK comes from the application's label.
 */
package com.ixvirex.reader.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The TT ad SDK, initialised once by the App.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    /**
     * Throws until init has run, so callers cannot use the SDK before App.onCreate has set it up.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_TT_APP_ID")
                    .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                    .build());
            // Set only after TTAdSdk.init returns, so if init throws, the next call tries again.
            sInit = true;
        }
    }
}
