/*
 * Implements the union AdViewListener and RewardVideoListener by adding each callback as a string
 * to the calls list inherited from Calls. UnionJobsTest checks those strings by name, by count or
 * in full order.
 */
package com.fenvezo.union;

import testsupport.Calls;

/**
 * Records the calls a union AdView makes on its listeners, as "name" or "name:argument".
 */
class Recorder extends Calls implements AdViewListener, RewardVideoListener {
    public void onAdReady() {
        calls.add("ready");
    }

    public void onAdShow() {
        calls.add("show");
    }

    public void onAdSwitch() {
        calls.add("switch");
    }

    public void onAdClick(String landingUrl) {
        calls.add("click:" + landingUrl);
    }

    public void onAdFailed(String reason) {
        calls.add("failed:" + reason);
    }

    public void onAdDismissed() {
        calls.add("dismissed");
    }

    public void onAdSkip() {
        calls.add("skip");
    }

    public void onPlayCompleted() {
        calls.add("completed");
    }

    /**
     * Kept apart from dismissed, so tests can tell a video closing from a view being dismissed.
     */
    public void onAdDismiss() {
        calls.add("dismiss");
    }
}
