/*
 * Loads a splash ad, starting in the constructor, from the network named by the AdConfig's sdk
 * name: "baidu", "toutiao", "fenvezo" or "gdt". The ad is placed into the supplied container.
 * "oad" only logs. Network callbacks are relayed to polyAdView's listener. For baidu, toutiao and
 * gdt, request, show and click results are also reported to AdConfig. Most failures go to
 * requestOtherSDK so another source can be tried. Once a baidu or fenvezo ad appears, a countdown
 * skip button is added to the container, driven by the main-thread handler. destroy stops that
 * countdown and releases whichever ad was created.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.fenvezo.polyunion.report.AdConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

class SplashAdLoader {
    private Context context;
    private AdView polyAdView;
    private AdConfig adSourceInfo;
    private String sourceName;
    private String codeId;
    private ViewGroup container;
    private com.fenvezo.union.AdView fenvezoSplashView;
    private SplashAD gdtSplashAd;
    private SplashAd baiduSplashAd;
    private TTAdNative ttAdNative;
    private WindowManager windowManager;
    private TextView skipButton;
    private Handler handler;
    /**
     * The number of seconds shown on the skip button. It starts at 5 and is decremented once per
     * second by the countdown runnable.
     */
    private int countdown=5;
    private int width=0;
    private int height=0;
    private boolean isShown=false;
    private boolean isDismissed=false;

    SplashAdLoader(Context context, AdView polyAdView, AdConfig adSourceInfo, ViewGroup container,int width,int height) {
        this.context = context;
        this.polyAdView = polyAdView;
        this.adSourceInfo = adSourceInfo;
        this.sourceName = adSourceInfo.getSdkName();
        this.codeId = adSourceInfo.getCodeId();
        this.container = container;
        this.width=width;
        this.height=height;
        // The main-looper handler that schedules the skip countdown ticks. destroy cancels them.
        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        loadAd();
    }


    /**
     * Padding and margins are given in dp and converted with the display density. At density 2.0,
     * the padding is 30px horizontal and 14px vertical. The 16dp margin becomes 32px top and
     * bottom, and 8px (a quarter of that) left and right.
     */
    private void showSkipButton() {
        skipButton = new TextView(context);
        skipButton.setText(countdown + " | 跳过");
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int skipPadding = (int) (15 * AdUtil.getDisplayMetrics(context).density);
        int skipPaddingV = (int) (7 * AdUtil.getDisplayMetrics(context).density);
        skipButton.setPadding(skipPadding, skipPaddingV, skipPadding, skipPaddingV);
        AdUtil.applyRoundedBackground(context, skipButton);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout rules only take effect when the container is a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) (16 * AdUtil.getDisplayMetrics(context).density);
        int hMargin = margin / 4;
        params.setMargins(hMargin, margin, hMargin, margin);
        skipButton.setLayoutParams(params);
        if (skipButton.getParent() != null) {
            ((ViewGroup) skipButton.getParent()).removeView(skipButton);
        }
        // With a null container the button is never attached, but the countdown below still runs.
        if (container != null) {
            container.addView(skipButton);
        }
        // The first tick comes one second after the ad appears, and each tick reposts itself. The
        // label goes 5, 4, 3, 2, 1, 0, then stops at "0 | 跳过". Reaching zero does not dismiss the
        // ad; only a click or the network's own dismiss callback does.
        handler.postDelayed(new Runnable() {
            public void run() {
                countdown--;
                skipButton.setText(countdown + " | " + "跳过");
                if (countdown <= 0) {
                    handler.removeCallbacks(this);
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click reports dismissal to the listener but does not destroy the network ad
                // itself.
                if (container != null) {
                    polyAdView.getListener().onAdDismissed();
                }
            }
        });
    }

    private void loadAd() {
        // A null sourceName throws NullPointerException. An unmatched name gives no callback of
        // any kind.
        switch (sourceName) {
            case "baidu":
                // Baidu reports a successful request only in onAdPresent, once the ad is on
                // screen, not when it loads.
                SplashAdListener baiduListener = new SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        adSourceInfo.reportRequest(context, false);
                        polyAdView.requestOtherSDK(reason);
                    }

                    @Override
                    public void onAdPresent() {
                        adSourceInfo.reportRequest(context, true);
                        polyAdView.getListener().onAdShow();
                        // The skip button is added only after the ad is on screen. Only the Baidu
                        // and fenvezo branches call it.
                        showSkipButton();
                        adSourceInfo.reportShow(context);
                    }

                    @Override
                    public void onAdClick() {
                        polyAdView.getListener().onAdClick("");
                        adSourceInfo.reportClick(context);
                    }
                };
                // The Baidu splash receives the container directly and draws into it itself.
                baiduSplashAd = new SplashAd(context, container, baiduListener, codeId,true);
                break;
            case "toutiao":
                // Kept in a field so destroy can drop the reference.
                ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adSourceInfo.getCodeId())
                        .setImageAcceptedSize(width, height)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setRewardName("金币")
                        .setRewardAmount(3)
                        .setUserID("")
                        .setMediaExtra("")
                        .build();
                ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int errorCode, String errorText) {
                        adSourceInfo.reportRequest(context, false);
                        polyAdView.requestOtherSDK("TTSplash error_code: " + errorCode + errorText);
                    }

                    @Override
                    public void onTimeout() {
                        // Unlike onError, a timeout calls onAdFailed directly instead of
                        // requestOtherSDK, so no other source is tried.
                        adSourceInfo.reportRequest(context, false);
                        polyAdView.getListener().onAdFailed("TTSplash time out");
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A null ad is treated as a failed request and passed on to the next
                        // source.
                        if (ad == null) {
                            adSourceInfo.reportRequest(context, false);
                            polyAdView.requestOtherSDK("TTSplash return null");
                            return;
                        }
                        adSourceInfo.reportRequest(context, true);
                        View splashView = ad.getSplashView();
                        // The container is cleared so the splash view is its only child. With a
                        // null container, success has already been reported but nothing is
                        // displayed.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(splashView);
                        }
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                polyAdView.getListener().onAdClick("");
                                adSourceInfo.reportClick(context);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                polyAdView.getListener().onAdShow();
                                adSourceInfo.reportShow(context);
                            }

                            @Override
                            public void onAdTimeOver() {
                                // Both the end of the ad time and a skip end the splash with
                                // onAdDismissed.
                                polyAdView.getListener().onAdDismissed();
                            }

                            @Override
                            public void onAdSkip() {
                                polyAdView.getListener().onAdDismissed();
                            }
                        });

                    }
                });
                break;
            case "fenvezo":
                // The custom size is registered only when both dimensions are positive. Otherwise
                // the view keeps the network's own sizing.
                fenvezoSplashView = new com.fenvezo.union.AdView(context, AdSize.SplashAd, codeId);
                if (width > 0 && height > 0) {
                    com.fenvezo.union.AdView.setAdSize(codeId, width, height);
                }
                fenvezoSplashView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        polyAdView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        polyAdView.getListener().onAdShow();
                        showSkipButton();
                    }

                    @Override
                    public void onAdReady() {
                        polyAdView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        polyAdView.requestOtherSDK(reason);
                    }

                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdClick(String landUrl) {
                        polyAdView.getListener().onAdClick(landUrl);
                    }

                    // Skip and play-complete are left empty. Dismissal reaches the listener only
                    // through onAdDismissed.
                    @Override
                    public void onAdSkip() {

                    }

                    @Override
                    public void onPlayCompleted() {

                    }
                });
                // container must be non-null for fenvezo. Otherwise this throws
                // NullPointerException.
                container.addView(fenvezoSplashView);
                break;
            case "oad":
                // No listener callback fires for this source, so the caller hears neither success
                // nor failure.
                Logger.debug("choose oad!");
                break;
            case "gdt":
                // Exposure and per-tick callbacks are ignored. Show and request success are both
                // recorded in onADPresent.
                SplashADListener gdtListener = new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        adSourceInfo.reportRequest(context, false);
                        polyAdView.requestOtherSDK("error code= " + error.getErrorCode() + " msg: " + error.getErrorMsg());
                    }

                    @Override
                    public void onADPresent() {
                        adSourceInfo.reportRequest(context, true);
                        polyAdView.getListener().onAdShow();
                        adSourceInfo.reportShow(context);
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onADClicked() {
                        polyAdView.getListener().onAdClick("");
                        adSourceInfo.reportClick(context);
                    }

                };
                // GDT needs an Activity. If context is any other kind of Context, this cast throws
                // ClassCastException.
                gdtSplashAd = new SplashAD((Activity) context, container, adSourceInfo.getAppId(), codeId, gdtListener);
                break;
        }
    }


    /**
     * Unlike RewardVideoLoader.destroy, each field is checked on its own, so every ad that was
     * created is handled. Removing handler callbacks stops the countdown from updating the button
     * after destroy. Only the fenvezo and Baidu ads receive destroy calls; the GDT and toutiao
     * references are just cleared.
     */
    void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (fenvezoSplashView != null) {
            fenvezoSplashView.onDestroyAd();
        }
        if (baiduSplashAd != null) {
            baiduSplashAd.destroy();
        }
        if (gdtSplashAd != null) {
            gdtSplashAd = null;
        }
        if (ttAdNative != null) {
            ttAdNative = null;
        }
    }
}
