/*
 * Builds and shows one banner ad from the SDK named in the AdConfig, then turns that SDK's
 * callbacks into calls on the host AdView's listener, into report calls on AdConfig, and, on
 * failure, into requestOtherSDK so the host decides the fallback. The constructor checks the slot
 * id, creates the platform view or request, and attaches the view to the host. gdt, fenvezo and
 * baidu keep their view in a field that refresh, getDisplayView and destroy test for null to find
 * the active platform. toutiao loads asynchronously and attaches its own banner when the load
 * returns. UI work such as adding the close button is posted to a main-looper handler.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.report.AdConfig;
import com.fenvezo.union.AdSize;
import com.baidu.mobads.AdViewListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import static com.fenvezo.polyunion.view.AdConfig.AD_TYPE_BANNER;

/**
 * Builds one banner for the platform named in the AdConfig (gdt, fenvezo, baidu or toutiao),
 * forwards its callbacks to the AdView listener and hands load failures to requestOtherSDK.
 */
class AdBannerLoader {
    Context context;
    private ImageView closeButton;
    /**
     * The constructor sets at most one of these three views; for toutiao or an unknown platform
     * all three stay null.
     */
    BannerView gdtBannerView;
    com.baidu.mobads.AdView baiduBannerView;
    com.fenvezo.union.AdView fenvezoBannerView;
    AdConfig adConfig;
    /**
     * Host view: it receives the banner as a child, owns the listener every callback is forwarded
     * to, and runs the fallback through requestOtherSDK.
     */
    AdView adView;
    String adId;

    //banner宽高
    private int adWidth;
    private int adHeight;
    /**
     * Seconds: passed unchanged to gdt setRefresh and fenvezo setBannerInterval, and multiplied by
     * 1000 for the toutiao slide interval.
     */
    private int refreshInterval;

    private int adSizeType = -1;
    /**
     * Read before forwarding onAdReady for gdt, fenvezo and baidu; this class never assigns it
     * again, so those forwards always happen.
     */
    private boolean notifyReady = true;
    private boolean loadFlag = false;
    private String platform;
    /**
     * adNative, adSlot and bannerListener are created once by loadTouTiaoBanner and reused, so a
     * refresh sends the same slot with the same listener.
     */
    private TTAdNative adNative;
    /**
     * Set only after a toutiao banner loads; refresh reloads toutiao only once this is non-null.
     */
    private TTBannerAd bannerAd;
    private TTAdNative.BannerAdListener bannerListener;
    private AdSlot adSlot;
    /**
     * Runnables posted here run on the main thread, which is where the close button and the
     * fenvezo show handling are run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean autoShow = true;

    AdBannerLoader(final Context context, final AdView adView, AdConfig adConfig, int adSizeType, int adWidth, int adHeight, int refreshInterval) {
        // The argument replaces this value a few steps below unless the slot-id check returns
        // first.
        this.refreshInterval = 30; //默认30秒刷新一次
        // A null or blank code id fails at once through the listener, and every other field is
        // left unset; adView stays null, so destroy and refresh then do nothing.
        if (null == adConfig.getCodeId() || "".equals(adConfig.getCodeId().trim())) {
            adView.getListener().onAdFailed("adslotid is null");
            return;
        }
        this.adConfig = adConfig;
        this.adSizeType = adSizeType;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.refreshInterval = refreshInterval;
        this.adView = adView;
        this.adId = adConfig.getCodeId();
        this.context = context;
        platform = adConfig.getSdkName();
        // A switch on a String throws NullPointerException when getSdkName() returns null; an
        // unknown platform builds no view.
        switch (platform) {
            case "gdt":
                // The context is cast to Activity, so a gdt config with a non-Activity context
                // throws ClassCastException here.
                gdtBannerView = new BannerView((Activity) context, ADSize.BANNER, adConfig.getAppId(), adId);
                gdtBannerView.setRefresh(this.refreshInterval);
                gdtBannerView.setADListener(new BannerADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        // A gdt no-fill is recorded as a failed request, then the error code and
                        // message go to the host as one string for its fallback.
                        AdBannerLoader.this.adConfig.reportRequest(context, false);
                        adView.requestOtherSDK("error code= " + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADReceiv() {
                        // gdt records a successful request when the ad is received; baidu and
                        // toutiao record it only at show time.
                        AdBannerLoader.this.adConfig.reportRequest(context, true);
                        if (notifyReady) {
                            adView.getListener().onAdReady();
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADExposure() {
                        adView.getListener().onAdShow();
                        adConfig.reportShow(context);
                        adView.requestIfContinue();
                        //添加关闭按钮
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCloseButton();
                            }
                        });

                    }

                    @Override
                    public void onADClosed() {
                        adView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onADClicked() {
                        // gdt gives no landing URL here, so an empty string is forwarded.
                        adView.getListener().onAdClick("");
                        adConfig.reportClick(context);
                    }

                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
                break;
            case "fenvezo":
                // adSizeType AD_TYPE_BANNER picks AdSize.Banner; every other value picks NativeBanner.
                fenvezoBannerView = new com.fenvezo.union.AdView(this.context, adSizeType == AD_TYPE_BANNER ? AdSize.Banner : AdSize.NativeBanner, adId);
                fenvezoBannerView.setBannerInterval(this.refreshInterval);
                // These callbacks only forward to the host; none of them reports a request, show
                // or click to adConfig.
                fenvezoBannerView.setListener(new com.fenvezo.union.AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        adView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        // All fenvezo show handling, the listener call included, runs later on the
                        // main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdShow();
                                showCloseButton();
                                adView.requestIfContinue();
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // Failures go straight to the host fallback with no failed-request report.
                        adView.requestOtherSDK(reason);

                    }

                    @Override
                    public void onAdClick(String landingUrl) {
                        adView.getListener().onAdClick(landingUrl);
                    }

                    @Override
                    public void onPlayCompleted() {

                    }

                    @Override
                    public void onAdDismissed() {
                        adView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdReady() {
                        // Ready is forwarded at once, not posted, unlike the fenvezo show
                        // handling.
                        if (notifyReady) {
                            adView.getListener().onAdReady();
                        }
                    }

                    @Override
                    public void onAdSkip() {

                    }
                });
                break;
            case "baidu":
                // Built with the host's context rather than the context argument.
                baiduBannerView = new com.baidu.mobads.AdView(adView.getContext(), adId);
                baiduBannerView.setListener(new AdViewListener() {
                    public void onAdReady(com.baidu.mobads.AdView view) {
                        if (notifyReady) {
                            AdBannerLoader.this.adView.getListener().onAdReady();
                        }
                    }

                    public void onAdShow(JSONObject info) {
                        // Success is recorded only when the banner shows, so a baidu banner that
                        // becomes ready but never shows records no request.
                        adConfig.reportRequest(context, true);
                        adView.getListener().onAdShow();
                        //添加关闭按钮
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCloseButton();
                            }
                        });
                        adConfig.reportShow(context);
                        adView.requestIfContinue();
                    }

                    public void onAdClick(JSONObject info) {
                        adView.getListener().onAdClick("");
                        adConfig.reportClick(context);
                    }

                    public void onAdFailed(String reason) {
                        adConfig.reportRequest(context, false);
                        adView.requestOtherSDK(reason);
                    }

                    public void onAdSwitch() {
                        adView.getListener().onAdSwitch();
                    }

                    public void onAdClose(JSONObject info) {
                        // Closing dismisses, then destroy empties the host and releases whichever
                        // platform view is set, so this loader shows nothing more.
                        adView.getListener().onAdDismissed();
                        destroy();
                    }
                });
                break;
            case "toutiao":
                // Nothing is attached now; the banner is added to the host later in
                // onBannerAdLoad.
                loadTouTiaoBanner();
                break;
        }
        // getDisplayView stays null for toutiao, whose banner is attached later in onBannerAdLoad,
        // and for an unknown platform, so nothing is added here then. It is asked once, as each
        // call starts a gdt load.
        View displayView = this.getDisplayView();
        if (null != this.adView && null != displayView) {
            this.adView.removeAllViews();
            // The host is emptied first so only this banner is shown; it is added with
            // wrap-content size.
            this.adView.addView(displayView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }


    private void loadTouTiaoBanner() {
        // Lazy creation: only the first call builds the native loader, slot and listener; refresh
        // calls reuse all three.
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        // The slot requests one ad at adWidth by adHeight, with deep links allowed and fixed
        // reward fields.
        if (null == this.adSlot)
            this.adSlot = new AdSlot.Builder()
                    .setCodeId(adConfig.getCodeId())
                    .setImageAcceptedSize(adWidth, adHeight)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setUserID("")
                    .setMediaExtra("")
                    .build();
        if (null == this.bannerListener)
            this.bannerListener = new TTAdNative.BannerAdListener() {

                @Override
                public void onError(int code, String message) {
                    // A load error is recorded as a failed request and handed to the host fallback
                    // with the code and message.
                    adConfig.reportRequest(context, false);
                    adView.requestOtherSDK("TTBannerAd error_code: " + code + message);
                }

                @Override
                public void onBannerAdLoad(final TTBannerAd ad) {
                    // A null banner is handled like a load error: failed request plus fallback.
                    if (ad == null) {
                        adConfig.reportRequest(context, false);
                        adView.requestOtherSDK("TT BannerAd return null");
                        return;
                    }
                    bannerAd = ad;
                    // Every earlier child of the host is removed before the new banner view is
                    // attached, so a reload replaces the old banner.
                    adView.removeAllViews();
                    View bannerView = ad.getBannerView();
                    adView.addView(bannerView);
                    //设置轮播的时间间隔
                    if (refreshInterval > 0)
                        ad.setSlideIntervalTime(refreshInterval * 1000);
                    ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            adView.getListener().onAdClick("");
                            adConfig.reportClick(context);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // Request success, the show report and requestIfContinue all happen at
                            // show time, as for baidu; no close button is added on this path.
                            adConfig.reportRequest(context, true);
                            adView.getListener().onAdShow();
                            adConfig.reportShow(context);
                            adView.requestIfContinue();
                        }
                    });
                    // Download progress events are only logged.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Logger.debug("TT Banner downloadListener:   onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.debug("TT Banner downloadListener:   onDownloadActive");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.debug("TT Banner downloadListener:   onDownloadPaused");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.debug("TT Banner downloadListener:   onDownloadFailed");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger.debug("TT Banner downloadListener:   onDownloadFinished: " + totalBytes + "--" + fileName + "--" + appName);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger.debug("TT Banner downloadListener:   onInstalled: " + fileName + "--" + appName);
                        }
                    });
                    ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            Logger.debug("TT Banner DislikeIcon: onSelected" + position + "---" + value);
                            // Picking a dislike reason dismisses the banner: the host is detached
                            // from its parent if it has one, then emptied.
                            adView.getListener().onAdDismissed();
                            if (null != adView.getParent()) {
                                ViewGroup vg = (ViewGroup) adView.getParent();
                                vg.removeView(adView);
                            }
                            adView.removeAllViews();
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug("TT Banner DislikeIcon: onCancel");
                        }
                    });
                    // Ready is signalled only after the view is attached and every listener is
                    // set, and without the notifyReady check.
                    adView.getListener().onAdReady();
                }
            };
        adNative.loadBannerAd(adSlot, bannerListener);
    }


    /**
     * Called on exposure for gdt and baidu and on show for fenvezo; the toutiao path never calls it.
     */
    public void showCloseButton() {
        // The button is built once; while closeButton is non-null, later calls do nothing.
        if (this.closeButton == null) {
            Bitmap closeBtn = AdUtil.loadBitmap("icon_cancel.png");
            this.closeButton = null;
            this.closeButton = new ImageView(adView.getContext());
            this.closeButton.setClickable(true);
            this.closeButton.setFocusable(false);
            this.closeButton.setImageBitmap(closeBtn);
            // 15 dp in pixels, truncated by the cast: density 2.0 gives 30 px, density 1.5 gives
            // 22 px.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams((int) (15.0f * AdUtil.getDisplayMetrics(context).density), (int) (15.0f * AdUtil.getDisplayMetrics(context).density));
            // The two rules pin the button to the host's top-right corner.
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.adView.addView(this.closeButton, rlParams);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A click detaches the whole host from its parent but leaves its children
                        // and SDK views in place; any exception is logged and the dismiss callback
                        // still runs.
                        if (null != adView && null != adView.getParent()) {
                            ViewGroup vg = (ViewGroup) adView.getParent();
                            vg.removeView(adView);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    adView.getListener().onAdDismissed();
                }
            });
            Logger.debug("banner close btn initialized");
        }
    }

    public void destroy() {
        // Empties the host, close button included, then releases each platform view that is set
        // and nulls it, so a second call does nothing more.
        if (null != adView) {
            adView.removeAllViews();
        }
        if (null != fenvezoBannerView) {
            fenvezoBannerView.onDestroyAd();
            fenvezoBannerView = null;
        }
        if (null != baiduBannerView) {
            baiduBannerView.destroy();
            baiduBannerView = null;
        }
        if (null != gdtBannerView) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        // The toutiao banner is only dropped; no SDK release call is made on it.
        if (null != bannerAd) {
            bannerAd = null;
        }
    }

    public View getDisplayView() {
        // The constructor builds one platform view; if several were set, gdt wins over fenvezo and
        // fenvezo over baidu.
        View v = null;
        if (null != baiduBannerView) {
            v = baiduBannerView;
        }
        if (null != fenvezoBannerView) {
            v = fenvezoBannerView;
        }
        if (null != gdtBannerView) {
            v = gdtBannerView;
            this.gdtBannerView.loadAD();
        }
        return v;
    }

    public void refresh() {
        // The else-if chain refreshes one platform only; baidu is tested first and has no refresh
        // here, so only a warning is logged.
        if (null != baiduBannerView) {
            Logger.warn("Baidu SDK 不支持");
        } else if (null != fenvezoBannerView) {
            fenvezoBannerView.refreshBannerNow();
        } else if (null != gdtBannerView) {
            this.gdtBannerView.loadAD();
        } else if (null != bannerAd) {
            loadTouTiaoBanner();
        }

    }
}
