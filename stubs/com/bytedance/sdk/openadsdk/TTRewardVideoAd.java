/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

/**
 * Plays nothing: showing it reports show, the end of the video, the verified reward of the
 * request, then close.
 */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        default void onSkippedVideo() {
        }
    }

    private final TTNativeAd ad;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context, AdSlot slot) {
        ad = new TTNativeAd(context, slot, 0);
    }

    public int getInteractionType() {
        return ad.getInteractionType();
    }

    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        ad.setDownloadListener(listener);
    }

    public void showRewardVideoAd(Activity activity) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, ad.slot.rewardAmount, ad.slot.rewardName);
                listener.onAdClose();
            }
        });
    }
}
