/*
 * Implements the three poly listener interfaces by adding one string per callback to the calls
 * list it inherits from Calls. Tests then compare the full order with toString, or check and count
 * entries by name. The native ready callback also keeps its ad list.
 */
package com.fenvezo.polyunion.view;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;

import java.util.ArrayList;

import testsupport.Calls;

/**
 * Records what a poly AdView or NativeAd tells its listener, as "name" or "name:argument".
 */
class PolyRecorder extends Calls implements AdViewListener, RewardVideoListener, NativeAdsListener {
    /**
     * Stays null until the first native reply. Being volatile, the latest list is visible to a
     * test thread that polls it, and tests set it back to null to wait for the next reply.
     */
    volatile ArrayList<NativeAdsResponse> ads;

    public void onAdReady() {
        calls.add("ready");
    }

    public void onAdFailed(String msg) {
        calls.add("failed:" + msg);
    }

    public void onAdDismissed() {
        calls.add("dismissed");
    }

    /**
     * The argument form records "click:" plus the message, while the bare form below records plain
     * click, and tests look for each by name.
     */
    public void onAdClick(String msg) {
        calls.add("click:" + msg);
    }

    public void onAdShow() {
        calls.add("show");
    }

    public void onAdSwitch() {
        calls.add("switch");
    }

    public void onAdShowFailed() {
        calls.add("showFailed");
    }

    public void onAdClick() {
        calls.add("click");
    }

    public void onVideoComplete() {
        calls.add("complete");
    }

    public void onAdReward() {
        calls.add("reward");
    }

    public void onAdClose() {
        calls.add("close");
    }

    public void onAdReady(ArrayList<NativeAdsResponse> responses) {
        ads = responses;
        // The list size is recorded as well, giving "ready:" followed by the count.
        calls.add("ready:" + responses.size());
    }
}
