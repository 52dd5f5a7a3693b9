/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
