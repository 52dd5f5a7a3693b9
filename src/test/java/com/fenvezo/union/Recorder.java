package com.fenvezo.union;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the calls a union AdView makes on its listeners, as "name" or "name:argument".
 */
class Recorder implements AdViewListener, RewardVideoListener {
    final List<String> calls = new CopyOnWriteArrayList<>();

    boolean has(String call) {
        for (String c : calls) {
            if (c.equals(call) || c.startsWith(call + ":")) {
                return true;
            }
        }
        return false;
    }

    int count(String call) {
        int n = 0;
        for (String c : calls) {
            if (c.equals(call) || c.startsWith(call + ":")) {
                n++;
            }
        }
        return n;
    }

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

    public void onAdDismiss() {
        calls.add("dismiss");
    }
}
