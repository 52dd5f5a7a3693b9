package com.fenvezo.union;

/**
 * What a union AdView reports of its banner, interstitial or splash ad.
 */
public interface AdViewListener {
    void onAdReady();

    void onAdShow();

    void onAdSwitch();

    void onAdClick(String landingUrl);

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdSkip();

    void onPlayCompleted();
}
