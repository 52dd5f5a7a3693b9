/*
 * Callback interface through which AdView reports load, show, click, switch and close events for
 * every ad type except reward video.
 */
package com.fenvezo.polyunion.listener;

/**
 * 除激励视频外的广告使用的监听器
 */
public interface AdViewListener {
    void onAdReady();
    void onAdFailed(String msg);
    void onAdDismissed();
    void onAdClick(String msg);
    void onAdShow();
    void onAdSwitch();
    void onAdShowFailed();
}
