/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class BaiduNative {
    public static final int AD_COUNT = 3;

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode error);

        void onNativeLoad(List<NativeResponse> ads);
    }

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /** Answers with AD_COUNT ads of the place id. */
    public void makeRequest(RequestParameters parameters) {
        StandIn.answer(adPlaceId, () -> {
            List<NativeResponse> ads = new ArrayList<>();
            for (int i = 0; i < AD_COUNT; i++) {
                ads.add(new NativeResponse(adPlaceId, i));
            }
            listener.onNativeLoad(ads);
        }, () -> listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED));
    }

    public void destroy() {
    }
}
