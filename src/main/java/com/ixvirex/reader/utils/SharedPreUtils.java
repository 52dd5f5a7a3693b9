/*
 * Reads settings from a private preferences file through App.getContext, so it works only after
 * App.onCreate has run. Each getter fetches the preferences anew and falls back to its default
 * while the key is unset.
 */
package com.ixvirex.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirex.reader.App;

/**
 * The app's stored settings: the ad source (KEY_AD_TYPE: 1 TT, 2 fenvezo, the default) and the
 * fenvezo slot ids.
 */
public class SharedPreUtils {
    public static final String SHARED_NAME = "IReader_pref";
    public static final String KEY_AD_TYPE = "KEY_AD_TYPE";
    public static final String KEY_FENVEZO_AD_SLOT_ID = "KEY_FENVEZO_AD_SLOT_ID";
    public static final String KEY_FENVEZO_AD_REWARD_SLOT_ID = "KEY_FENVEZO_AD_REWARD_SLOT_ID";
    public static final String KEY_FENVEZO_AD_SPLASH_SLOT_ID = "KEY_FENVEZO_AD_SPLASH_SLOT_ID";
    private static final SharedPreUtils sInstance = new SharedPreUtils();

    public static SharedPreUtils getInstance() {
        return sInstance;
    }

    /**
     * Android caches SharedPreferences by name, so calling this on every read does not reload the
     * file each time.
     */
    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public int getAdType() {
        return getInt(KEY_AD_TYPE, 2);
    }

    public String getFenvezoAdSlotId() {
        // This and the two getters below fall back to fixed slot ids when none has been stored.
        return prefs().getString(KEY_FENVEZO_AD_SLOT_ID, "fz_native");
    }

    public String getFenvezoAdRewardSlotId() {
        return prefs().getString(KEY_FENVEZO_AD_REWARD_SLOT_ID, "fz_video");
    }

    public String getFenvezoAdSplashSlotId() {
        return prefs().getString(KEY_FENVEZO_AD_SPLASH_SLOT_ID, "fz_splash");
    }
}
