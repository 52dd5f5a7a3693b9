package com.ixvirex.reader.ad;

/**
 * Cancel notification type that FenvezoAd.getBottomAd accepts as a parameter.
 */
public interface BottomAdCancelCallback {

    void onCancel();
}
