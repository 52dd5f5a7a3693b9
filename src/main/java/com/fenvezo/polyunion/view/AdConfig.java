package com.fenvezo.polyunion.view;

/**
 * AD_TYPE values are passed to AdView as adSize and switched on there. SDK_SOURCE values are what
 * AdView records in its tried list, and SDK_SOURCE_FENVEZO marks the built-in fallback.
 */
public class AdConfig {
    public static final String AD_CHECK_SERVER = "https://ads.example/sdkcheck.shtml";
    public static final int AD_TYPE_BANNER = 20151018;
    public static final int AD_TYPE_FASTSPLASH = 20151028;
    public static final int AD_TYPE_INTERSTITIAL = 20151020;
    public static final int AD_TYPE_NATIVEBANNER = 20151030;
    public static final int AD_TYPE_NATIVEINTERSTIAL = 20151029;
    public static final int AD_TYPE_REWARDVIDEO = 20151021;
    public static final int AD_TYPE_SPLASH = 20151019;
    public static final String APPID_MANIFEST = "FENVEZO_POLY_APPID";
    public static final int NATIVE_INTERACTION_TYPE_CALL = 4;
    public static final int NATIVE_INTERACTION_TYPE_DEEPLINK = 3;
    public static final int NATIVE_INTERACTION_TYPE_DOWNLOAD = 2;
    public static final int NATIVE_INTERACTION_TYPE_LANDINGPAGE = 1;
    public static final int REWARD_VIDEO_SCREEN_HORIZONTAL = 2;
    public static final int REWARD_VIDEO_SCREEN_VERTICAL = 1;
    public static final int SDK_SOURCE_FENVEZO = 0;
    public static final int SDK_SOURCE_BAIDU = 32;
    public static final int SDK_SOURCE_GDT = 34;
    public static final int SDK_SOURCE_OAD = 30;
    public static final int SDK_SOURCE_TOUTIAO = 57;
    /**
     * The TRACK_URL values are "_sub" tokens, the same style as the is_return_sub and
     * req_param_sub tokens replaced in report.AdConfig URLs.
     */
    public static final String TRACK_URL_ANDROIDID = "androidid_sub";
    public static final String TRACK_URL_CHIPID = "chipid_sub";
    public static final String TRACK_URL_IMEI = "imei_sub";
    public static final String TRACK_URL_MAC = "mac_sub";
}
