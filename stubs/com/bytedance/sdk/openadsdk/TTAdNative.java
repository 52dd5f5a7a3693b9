/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Each load answers on the main thread: an empty code id with onError(ERROR_CODE_ID, ...),
 * otherwise with the ads built from the slot (its code id, image size and ad count).
 */
public class TTAdNative {
    public static final int ERROR_CODE_ID = 40006;

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static String noCodeId() {
        return "code id is empty";
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        StandIn.answer(slot.codeId, () -> listener.onBannerAdLoad(new TTBannerAd(context, slot)),
                () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        StandIn.answer(slot.codeId, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            // The list always holds exactly slot.adCount ads (none if the count is zero or less),
            // whereas the real SDK may return fewer than requested.
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd(context, slot, i));
            }
            listener.onFeedAdLoad(ads);
        }, () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        StandIn.answer(slot.codeId, () -> {
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeAd(context, slot, i));
            }
            listener.onNativeAdLoad(ads);
        }, () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        StandIn.answer(slot.codeId, () -> listener.onInteractionAdLoad(new TTInteractionAd(context, slot)),
                () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        loadSplashAd(slot, listener, 0);
    }

    /** The stand-in answers at once, so the timeout never passes. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        StandIn.answer(slot.codeId, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot)),
                () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StandIn.answer(slot.codeId, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(context, slot));
            // Here onRewardVideoCached follows the load at once with nothing downloaded, whereas
            // the real SDK reports it only after the video file is cached.
            listener.onRewardVideoCached();
        }, () -> listener.onError(ERROR_CODE_ID, noCodeId()));
    }
}
