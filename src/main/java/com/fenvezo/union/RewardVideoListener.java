package com.fenvezo.union;

/**
 * What a union AdView reports of its reward video, played in RewardVideoActivity.
 */
public interface RewardVideoListener {
    void onAdReady();

    void onAdFailed(String reason);

    void onAdShow();

    void onAdClick(String landingUrl);

    void onPlayCompleted();

    void onAdSkip();

    void onAdDismiss();
}
