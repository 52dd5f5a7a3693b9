package com.fenvezo.union;

/**
 * The kinds of ad a union AdView shows.
 */
public enum AdSize {
    Banner, NativeBanner, NativeInterstial, SplashAd, VideoAd
}
