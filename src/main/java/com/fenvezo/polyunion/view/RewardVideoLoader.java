/*
 * Loads one reward video ad, starting in the constructor, from the network named by the AdConfig's
 * sdk name: "toutiao", "fenvezo" or "gdt". "baidu" is passed on at once as unsupported. Each
 * network's callbacks are translated into calls on polyAdView's reward listener. For toutiao and
 * gdt, request, show and click results are also reported to AdConfig. Load failures call
 * polyAdView.requestOtherSDK, which hands the slot to another source. Only one switch branch runs,
 * so at most one of the three ad fields is set. isAdReady, showAd and destroy pick whichever one
 * that is.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvezo.union.AdSize;
import com.fenvezo.union.RewardVideoListener;
import com.fenvezo.polyunion.report.AdConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

class RewardVideoLoader {
    Context context;
    AdView polyAdView;
    AdConfig adSourceInfo;
    String sourceName;
    String codeId;
    boolean videoCached = false;
    private int width;
    private int height;
    /**
     * Static, so it is shared by every loader. It is read only when building the toutiao request,
     * where portrait maps to VERTICAL and anything else to HORIZONTAL. It must be set before the
     * loader is constructed to take effect.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Bound to the main looper. destroy clears any pending messages on it.
     */
    Handler handler;
    private RewardVideoAD gdtRewardAd;
    private TTRewardVideoAd ttRewardAd;
    private com.fenvezo.union.AdView fenvezoVideoView;

    /**
     * loadAd runs as the last step, so every field it reads is assigned first. adSourceInfo must
     * be non-null because its getters are called here.
     */
    RewardVideoLoader(Context context, AdView polyAdView, AdConfig adSourceInfo, int width, int height) {
        this.context = context;
        this.polyAdView = polyAdView;
        this.adSourceInfo = adSourceInfo;
        this.sourceName = adSourceInfo.getSdkName();
        this.codeId = adSourceInfo.getCodeId();
        this.width = width;
        this.height = height;
        handler = new Handler(Looper.getMainLooper());
        loadAd();
    }

    private void loadAd() {
        // A switch on a null sourceName throws NullPointerException. An unrecognised name matches
        // no case, so neither a success callback nor requestOtherSDK ever fires.
        switch (sourceName) {
            case "baidu":
                Logger.warn("Baidu RewardVideo Ad is unsupport");
                polyAdView.requestOtherSDK("Baidu RewardVideo Ad is unsupport");
                break;
            case "toutiao":
                // The request asks for a single ad and supplies a deep-link flag, image size, a
                // fixed reward name and amount, and empty user id and extra data. The ad object is
                // stored only in onRewardVideoAdLoad.
                TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(
                        new AdSlot.Builder()
                                .setCodeId(adSourceInfo.getCodeId())
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setImageAcceptedSize(width, height)
                                .setRewardName("金币")
                                .setRewardAmount(3)
                                .setUserID("")
                                .setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                                .setMediaExtra("")
                                .build(),
                        new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                // The failed request is reported before control passes to the next
                                // source.
                                adSourceInfo.reportRequest(context, false);
                                polyAdView.requestOtherSDK("TT RewardVideo onAdFailed: " + "error_code: " + code + message);
                            }

                            @Override
                            public void onRewardVideoCached() {
                                // Readiness for toutiao is signalled only when the video is
                                // cached. isAdReady already returns true once onRewardVideoAdLoad
                                // has stored the ad.
                                polyAdView.getRewardListener().onAdReady();
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                                adSourceInfo.reportRequest(context, true);
                                ttRewardAd = ad;
                                ad.setShowDownLoadBar(true);
                                // These interaction callbacks fire only after showAd, and each one
                                // forwards to the reward listener. Shows and clicks are also
                                // counted in AdConfig.
                                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        polyAdView.getRewardListener().onAdShow();
                                        adSourceInfo.reportShow(context);
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        polyAdView.getRewardListener().onAdClick();
                                        adSourceInfo.reportClick(context);
                                    }

                                    @Override
                                    public void onAdClose() {
                                        polyAdView.getRewardListener().onAdClose();
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        polyAdView.getRewardListener().onVideoComplete();
                                    }

                                    @Override
                                    public void onVideoError() {
                                        polyAdView.getRewardListener().onAdFailed("TT RewardVideo onAdFailed: video error...");
                                    }

                                    @Override
                                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                        Logger.info("TT RewardVideo onRewardVerify: " + rewardVerify);
                                        // The reward callback fires only when verification
                                        // succeeds. A false result is just logged.
                                        if (rewardVerify) {
                                            polyAdView.getRewardListener().onAdReward();
                                        }
                                    }
                                });
                                // Download progress is only logged and is never forwarded to the
                                // listener.
                                ad.setDownloadListener(new TTAppDownloadListener() {
                                    @Override
                                    public void onIdle() {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onIdle");
                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onDownloadActive");
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onDownloadPaused");
                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onDownloadFailed");
                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onDownloadFinished");
                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {
                                        Logger.debug("TT RewardVideo downloadListener: " + "onInstalled");
                                    }
                                });
                            }
                        }
                );
                break;
            case "fenvezo":
                // No AdConfig reports are made on this path. Readiness is delegated to the view's
                // own isVideoAdOk check.
                fenvezoVideoView = new com.fenvezo.union.AdView(context, AdSize.VideoAd, adSourceInfo.getCodeId());
                fenvezoVideoView.setRewardVideoListener(new RewardVideoListener() {
                    @Override
                    public void onAdShow() {
                        polyAdView.getRewardListener().onAdShow();
                    }

                    @Override
                    public void onAdSkip() {
                        // Both skip and dismiss map to onAdClose, so the listener cannot tell them
                        // apart.
                        polyAdView.getRewardListener().onAdClose();
                    }

                    @Override
                    public void onAdReady() {
                        polyAdView.getRewardListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // The network's failure text is passed unchanged to requestOtherSDK.
                        polyAdView.requestOtherSDK(reason);
                    }

                    @Override
                    public void onPlayCompleted() {
                        // Completion also grants the reward here, since this network has no
                        // separate reward callback.
                        polyAdView.getRewardListener().onVideoComplete();
                        polyAdView.getRewardListener().onAdReward();
                    }

                    @Override
                    public void onAdClick(String landUrl) {
                        polyAdView.getRewardListener().onAdClick();
                    }

                    @Override
                    public void onAdDismiss() {
                        polyAdView.getRewardListener().onAdClose();
                    }
                });
                break;
            case "gdt":
                // Load success is reported in onADLoad, but onAdReady waits for onVideoCached.
                // Shows are counted in onADExpose; onADShow is left empty.
                RewardVideoADListener gdtListener = new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        adSourceInfo.reportRequest(context, true);
                    }

                    @Override
                    public void onVideoCached() {
                        videoCached = true;
                        polyAdView.getRewardListener().onAdReady();
                    }

                    @Override
                    public void onADExpose() {
                        polyAdView.getRewardListener().onAdShow();
                        adSourceInfo.reportShow(context);
                    }

                    @Override
                    public void onReward() {
                        polyAdView.getRewardListener().onAdReward();
                    }

                    @Override
                    public void onADClick() {
                        polyAdView.getRewardListener().onAdClick();
                        adSourceInfo.reportClick(context);
                    }

                    @Override
                    public void onVideoComplete() {
                        polyAdView.getRewardListener().onVideoComplete();
                    }

                    @Override
                    public void onADClose() {
                        polyAdView.getRewardListener().onAdClose();
                    }

                    @Override
                    public void onADShow() {
                    }

                    @Override
                    public void onError(AdError adError) {
                        adSourceInfo.reportRequest(context, false);
                        polyAdView.requestOtherSDK("GDT video onError: " + adError.getErrorMsg() + " error_code: " + adError.getErrorCode());
                    }
                };
                // The GDT ad needs both the app id and the code id from the config. loadAD starts
                // the request, and the outcome arrives through gdtListener.
                gdtRewardAd = new RewardVideoAD(context, adSourceInfo.getAppId(), adSourceInfo.getCodeId(), gdtListener);
                gdtRewardAd.loadAD();
                break;
        }
    }

    /**
     * Fields are checked in a fixed order: gdt, then fenvezo, then toutiao. A GDT ad is ready only
     * if it has not been shown and at least one second remains before it expires. For example,
     * with an expire timestamp of 60000, elapsedRealtime 58999 gives true and 59000 gives false. A
     * shown or expired GDT ad logs the "has Shown" warning and returns false.
     */
    boolean isAdReady() {
        if (gdtRewardAd != null) {
            if (!gdtRewardAd.hasShown()) {//广告尚未展示
                long delta = 1000;//过期时间的缓冲，单位为毫秒，距离过期不足1秒即视为已过期
                if (SystemClock.elapsedRealtime() < (gdtRewardAd.getExpireTimestamp() - delta)) {//广告未过期
                    return true;
                } else {
                    Logger.warn("GDT RewardVideo is expire");
                }
            }
            Logger.warn("RewardVideo has Shown!");
        } else if (fenvezoVideoView != null) {
            return fenvezoVideoView.isVideoAdOk();
        } else if (ttRewardAd != null) {
            // A toutiao ad counts as ready as soon as it is stored, with no shown or expiry check.
            return true;
        }
        return false;
    }

    /**
     * The ad is shown only after isAdReady passes, so an expired or already shown GDT ad is
     * skipped with a warning.
     */
    void showAd() {
        if (!isAdReady()) {
            Logger.warn("RewardVideo is not OK!");
            return;
        }
        if (gdtRewardAd != null) {
            gdtRewardAd.showAD();
        } else if (fenvezoVideoView != null) {
            fenvezoVideoView.showVideoAd();
        } else if (ttRewardAd != null) {
            // toutiao needs an Activity. If context is any other kind of Context, this cast throws
            // ClassCastException.
            ttRewardAd.showRewardVideoAd((Activity) context);
        }
    }

    /**
     * Pending handler messages are removed first. The else-if chain handles only the first
     * non-null ad. Only the fenvezo view receives a destroy call; the other ads just have their
     * references dropped.
     */
    void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (gdtRewardAd != null) {
            gdtRewardAd = null;
        } else if (fenvezoVideoView != null) {
            fenvezoVideoView.onDestroyAd();
        } else if (ttRewardAd != null) {
            ttRewardAd = null;
        }
    }
}
