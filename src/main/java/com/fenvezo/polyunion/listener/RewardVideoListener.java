/*
 * Callback interface for reward-video ads, adding video completion and reward events to the load,
 * show, click and close events.
 */
package com.fenvezo.polyunion.listener;

/**
 * 激励视频，使用的监听器
 */

public interface RewardVideoListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdFailed(String msg);

    void onVideoComplete();

    void onAdReward();

    void onAdClose();
}
