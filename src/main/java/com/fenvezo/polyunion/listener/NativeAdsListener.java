package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

/**
 * What NativeAd reports: the loaded ads, or why none could be loaded.
 */
public interface NativeAdsListener {
    void onAdReady(ArrayList<NativeAdsResponse> responses);

    void onAdFailed(String reason);
}
