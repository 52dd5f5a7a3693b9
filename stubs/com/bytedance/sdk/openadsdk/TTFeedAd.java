/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);
    }

    TTFeedAd(Context context, AdSlot slot, int n) {
        super(context, slot, n);
    }

    /** Image ads only: no video plays. */
    public void setVideoAdListener(VideoAdListener listener) {
    }
}
