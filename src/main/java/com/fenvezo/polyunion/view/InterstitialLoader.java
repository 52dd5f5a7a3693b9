/*
 * Loads one interstitial from the SDK named in the AdConfig and shows it either when asked or as
 * soon as it is ready. The mode argument can request a native or a popup show before loading
 * starts. Each platform's ready callback then posts an identical runnable to the main thread,
 * which shows the ad only if that request is at most 10 seconds old. Otherwise the ad stays ready
 * and a later showNative or showPopup call shows it at once. The flags adReady, shown and
 * requestTime, plus the two show-on-ready flags, are shared by these paths, and resetState clears
 * all but shown.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.polyunion.report.AdConfig;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

class InterstitialLoader {

    private int sourceType = -1;

    private Context context;
    private String adId;
    private InterstitialAD gdtInterstitial;
    private TTInteractionAd ttInteraction;
    private InterstitialAd baiduInterstitial;
    com.fenvezo.union.AdView fenvezoView;
    /**
     * Host view whose listener receives every forwarded event and whose requestOtherSDK takes over
     * after a load failure.
     */
    private AdView adHost;
    AdConfig adConfig;
    private String platform;

    private int adWidth = 0;
    private int adHeight = 0;
    private boolean loadFlag = false;

    /**
     * Time of the last counted baidu click; it starts at 0, so the first click is always counted.
     */
    private long lastClickTime;

    /**
     * Ready handling is posted through this handler, so the show decision runs on the main thread
     * and destroy can cancel it while it is queued.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    InterstitialLoader(Context context, AdView adHost, AdConfig adConfig, int adWidth, int adHeight, int sourceType, int mode) {
        // A null or blank code id fails at once; no SDK object is created and loadAd never runs.
        if (null == adConfig.getCodeId() || "".equals(adConfig.getCodeId().trim())) {
            adHost.getListener().onAdFailed("adslotid is null");
            return;
        }
        this.context = context;
        this.sourceType = sourceType;
        this.adId = adConfig.getCodeId();
        this.adHost = adHost;
        this.adConfig = adConfig;
        this.platform = adConfig.getSdkName();
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // TYPE1 asks for a native show and TYPE2 for a popup as soon as the ad is ready, and
        // requestTime starts the 10 s window; any other mode only loads and waits for a show call.
        if (mode == AdView.INTERSTIALAD_SHOW_TYPE1) {
            showNativeOnReady = true;
            requestTime = System.currentTimeMillis();
        } else if (mode == AdView.INTERSTIALAD_SHOW_TYPE2) {
            showPopupOnReady = true;
            requestTime = System.currentTimeMillis();
        }
        loadAd();
    }


    private void loadAd() {

        // Clearing shown lets a show call made before readiness be recorded as pending.
        this.shown = false;

        // A null sdk name makes this String switch throw NullPointerException; an unknown name
        // loads nothing.
        switch (platform) {
            case "gdt":
                // The context is cast to Activity here, and again when baidu or toutiao shows, so
                // those paths need an Activity.
                gdtInterstitial = new InterstitialAD((Activity) context, adConfig.getAppId(), adId);
                gdtInterstitial.setADListener(new InterstitialADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        adConfig.reportRequest(context, false);
                        adHost.requestOtherSDK("error code= " + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADReceive() {
                        adConfig.reportRequest(context, true);
                        // The listener hears ready right away; the show decision waits for the
                        // posted runnable.
                        adHost.getListener().onAdReady();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long currentTime = System.currentTimeMillis();
                                // No pending request (requestTime 0) or one older than 10000 ms
                                // leaves the ad ready for a manual call. Example: asked at T,
                                // ready at T+4000 shows it; ready at T+12000 does not.
                                if (requestTime == 0 || (requestTime > 0 && (currentTime - requestTime) > 10000)) {
                                    return;
                                }

                                // adReady is already true here, so showNative takes its immediate
                                // path and dispatches the show.
                                if (showNativeOnReady) {
                                    showNative();
                                    resetState();
                                    shown = true;
                                } else if (showPopupOnReady) {
                                    showPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADOpened() {

                    }

                    @Override
                    public void onADExposure() {
                        adHost.getListener().onAdShow();
                        adConfig.reportShow(context);
                    }

                    @Override
                    public void onADClicked() {
                        adHost.getListener().onAdClick("");
                        adConfig.reportClick(context);
                    }

                    @Override
                    public void onADClosed() {
                        adHost.getListener().onAdDismissed();
                    }
                });
                gdtInterstitial.loadAD();
                break;
            case "fenvezo":
                fenvezoView = new com.fenvezo.union.AdView(context, AdSize.NativeInterstial, adId);
                // A custom size is set only when both dimensions are positive; otherwise the view
                // keeps the size NativeInterstial gives it.
                if (adWidth > 0 && adHeight > 0) {
                    fenvezoView.setAdSize(adId, adWidth, adHeight);
                }
                // These callbacks only forward to the host; none reports a request, show or click
                // to adConfig.
                fenvezoView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        adHost.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        adHost.getListener().onAdShow();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        adHost.requestOtherSDK(reason);
                    }

                    @Override
                    public void onAdClick(String landingUrl) {
                        adHost.getListener().onAdClick(landingUrl);
                    }

                    @Override
                    public void onPlayCompleted() {

                    }

                    @Override
                    public void onAdDismissed() {
                        adHost.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdReady() {
                        adHost.getListener().onAdReady();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long currentTime = System.currentTimeMillis();
                                if (requestTime == 0 || (requestTime > 0 && (currentTime - requestTime) > 10000)) {
                                    return;
                                }

                                if (showNativeOnReady) {
                                    showNative();
                                    resetState();
                                    shown = true;
                                } else if (showPopupOnReady) {
                                    showPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdSkip() {

                    }
                });
                // fenvezo has no separate load call here; a show asked for by mode is issued at
                // once, and showNative or showPopup call the fenvezo view even before it is ready.
                if (showNativeOnReady) showNative();
                else if (showPopupOnReady) showPopup();
                break;
            case "baidu":
                baiduInterstitial = new InterstitialAd(context, adId);
                baiduInterstitial.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdFailed(String reason) {
                        adConfig.reportRequest(context, false);
                        adHost.requestOtherSDK(reason);
                    }

                    @Override
                    public void onAdPresent() {
                        adHost.getListener().onAdShow();
                        adConfig.reportShow(context);
                    }

                    @Override
                    public void onAdReady() {
                        // baidu records a successful request at ready time, as gdt and toutiao do,
                        // unlike the banner loader.
                        adConfig.reportRequest(context, true);
                        adHost.getListener().onAdReady();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long currentTime = System.currentTimeMillis();
                                if (requestTime == 0 || (requestTime > 0 && (currentTime - requestTime) > 10000)) {
                                    return;
                                }

                                if (showNativeOnReady) {
                                    showNative();
                                    resetState();
                                    shown = true;
                                } else if (showPopupOnReady) {
                                    showPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdClick(InterstitialAd ad) {
                        adHost.getListener().onAdClick("");
                        // Every click reaches the listener, but one within 200 ms of the last
                        // counted click is not reported: clicks at 0 and 150 ms report once, and a
                        // third at 250 ms reports again.
                        if (System.currentTimeMillis() - lastClickTime < 200) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        adConfig.reportClick(context);
                    }

                    @Override
                    public void onAdDismissed() {
                        adHost.getListener().onAdDismissed();
                    }
                });
                baiduInterstitial.loadAd();
                break;
            case "toutiao":
                // A new native loader and slot are built on each load; nothing is cached here,
                // unlike the banner loader.
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adConfig.getCodeId())
                        .setImageAcceptedSize(adWidth, adHeight)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setRewardName("金币")
                        .setRewardAmount(3)
                        .setUserID("")
                        .setMediaExtra("")
                        .build();

                ttAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        adConfig.reportRequest(context, false);
                        adHost.requestOtherSDK("TT InteractionAd onAdFailed: error_code: " + code + message);
                    }

                    @Override
                    public void onInteractionAdLoad(TTInteractionAd ad) {

                        // Stored so the show methods can display it; ready is signalled before the
                        // interaction listener is attached.
                        ttInteraction = ad;
                        adConfig.reportRequest(context, true);
                        adHost.getListener().onAdReady();
                        ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                adHost.getListener().onAdClick("");
                                adConfig.reportClick(context);
                            }

                            @Override
                            public void onAdShow() {
                                adHost.getListener().onAdShow();
                                adConfig.reportShow(context);
                            }

                            @Override
                            public void onAdDismiss() {
                                adHost.getListener().onAdDismissed();
                            }
                        });
                        // Only download-type ads get a download listener, and it only logs.
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    Logger.debug("TT interactionAd downloadListener: onIdle");
                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    Logger.debug("TT interactionAd downloadListener: onDownloadActive");
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    Logger.debug("TT interactionAd downloadListener: onDownloadPaused");

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                    Logger.debug("TT interactionAd downloadListener: onDownloadFailed");

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    Logger.debug("TT interactionAd downloadListener: onDownloadFinished");

                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    Logger.debug("TT interactionAd downloadListener: onInstalled");

                                }
                            });
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long currentTime = System.currentTimeMillis();
                                if (requestTime == 0 || (requestTime > 0 && (currentTime - requestTime) > 10000)) {
                                    return;
                                }

                                if (showNativeOnReady) {
                                    showNative();
                                    resetState();
                                    shown = true;
                                } else if (showPopupOnReady) {
                                    showPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so
     * these defaults never overwrite the mode flags the constructor sets.
     */
    private boolean adReady = false;
    /**
     * 0 means no pending show request; otherwise the time in ms when the pending show was asked
     * for.
     */
    private long requestTime = 0;
    private boolean showNativeOnReady = false;
    private boolean showPopupOnReady = false;
    /**
     * True once a show has been dispatched; while true, a show call on an unready ad records
     * nothing.
     */
    private boolean shown = false;

    /**
     * Clears pending requests and readiness but not shown, so a later ready callback finds
     * requestTime 0 and just leaves the ad ready for a manual call.
     */
    void resetState() {
        this.showNativeOnReady = false;
        this.showPopupOnReady = false;
        this.adReady = false;
        this.requestTime = 0;
    }

    void showNative() {
        // Not ready: unless one was already shown, record a pending native show with a fresh
        // timestamp, so a repeated call restarts the 10 s window. If a popup was pending too,
        // native wins, since the ready runnable tests it first.
        if (!adReady) {
            if (!shown) {
                showNativeOnReady = true;
                requestTime = System.currentTimeMillis();
                if (this.fenvezoView != null) {
                    this.fenvezoView.showNativeInterstialAd(108);
                }
            }
            return;
        }
        // Ready: pending state is cleared and shown is set before anything is displayed.
        resetState();
        this.shown = true;
        // Dispatch order is fenvezo, then baidu, then gdt, then toutiao; only the first non-null one
        // is shown.
        if (fenvezoView != null) {
            this.fenvezoView.showNativeInterstialAd(108);
        } else if (baiduInterstitial != null) {
            // If baidu says it is not ready, nothing is shown, although the state above was
            // already reset and shown is true.
            if (baiduInterstitial.isAdReady())
                baiduInterstitial.showAd((Activity) context);
        } else if (gdtInterstitial != null) {
            gdtInterstitial.show();
        } else if (ttInteraction != null) {
            ttInteraction.showInteractionAd((Activity) context);
        }
    }

    /**
     * Same rules as showNative; only the fenvezo code and the gdt popup-window call differ.
     */
    void showPopup() {
        if (!adReady) {
            if (!shown) {
                showPopupOnReady = true;
                requestTime = System.currentTimeMillis();
                if (this.fenvezoView != null) {
                    this.fenvezoView.showNativeInterstialAd(109);
                }
            }
            return;
        }
        resetState();
        this.shown = true;
        if (fenvezoView != null) {
            this.fenvezoView.showNativeInterstialAd(109);
        } else if (baiduInterstitial != null) {
            if (baiduInterstitial.isAdReady())
                baiduInterstitial.showAd((Activity) context);
        } else if (gdtInterstitial != null) {
            gdtInterstitial.showAsPopupWindow();
        } else if (ttInteraction != null) {
            ttInteraction.showInteractionAd((Activity) context);
        }

    }

    void destroy() {
        // Only the first non-null SDK object in this order is released, and the toutiao ad is just
        // dropped.
        if (fenvezoView != null)
            fenvezoView.onDestroyAd();
        else if (baiduInterstitial != null)
            baiduInterstitial.destroy();
        else if (gdtInterstitial != null)
            gdtInterstitial.destroy();
        else if (ttInteraction != null)
            ttInteraction = null;
        // Removes any queued ready runnable, so an ad that became ready just before destroy is not
        // shown afterwards.
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }
}
