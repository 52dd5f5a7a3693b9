/*
 * Wraps several ad SDKs behind one RelativeLayout. The constructor picks a source with
 * AdUtil.chooseAdSlot, requests it through AdUtil.requestSdkAd unless it is the built-in fenvezo
 * source, and builds a type-specific loader in createAdView once the request succeeds. Failures go
 * to requestOtherSDK, which adds the failed source to triedSdks and asks for the next one, falling
 * back to fenvezo once before reporting onAdFailed. SDK results arrive through two LoadCallback
 * objects and are applied in runnables posted to a main-looper handler. The loader is built only
 * after the matching listener is set, and setAdSize, plus setAdContainer for splash, must be
 * called before setListener or setRewardVideoListener.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;

/**
 * 统一封装多个广告SDK的广告类型
 */
public final class AdView extends RelativeLayout {
    /**
     * Each loader field is set only by createAdView for the matching adSize, so the fields of
     * other types stay null.
     */
    AdBannerLoader bannerAd;//banner广告
    InterstitialLoader interstitialAd;//插屏广告
    SplashAdLoader splashAd;//开屏广告
    private RewardVideoLoader rewardVideoAd;//激励视频

    private static boolean autoSetAppId = true;//setAppId 时是否触发SDK初始化，调用 onPreload 后不再触发
    /**
     * These three statics are read when createAdView initialises the toutiao SDK, so the setters
     * below only affect views built afterwards.
     */
    public static String currentAppName = "";
    public static int currentTTPageTheme = 0;
    public static int[] currentTTAllowNetworkTypes = new int[]{4};

    private String appId;
    private AdViewListener listener;
    private RewardVideoListener rewardListener;

    /**
     * True while a third-party SDK request is in flight; requestOtherSDK does nothing while it is
     * set, so callbacks must clear it before asking for another source.
     */
    private boolean requesting = false;
    /**
     * Null when the app id was missing in the constructor or after requestOtherSDK has run out of
     * sources.
     */
    private com.fenvezo.polyunion.report.AdConfig adSource;
    /**
     * One of the AD_TYPE values; it selects the loader in createAdView and gates every
     * type-specific public method.
     */
    public int adSize = 0;
    ViewGroup adContainer;
    Context context;
    private String slotId = "";//首次构造函数传入的参数值。
    /**
     * Zero means setAdSize was never called, and setListener and setRewardVideoListener then
     * refuse to load.
     */
    private int adHeight = 0;
    private int adWidth = 0;
    private boolean loadEnabled = true;
    /**
     * Holds a failure that happened before a listener was set; setListener and
     * setRewardVideoListener deliver it and return instead of loading.
     */
    private String errorMessage = "";
    public static boolean canClose = false;//默认不展示关闭按钮
    /**
     * Bound to the main looper, so runnables posted by the callbacks and by requestOtherSDK run on
     * the UI thread in the order they were posted.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());

    private boolean pendingLoad = false;//监听器未设置时，延后创建广告

    /**
     * 用于控制多个sdk渠道的切换
     */
    private ArrayList<Integer> triedSdks = new ArrayList<>();
    /**
     * Passed to AdBannerLoader when createAdView builds it; setBannerInterval only stores 0 or a
     * value from 30 to 120.
     */
    private int bannerInterval = 30;//banner刷新间隔

    private int interstialShowType;//插屏广告的展示形式

    /**
     * Set when a banner runs out of sources; refreshBannerNow then restarts source selection
     * instead of refreshing the old loader.
     */
    private boolean needRebuild = false;
    private boolean destroyed = false;

    private boolean requestSucceeded = true;

    public static final int INTERSTIALAD_SHOW_TYPE1 = 1;
    public static final int INTERSTIALAD_SHOW_TYPE2 = 2;
    public static final int INTERSTIALAD_SHOW_TYPE3 = 3;

    /**
     * Used by requestIfContinue; unlike fallbackCallback, success only updates state, because the
     * view already exists.
     */
    private LoadCallback primaryCallback = new LoadCallback() {

        @Override
        public void onSuccess(final int errorcode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The error code from a successful request is stored so later reports from
                    // this source carry it.
                    requestSucceeded = true;
                    requesting = false;
                    adSource.setErrorCode(errorcode);
                }
            });
        }

        @Override
        public void onFailure(final int errorcode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adSource.setErrorCode(errorcode);
                    adSource.reportRequest(context, false);
                    // requesting is cleared before requestOtherSDK because its runnable skips
                    // switching while a request is in flight; the switch itself runs in a later
                    // posted runnable.
                    requesting = false;
                    requestSucceeded = false;
                    requestOtherSDK("error_code: " + errorcode);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requesting = false;
                }
            });
        }
    };

    /**
     * Used for a first request to a non-fenvezo source; success builds the ad view with that source.
     */
    private LoadCallback fallbackCallback = new LoadCallback() {

        @Override
        public void onSuccess(final int errorcode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Adview onOtherSDKOK");
                    requesting = false;
                    adSource.setErrorCode(errorcode);
                    AdView.this.createAdView();
                }
            });
        }

        @Override
        public void onFailure(final int errorcode) {
            Logger.error("Adview onOtherSDKFailed: " + "error_code: " + errorcode);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The failed request is reported with is_return false before switching
                    // sources, as in primaryCallback.
                    adSource.setErrorCode(errorcode);
                    adSource.reportRequest(context, false);
                    requesting = false;
                    //当前渠道请求失败，尝试换其他渠道。
                    requestOtherSDK("error_code: " + errorcode);
                }
            });
        }

        @Override
        public void onNetworkFailed() { //第三方SDK网络失败
            Logger.debug("Adview onNetworkFailed: ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requesting = false;
                    // With no listener yet, the message is kept in errorMessage for setListener to
                    // report; fast splash also receives onAdDismissed right after onAdFailed.
                    if (listener != null) {
                        listener.onAdFailed("Network Failed");
                        if (adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                            listener.onAdDismissed();
                        }
                    } else {
                        errorMessage = "Network Failed";
                    }
                }
            });
        }
    };

    //SDK请求结果的回调接口
    interface LoadCallback {
        void onSuccess(int errorcode);

        void onFailure(int errorcode);

        void onNetworkFailed();
    }

    public AdView(Context context, int adSize, String slotId) {
        super(context);
        appId = PolySdkHelper.getAppId(context);

        // With a missing app id nothing is initialised or requested, and context, adSize and
        // slotId stay unset; the error reaches the caller once a listener is set.
        if (!AdUtil.isNotBlank(appId)) {
            //appId获取不到
            this.errorMessage = "AppId is null!";
        } else {
            // Each construction initialises the SDK and sets the app id again, whatever
            // autoSetAppId says.
            PolySdkHelper.initSdk(context, appId);//SDK初始化
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);

            this.context = context;
            this.adSize = adSize;
            this.slotId = slotId;

            // A null result means no configured source, and the built-in fenvezo source is used
            // instead.
            adSource = AdUtil.chooseAdSlot(context, slotId, adSize, triedSdks);
            if (adSource == null) {
                //使用sdk内部的配置。
                adSource = new com.fenvezo.polyunion.report.AdConfig(appId, slotId, slotId, 1f, AdConfig.SDK_SOURCE_FENVEZO,
                        "fenvezo", "", "", "");
            }

            // A non-fenvezo source is requested first and the view is built only in
            // fallbackCallback.onSuccess. An fenvezo source is built at once.
            if (!adSource.getSdkName().equals("fenvezo")) {
                requesting = true;
                AdUtil.requestSdkAd(this.context, appId, this.slotId, adSource, fallbackCallback);
            } else {
                createAdView();
            }
        }
    }

    //如果sdk请求失败，需要重新获取配置策略，
    protected void requestOtherSDK(final String errorMessage) {
        // Example: toutiao (57) fails, so triedSdks becomes [57]; if chooseAdSlot then returns
        // null and 0 is not yet tried, the fenvezo source is built. If that source later fails
        // through primaryCallback, triedSdks becomes [57, 0], no source is left and onAdFailed is
        // sent.
        Logger.error("AdView requestOtherSDK: " + errorMessage);
        //当前渠道加入到已尝试列表，并获取下一个渠道
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing while another request is in flight or when adSource is null.
                if (adSource != null && !requesting) {
                    triedSdks.add(adSource.getSdkSource());
                    adSource = AdUtil.chooseAdSlot(context, slotId, adSize, triedSdks);

                    if (adSource == null) {
                        // fenvezo is the last resort: failure is reported only once it has been
                        // tried; otherwise it is used next.
                        if (triedSdks.contains(AdConfig.SDK_SOURCE_FENVEZO)) {
                            // The message goes to whichever listener exists, with the reward
                            // listener checked second; with neither, it waits in errorMessage.
                            if (listener != null) {
                                listener.onAdFailed(errorMessage);
                            } else if (rewardListener != null) {
                                rewardListener.onAdFailed(errorMessage);
                            } else {
                                Logger.error(errorMessage);
                                AdView.this.errorMessage = errorMessage;
                            }
                            if (adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
                                // The old banner content is removed when no source is left.
                                AdView.this.removeAllViews();
                                needRebuild = true;//refreshBannerNow 时重新选择渠道
                            }
                            return;
                        } else {
                            // The fallback uses the caller's app id and the slot id as both code
                            // id and slot id, with weight 1 and empty report URLs.
                            adSource = new com.fenvezo.polyunion.report.AdConfig(appId, slotId, slotId, 1f, AdConfig.SDK_SOURCE_FENVEZO,
                                    "fenvezo", "", "", "");
                        }
                    }

                    if (!adSource.getSdkName().equals("fenvezo")) {
                        requesting = true;
                        AdUtil.requestSdkAd(context, appId, slotId, adSource, fallbackCallback);
                    } else {
                        createAdView();
                    }
                }
            }
        });

    }

    /**
     * Requests the current source again with primaryCallback; a failure moves on to the next
     * source, and a success leaves the built view as it is.
     */
    protected void requestIfContinue() {
        requesting = true;
        AdUtil.requestSdkAd(context, appId, slotId, adSource, primaryCallback);
    }

    private void createAdView() {
        // Nothing more is built once onDestroyAd has run, whatever callback arrives later.
        if (destroyed) {
            return;
        }
        // Without the matching listener the build is postponed; setListener or
        // setRewardVideoListener resumes it through pendingLoad.
        if ((adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardListener == null) ||
                (adSize != AdConfig.AD_TYPE_REWARDVIDEO && listener == null)) {
            pendingLoad = true;
            return;
        }

        // Each SDK is pointed at the source's app id before its loader is created; fenvezo is
        // reset only when the source's app id differs from the saved one.
        if (adSource.getSdkName().equals("fenvezo")) {
            if (!adSource.getAppId().equals(PolySdkHelper.getAppId(context))) {
                com.fenvezo.union.AdView.preLoad(context);
                com.fenvezo.union.AdView.setAppId(context, adSource.getAppId());//业务方的appId替换为adSource对应的appid
            }
        } else if (adSource.getSdkName().equals("baidu")) {
            com.baidu.mobads.AdView.setAppSid(context, adSource.getAppId());
        } else if (adSource.getSdkName().equals("oad")) {

        } else if (adSource.getSdkName().equals("toutiao")) {
            // The toutiao SDK is initialised on every build, with the static name, theme and
            // download network settings current at that moment.
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(adSource.getAppId())
                            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName(AdView.currentAppName)
                            .paid(true) //用于区分广告变现渠道是否为app内付费
                            .titleBarTheme(AdView.currentTTPageTheme) // 设置落地页主题
                            .allowShowNotify(false) //是否允许SDK展示通知栏提示
                            .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                            .directDownloadNetworkType(AdView.currentTTAllowNetworkTypes)// 允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程
                            .build());
        }

        // Any previous loader of the same kind is destroyed before it is replaced, so only the
        // newest one stays referenced.
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
                // Width, height and interval are read now, so setAdSize and setBannerInterval must
                // come before this build.
                bannerAd = new AdBannerLoader(context, this, adSource, adSize, adWidth, adHeight, bannerInterval);
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL:
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = new InterstitialLoader(context, this, adSource, adWidth, adHeight, adSize, interstialShowType);
                break;
            case AdConfig.AD_TYPE_SPLASH:
            case AdConfig.AD_TYPE_FASTSPLASH:
                if (splashAd != null) {
                    splashAd.destroy();
                }
                splashAd = new SplashAdLoader(context, this, adSource, adContainer, adWidth, adHeight);//开屏广告容器
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO:
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                }
                rewardVideoAd = new RewardVideoLoader(context, this, adSource, adWidth, adHeight);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {//通过和Android框架的绑定和解绑来监听visiable
        // The window visibility is cached here for getVisibility.
        this.visibility = visibility;
        super.onWindowVisibilityChanged(visibility);

        if (adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
            if (bannerAd != null) {
                if (this.visibility == View.VISIBLE) {

                } else {

                }
            }

        }
    }

    /**
     * 设置授权
     *
     * @param authority
     */

    public static void setFileProviderAuthority(String authority) {
        com.fenvezo.union.AdView.setFileProviderAuthority(authority);
    }

    /**
     * 是否展示banner 关闭按钮
     *
     * @param set
     */
    public static void setBannerClose(boolean set) {
        // Static, so every AdView shares the setting.
        AdView.canClose = set;
    }


    public void setBannerInterval(int interval) {
        if (adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
            // For example 20 or 150 is rejected and the old value kept, while 0, 30 or 120 is
            // stored; the new value only reaches a loader built by a later createAdView.
            if (interval != 0 && (interval < 30 || interval > 120)) {
                Logger.error("只接受参数0或者30~120，请重新设置");
            } else {
                bannerInterval = interval;
            }
        } else {
            Logger.error("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
        }
    }

    public void refreshBannerNow() {
        if (adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
            // Nothing happens before the first banner loader exists, even when needRebuild is set.
            if (bannerAd != null) {
                if (needRebuild) {
                    if (!AdUtil.isNotBlank(appId)) {
                        //条件都不满足，不进行刷新
                        return;
                    }
                    // Cleared so later refreshes reuse the rebuilt loader; a failure sets it again.
                    needRebuild = false;

                    // A fresh list makes every source eligible again, fenvezo included.
                    triedSdks = new ArrayList<>();
                    adSource = AdUtil.chooseAdSlot(context, slotId, adSize, triedSdks);
                    if (adSource == null) {
                        adSource = new com.fenvezo.polyunion.report.AdConfig(appId, slotId, slotId, 1f, AdConfig.SDK_SOURCE_FENVEZO,
                                "fenvezo", "", "", "");
                    }
                    if (!adSource.getSdkName().equals("fenvezo")) {
                        //需要尝试其他广告
                        requesting = true;
                        AdUtil.requestSdkAd(context, appId, slotId, adSource, fallbackCallback);
                    } else {
                        createAdView();
                    }

                } else {
                    // Without a pending rebuild, the existing loader refreshes itself.
                    bannerAd.refresh();
                }
            }

        } else {
            Logger.error("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
        }
    }

    /**
     * Starts as INVISIBLE until onWindowVisibilityChanged reports; getVisibility returns this
     * cached window visibility instead of the view's own.
     */
    int visibility = View.INVISIBLE;

    @Override
    public int getVisibility() {
        return visibility;
    }

    /**
     * Must be called before setListener or setRewardVideoListener, which fail with onAdFailed
     * while either size is 0; non-positive input throws instead.
     */
    public void setAdSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            Logger.error("setAdSize 请传入合适尺寸");
            throw new RuntimeException("setAdSize 请传入合适尺寸");
        }
        this.adHeight = height;
        this.adWidth = width;
    }

    public void setAdContainer(RelativeLayout container) {
        this.adContainer = container;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Besides initialising, this stops later setAppId calls from reinitialising the SDK; they then
     * only save the id.
     */
    public static void onPreload(Context context) {
        String appId = PolySdkHelper.getAppId(context);
        if (AdUtil.isNotBlank(appId)) {
            PolySdkHelper.initSdk(context, appId);//SDK初始化
            AdView.autoSetAppId = false;
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);
        }

    }

    public static void setTTAdAppName(String appName) {
        // Read only at toutiao initialisation, so it must be set before the ad view is built.
        AdView.currentAppName = appName;
    }

    //设置激励视频横竖屏
    public static void setRewardVideoScreen(int screen) {
        // Any other value is logged and replaced by vertical; the value is kept in a static field
        // shared by every RewardVideoLoader.
        if (screen != AdConfig.REWARD_VIDEO_SCREEN_VERTICAL && screen != AdConfig.REWARD_VIDEO_SCREEN_HORIZONTAL) {
            Logger.error("此方法只接受参数:AdConfig.REWARD_VIDEO_SCREEN_VERTICAL或者AdConfig.REWARD_VIDEO_SCREEN_HORIZONTAL");
            screen = AdConfig.REWARD_VIDEO_SCREEN_VERTICAL;
        }

        RewardVideoLoader.orientation = screen;
    }

    public static void setTTAdLoadingPageTheme(int pageTheme) {
        AdView.currentTTPageTheme = pageTheme;
    }

    //设置广告允许直接下载的网络类型
    public static void setTTAdAllowDownloadNetworkTypes(int... networkTypes) {
        // The varargs array is stored as given and read at the next toutiao initialisation in
        // createAdView.
        AdView.currentTTAllowNetworkTypes = networkTypes;
    }

    public static void setLogSwitch(boolean on) {
        com.fenvezo.union.AdView.setLogSwitch(on);
    }

    public void showInterstialAd() {
        if (adSize == AdConfig.AD_TYPE_INTERSTITIAL || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            interstialShowType = INTERSTIALAD_SHOW_TYPE1;
            if (interstitialAd != null) {
                interstitialAd.showNative();
            }
        } else {
            Logger.error("other type can't show()");
        }
    }

    public void showInterstialAdByPopup() {
        if (adSize == AdConfig.AD_TYPE_INTERSTITIAL || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            interstialShowType = INTERSTIALAD_SHOW_TYPE2;
            if (interstitialAd != null) {
                interstitialAd.showPopup();
            }
        } else {
            Logger.error("other type can't show()");
        }
    }

    //返回广告是否加载完成
    public boolean isRewardVideoOk() {
        // False for other ad types or before the reward loader exists.
        if (adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardVideoAd != null) {
            return rewardVideoAd.isAdReady();
        } else {
            return false;
        }
    }

    public void showRewardVideoAd() {
        if (adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardVideoAd != null) {
            rewardVideoAd.showAd();
        } else {
            Logger.error("only AdConfig.AD_TYPE_REWARDVIDEO can use this");
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Logger.debug("AdView.setLayoutParams", params.width, params.height, getWidth(), getHeight());

        DisplayMetrics displayMetrics = AdUtil.getDisplayMetrics(context);
        int sWidth = displayMetrics.widthPixels;
        int sHeight = displayMetrics.heightPixels;
        Logger.debug("screen width=   " + sWidth);
        if (adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
            sWidth = sWidth > sHeight ? sHeight : sWidth;
            sHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            Logger.debug("set banner width=   " + sWidth + "   height=   " + sHeight);
        }

        super.setLayoutParams(params);
    }

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (adSize != AdConfig.AD_TYPE_REWARDVIDEO) {
            Logger.error("you should invoke \"adview.setListener\"");
            return;
        }

        this.rewardListener = rewardVideoListener;
        // The listener is stored before the checks, and a failed check returns without clearing
        // pendingLoad, so calling again after setAdSize resumes the build.
        if (adWidth == 0 || adHeight == 0) {
            Logger.error("必须调用setAdSize设置广告请求尺寸");
            getRewardListener().onAdFailed("必须调用setAdSize设置广告请求尺寸");
            return;
        }

        //这里直接出来错误
        if (AdUtil.isNotBlank(errorMessage)) {
            getRewardListener().onAdFailed(errorMessage);
            return;
        }

        //监听器设置后，创建之前延后的广告。
        if (pendingLoad) {
            pendingLoad = false;
            createAdView();
        }
    }

    public void setListener(AdViewListener listener) {
        // Reward videos use setRewardVideoListener, so this call is ignored for them.
        if (adSize == AdConfig.AD_TYPE_REWARDVIDEO) {
            Logger.error("you should invoke \"adview.setRewardVideoListener\"");
            return;
        }
        this.listener = listener;

        // Splash needs a container, so this is checked first; fast splash also receives
        // onAdDismissed after each failure below.
        if (adSize == AdConfig.AD_TYPE_SPLASH || adSize == AdConfig.AD_TYPE_FASTSPLASH) {
            if (adContainer == null) {
                Logger.error("please invoke setAdContainer() before start Splash ad");
                getListener().onAdFailed("please invoke setAdContainer() before start Splash ad");
                if (adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                    listener.onAdDismissed();
                }
                return;
            }
        }
        if (adWidth == 0 || adHeight == 0) {
            Logger.error("必须调用setAdSize设置广告请求尺寸");
            getListener().onAdFailed("必须调用setAdSize设置广告请求尺寸");
            if (adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                listener.onAdDismissed();
            }
            return;
        }

        //这里直接出来错误
        if (AdUtil.isNotBlank(errorMessage)) {
            getListener().onAdFailed(errorMessage);
            if (adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                listener.onAdDismissed();
            }
            return;
        }

        //监听器设置后，创建之前延后的广告。
        if (pendingLoad) {
            pendingLoad = false;
            createAdView();
        }
    }

    /**
     * Callers need no null check: without a listener they get a stub that only logs each event.
     */
    RewardVideoListener getRewardListener() {
        RewardVideoListener out;
        if (rewardListener == null) {
            out = new RewardVideoListener() {
                @Override
                public void onAdReady() {
                    Logger.info("reward video onAdReady");
                }

                @Override
                public void onAdShow() {
                    Logger.info("reward video onAdShow");
                }

                @Override
                public void onAdClick() {
                    Logger.info("reward video onAdClick");
                }

                @Override
                public void onAdFailed(String msg) {
                    Logger.info("reward video onAdFailed: " + msg);
                }

                @Override
                public void onVideoComplete() {
                    Logger.info("reward video onVideoComplete");
                }

                @Override
                public void onAdReward() {
                    Logger.info("reward video onAdReward");
                }

                @Override
                public void onAdClose() {
                    Logger.info("reward video onAdClose");
                }
            };
        } else {
            out = rewardListener;
        }
        return out;
    }

    /**
     * Same as getRewardListener, but the stub ignores every event.
     */
    AdViewListener getListener() {
        AdViewListener out;
        if (listener == null) {
            out = new AdViewListener() {
                @Override
                public void onAdReady() {
                }

                @Override
                public void onAdFailed(String msg) {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdClick(String msg) {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdSwitch() {
                }

                @Override
                public void onAdShowFailed() {
                }
            };
        } else {
            out = listener;
        }
        return out;
    }

    /**
     * 用于之后的所有请求参数。
     * 未调用过 onPreload 时，会同时初始化SDK
     *
     * @param context
     * @param appId
     */
    public static void setAppId(Context context, String appId) {
        // The id is always saved; SDK setup runs only until onPreload has been called.
        PolySdkHelper.saveAppId(context, appId);
        if (autoSetAppId) {
            PolySdkHelper.initSdk(context, appId);//SDK初始化
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);
        }

    }

    public void onDestroyAd() {
        // destroyed stops createAdView from building anything afterwards, and removing queued
        // messages drops runnables already posted by callbacks or requestOtherSDK.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL:
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                break;
            case AdConfig.AD_TYPE_SPLASH:
            case AdConfig.AD_TYPE_FASTSPLASH:
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO:
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
                break;
            default:
                break;
        }


        try {
            // Child views are removed only while this view has a parent; the interstitial
            // reference is cleared whatever the adSize.
            ViewGroup vg = (ViewGroup) this.getParent();
            if (vg != null) {
                this.removeAllViews();
            }


            interstitialAd = null;

        } catch (Exception e) {
            Logger.error(e);
        }

    }


    /**
     * Used only for post; handleMessage adds nothing to the default behaviour.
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
