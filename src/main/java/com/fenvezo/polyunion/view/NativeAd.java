/*
 * Loads a native feed ad for one position id by picking an ad slot from several SDKs and falling
 * back through them when one fails. The constructor picks a slot with AdUtil.chooseAdSlot. A
 * fenvezo slot goes straight to prepareAd; any other slot is first requested through
 * AdUtil.requestSdkAd, and its callback, otherSdkListener, posts back to the main thread.
 * prepareAd builds a NativeAdLoader only once setAdSize has given a size, so the caller should
 * call setAdSize and then setListener, which replays a deferred load. Failures run through
 * requestOtherSDK, and errors raised before a listener exists wait in errorMessage.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.report.AdConfig;
import com.fenvezo.polyunion.report.AdSize2;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;

import static com.fenvezo.polyunion.view.AdConfig.SDK_SOURCE_FENVEZO;

/**
 * 信息流
 */
public final class NativeAd {

    /**
     * 信息流广告返回个数
     */
    private static int nativeCount = 1;

    /**
     * Stays empty when the constructor returns early; otherwise it is passed to every chooseAdSlot
     * and requestSdkAd call.
     */
    private String posId = "";
    private String appId;
    private boolean isTemplate = false;
    Context context;
    private AdSize2 adStyle;
    private AdConfig adInfo;
    private NativeAdLoader adController;
    /**
     * True while a non-fenvezo SDK request awaits its callback; requestOtherSDK returns early
     * while it is set, so a second slot search cannot start alongside it.
     */
    private boolean otherSdkPending = false;
    /**
     * Sdk sources that have already failed for this instance; chooseAdSlot receives it so it can
     * pass over them.
     */
    private ArrayList<Integer> triedSdkIds = new ArrayList<>();
    /**
     * Retries and SDK callbacks are posted here, so they change state on the main thread, and
     * onDestroy can drop the queued ones in one call.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * Zero means unset; prepareAd defers loading while either dimension is zero.
     */
    private int adHeight = 0;
    private int adWidth = 0;
    NativeAdsListener listener;
    /**
     * Set when prepareAd ran before a size was known; setListener clears it and calls prepareAd
     * again.
     */
    private boolean pendingLoad = false;
    private boolean destroyed = false;
    /**
     * A non-blank value is a failure waiting for a listener; the constructor also sets it when no
     * app id is configured.
     */
    private String errorMessage = "";
    public long startNativeAdTime = System.currentTimeMillis();

    public NativeAd(Context context, String posId) {
        appId = PolySdkHelper.getAppId(context);
        // Without an app id the constructor stops here, leaving context, posId and adInfo unset,
        // so nothing loads and only the stored error is reported.
        if (!AdUtil.isNotBlank(appId)) {
            errorMessage = "AppId is null!";
            return;
        }
        PolySdkHelper.initSdk(context, appId);
        com.fenvezo.union.AdView.preLoad(context);
        com.fenvezo.union.AdView.setAppId(context, appId);
        this.context = context;
        this.posId = posId;
        // The tried list is still empty here, so any slot for this position may be chosen.
        adInfo = AdUtil.chooseAdSlot(context, posId, 4, triedSdkIds);
        // If no slot is chosen, fall back to an fenvezo config built from this position id.
        if (null == adInfo) {
            adInfo = new AdConfig(appId, this.posId, this.posId, 1f, SDK_SOURCE_FENVEZO, "fenvezo", "", "", "");
        }
        if (adInfo.getSdkName().equals("fenvezo")) {
            prepareAd();
        } else {
            // Set before the request so that a failure reported meanwhile does not start another
            // slot search.
            otherSdkPending = true;
            AdUtil.requestSdkAd(this.context, appId, this.posId, adInfo, otherSdkListener);
        }
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * Must run before loading can go ahead, because prepareAd defers while either side is zero;
     * non-positive values throw instead of being stored.
     */
    public void setAdSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            Logger.error("setAdSize 请传入合适尺寸");
            throw new RuntimeException("setAdSize 请传入合适尺寸");
        }
        adHeight = height;
        adWidth = width;
    }

    /**
     * 设置广告返回个数
     */
    public static void setNativeCount(int nativeCount) {
        if (nativeCount <= 0) {
            return;
        }
        NativeAd.nativeCount = nativeCount;
    }

    /**
     * 在Activity或Fragment的OnTouchEvent中调用
     */
    public void onTouch(MotionEvent e) {
        if (null != adController) {
            adController.onTouch(e);
        }
    }

    /**
     * 给需要加载广告的ListView或者GridView添加onscrollListener，将onscrollListener的onScrollStateChanged中调用本方法
     *
     * @param view       AbsListView 中的view
     * @param scrollStat AbsListView的滑动状态
     */
    public void onScrollStateChanged(AbsListView view, int scrollStat) {
        if (null != adController) {
            adController.onScrollChanged(view, scrollStat);
        }
    }

    /**
     * adStyle is read only when rebuildAdView creates the loader, so this must be called before
     * the load to take effect; otherwise the loader receives null.
     */
    public void setNativeAdType(int sizeType, int layoutType, int materialType) {
        adStyle = new AdSize2();
        adStyle.setMaterialType(materialType);
        adStyle.setLayoutType(layoutType);
        adStyle.setSizeType(sizeType);
    }

    NativeAdsListener getListener() {
        return listener;
    }

    /**
     * Worked order: the constructor reaches prepareAd with size 0 and sets pendingLoad;
     * setAdSize(300, 200) stores the size; setListener then calls prepareAd, which builds the
     * loader.
     */
    public void setListener(NativeAdsListener listener) {
        this.listener = listener;
        if (AdUtil.isNotBlank(errorMessage)) {
            getListener().onAdFailed(errorMessage);
        }
        if (pendingLoad) {
            pendingLoad = false;
            prepareAd();
        }
    }

    private void prepareAd() {
        // Nothing more is loaded once onDestroy has run, whatever callback arrives later.
        if (destroyed) {
            return;
        }

        // The load waits here; only setListener resumes it, by checking pendingLoad.
        if (adWidth == 0 || adHeight == 0) {
            pendingLoad = true;
            return;
        }
        if (adInfo.getSdkName().equals("fenvezo")) {
            // A slot that carries a different fenvezo app id re-points the fenvezo SDK before loading.
            if (!adInfo.getAppId().equals(PolySdkHelper.getAppId(context))) {
                com.fenvezo.union.AdView.preLoad(context);
                com.fenvezo.union.AdView.setAppId(context, adInfo.getAppId());
            }
        } else if (adInfo.getSdkName().equals("baidu")) {
            com.baidu.mobads.AdView.setAppSid(context, adInfo.getAppId());
        } else if (adInfo.getSdkName().equals("toutiao")) {
            // The toutiao SDK is initialised with this slot's app id each time a toutiao slot is
            // prepared; the other settings come from static fields on AdView.
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(adInfo.getAppId())
                            .useTextureView(false) // 默认使用SurfaceView播放视频广告
                            .appName(AdView.currentAppName)
                            .paid(true)
                            .titleBarTheme(AdView.currentTTPageTheme)
                            .allowShowNotify(false)
                            .allowShowPageWhenScreenLock(false)
                            .directDownloadNetworkType(AdView.currentTTAllowNetworkTypes)
                            .supportMultiProcess(false)//是否支持多进程，true支持
                            .build());
        }
        rebuildAdView();
    }

    /**
     * Destroys any previous loader first, so only one loader is live for this ad at a time.
     */
    void rebuildAdView() {
        if (null != adController) {
            adController.destroy();
        }
        adController = new NativeAdLoader(context, this, nativeCount, adInfo, adStyle, isTemplate, adWidth, adHeight);
    }

    /**
     * Runs on the main thread through the handler. Trace: a slot with source s fails, s is added
     * to triedSdkIds, and chooseAdSlot picks again without it. A null result with fenvezo not yet
     * tried gives the default fenvezo config; a fenvezo slot loads at once, and any other slot is
     * requested and waits for otherSdkListener.
     */
    protected void requestOtherSDK(final String emsg) {
        Logger.error("NativeAd requestOtherSDK: " + emsg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // adInfo is null only when the constructor stopped for a missing app id; in that
                // case no retry happens.
                if (null != adInfo) {
                    if (otherSdkPending) {
                        return;
                    }
                    // The failed source is recorded before choosing again, so the same slot cannot
                    // be returned.
                    triedSdkIds.add(adInfo.getSdkSource());
                    adInfo = AdUtil.chooseAdSlot(context, posId, 4, triedSdkIds);
                    if (null == adInfo) {
                        // Once id 0 is in the tried list, there is nothing left to try. The error
                        // goes to the listener, or is stored for setListener if none is set yet.
                        // Otherwise the default fenvezo config is tried as a last slot.
                        if (triedSdkIds.contains(SDK_SOURCE_FENVEZO)) {
                            if (listener != null) {
                                listener.onAdFailed(emsg);
                            } else {
                                Logger.error(emsg);
                                errorMessage = emsg;
                            }
                            return;
                        } else {
                            adInfo = new AdConfig(appId, posId, posId, 1f, SDK_SOURCE_FENVEZO, "fenvezo", "", "", "");
                        }
                    }
                    if (adInfo.getSdkName().equals("fenvezo")) {
                        prepareAd();
                    } else {
                        otherSdkPending = true;
                        AdUtil.requestSdkAd(context, appId, posId, adInfo, otherSdkListener);
                    }
                }
            }
        });
    }

    /**
     * Every callback posts to mainHandler, so otherSdkPending and adInfo change only on the main
     * thread, and onDestroy can cancel callbacks that have not yet run.
     */
    private AdView.LoadCallback otherSdkListener = new AdView.LoadCallback() {
        @Override
        public void onSuccess(final int code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("NativeAd onOtherSDKOK: ");
                    otherSdkPending = false;
                    // The SDK result code is stored on the slot config before the loader is built
                    // from it.
                    adInfo.setErrorCode(code);
                    prepareAd();
                }
            });
        }

        @Override
        public void onFailure(final int code) {
            Logger.debug("NativeAd onOtherSDKFailed: error_code: " + code);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adInfo.setErrorCode(code);
                    // The failed request is reported for this slot before the next one is tried.
                    adInfo.reportRequest(context, false);
                    // Cleared before requestOtherSDK, whose early return on a pending request
                    // would otherwise stop the fallback.
                    otherSdkPending = false;
                    requestOtherSDK("error_code: " + code);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            Logger.debug("NativeAd onNetworkFailed: ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A network failure ends the search: no further slot is tried, and the error
                    // goes to the listener or waits for setListener.
                    otherSdkPending = false;
                    if (listener != null) {
                        listener.onAdFailed("Network Failed");
                    } else {
                        errorMessage = "Network Failed";
                    }
                }
            });
        }
    };

    /**
     * The destroyed flag blocks later prepareAd calls, and removing callbacks drops retries and
     * SDK results queued but not yet run.
     */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (null != adController) {
            adController.destroy();
        }
    }

    /**
     * Adds no message handling of its own; it only supplies post and callback removal on the main
     * looper.
     */
    private static class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
