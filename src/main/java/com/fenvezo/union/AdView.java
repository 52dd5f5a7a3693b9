/*
 * Builds one slot's ad view and routes it by AdSize. Banner kinds get a helper that schedules
 * itself on mHandler, and the video kind wraps a RewardVideoView. The remaining kinds load a
 * native ad whose image is downloaded on MTHREADPOOL and handed back to the main thread before the
 * listener hears of it. Static state (appId, logSwitch, the pool, the FileProvider authority) is
 * shared by every instance. The code expects setListener before any result arrives, and
 * onDestroyAd when the view is done; onDestroyAd drops every pending post and closes an open
 * interstitial without reporting it.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.union.core.HtmlBannerView;
import com.fenvezo.union.core.NativeBannerView;
import com.fenvezo.union.core.RewardVideoView;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fenvezo network's ad view for one slot. Banner runs through HtmlBannerView, NativeBanner
 * through NativeBannerView, VideoAd through RewardVideoView; NativeInterstial and SplashAd show
 * the image of the slot's native ad (NativeAds): the interstitial in a dialog when
 * showNativeInterstialAd is called, the splash inside this view for SPLASH_MILLIS.
 */
public class AdView extends RelativeLayout {
    /**
     * A cached pool starts threads as needed and reuses idle ones; the native image download here
     * and NativeAdImpl's ad requests both run on it.
     */
    public static final ExecutorService MTHREADPOOL = Executors.newCachedThreadPool();
    public static boolean logSwitch = false;
    public static boolean canClose = false;
    /**
     * After this delay only onAdDismissed is posted; the splash image stays in this view until the
     * host removes it.
     */
    static final long SPLASH_MILLIS = 5000;
    /** showNativeInterstialAd's mode for a full-screen interstitial; any other mode is a popup. */
    static final int MODE_NATIVE = 108;
    /**
     * Shared by all instances and sent as "app_id" in getOtherSDKCheckJson; setAppId stores null
     * as "".
     */
    private static String appId = "";
    private static String fileProviderAuthority;

    /**
     * Everything posted here runs on the UI thread, and onDestroyAd clears it all with one call.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /** 0 portrait, 1 landscape, other: the screen's orientation. */
    public int cur_ori = -1;
    private final Context context;
    private final AdSize adSize;
    private final String slotId;
    private AdViewListener listener;
    private RewardVideoListener rewardListener;
    private HtmlBannerView htmlBannerView;
    private NativeBannerView nativeBannerView;
    private RewardVideoView rewardVideoView;
    private NativeAds nativeAds;
    private Bitmap adImage;
    private Dialog interstitial;

    public AdView(Context context, AdSize adSize, String slotId) {
        super(context);
        this.context = context;
        this.adSize = adSize;
        this.slotId = slotId;
        // Runs before any helper is built, so helpers created below can rely on AdUtils being set
        // up.
        AdUtils.initialize(context);
        switch (adSize) {
            case Banner:
                htmlBannerView = new HtmlBannerView(this, slotId);
                // The first banner switch waits initialDelay; later scheduling is up to
                // HtmlBannerView.
                mHandler.postDelayed(htmlBannerView.switchRunnable, htmlBannerView.initialDelay);
                break;
            case NativeBanner:
                nativeBannerView = new NativeBannerView(this, slotId);
                // Posted rather than run, so when the view is built on the main thread a listener
                // set right after construction is in place before the first refresh.
                mHandler.post(nativeBannerView.refreshRunnable);
                break;
            case VideoAd:
                // The context must be an Activity for this kind, or the cast throws
                // ClassCastException.
                rewardVideoView = new RewardVideoView((Activity) context, this, slotId);
                break;
            default:
                // NativeInterstial and SplashAd both land here and share the native image path.
                loadNativeAd();
        }
    }

    public static void preLoad(Context context) {
        // Only sets up AdUtils ahead of the first AdView.
        AdUtils.initialize(context);
    }

    public static void setAppId(Context context, String id) {
        appId = id == null ? "" : id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAdSize(String slotId, int width, int height) {
        DeviceIdProvider.setAdSize(slotId, width, height);
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    /** The FileProvider authority app-download ads install through. */
    public static void setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
    }

    /** The package RewardVideoActivity is declared in. */
    public static String getProxyPackName() {
        // Gives "com.fenvezo.union", the package of both AdView and RewardVideoActivity.
        return AdView.class.getPackage().getName();
    }

    /**
     * The body of an sdk check: {"media": {app, slot, sdk, channel}, "device": {...}, "ids":
     * [{type, id}]}, where id type 3 is the android id.
     */
    public static String getOtherSDKCheckJson(Context context, String sdkId, String slotId, int channel) {
        try {
            JSONObject media = new JSONObject().put("app_id", appId).put("slot_id", slotId).put("sdk_id", sdkId)
                    .put("channel", channel).put("package", context.getPackageName());
            // The same request builder NativeAdImpl calls with 2 for ad requests, called here with
            // 0.
            JSONObject device = DeviceIdProvider.buildRequestJson(context, 0, slotId);
            // optString gives "" when the device JSON has no device_id, so the ids entry is always
            // present.
            JSONArray ids = new JSONArray().put(new JSONObject().put("type", 3).put("id", device.optString("device_id")));
            return new JSONObject().put("media", media).put("device", device).put("ids", ids).toString();
        } catch (JSONException e) {
            Logger.error(e);
            // On a JSON error the caller still gets a parseable, empty object.
            return "{}";
        }
    }

    /** The request parameters a report url carries, as a query string. */
    public static String getOtherDspReqparams(Context context, String slotId) {
        // The request JSON is built fresh on each call, so every report carries the current device
        // data.
        JSONObject request = DeviceIdProvider.buildRequestJson(context, 0, slotId);
        Uri.Builder query = new Uri.Builder();
        // Missing keys become "" through optString, so all five names always appear, e.g.
        // "app_id=a&slot_id=s&package=p&os=&device_id=d".
        for (String key : new String[]{"app_id", "slot_id", "package", "os", "device_id"}) {
            query.appendQueryParameter(key, request.optString(key));
        }
        // Values are percent-encoded ("a b" becomes "a%20b") and the result has no leading "?",
        // ready to replace req_param_sub in AdConfig's report URLs.
        return query.build().getEncodedQuery();
    }

    public Context getMyContext() {
        return context;
    }

    public AdViewListener getListener() {
        return listener;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public RewardVideoListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardVideoListener(RewardVideoListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /** Seconds between banner switches; 0 keeps the first banner. */
    public void setBannerInterval(int seconds) {
        if (htmlBannerView != null) {
            // Only Banner views have a helper, so other kinds ignore this; e.g. 30 seconds becomes
            // 30000 ms, and the int stays in range for up to 2,147,483 seconds.
            htmlBannerView.switchInterval = seconds * 1000;
        }
    }

    public void refreshBannerNow() {
        if (htmlBannerView != null) {
            htmlBannerView.startSwitching();
        } else if (nativeBannerView != null) {
            // Removing the pending refresh first keeps a single refresh queued instead of a
            // scheduled one plus this one.
            mHandler.removeCallbacks(nativeBannerView.refreshRunnable);
            mHandler.post(nativeBannerView.refreshRunnable);
        }
    }

    private void loadNativeAd() {
        nativeAds = new NativeAds(context, slotId);
        nativeAds.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(JSONObject data) {
                // Falls back to the logo when the ad has no image URL.
                final String url = AdUtils.isNotEmpty(nativeAds.getImgUrl()) ? nativeAds.getImgUrl() : nativeAds.getLogoUrl();
                MTHREADPOOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The network download runs on the pool, off the UI thread.
                        final Bitmap image = AdUtils.downloadBitmap(url);
                        // Posted back to the main looper because adImage, addView and the listener
                        // are used from there.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a failed download adImage stays null, so a later
                                // showNativeInterstialAd call does nothing.
                                if (image == null) {
                                    listener.onAdFailed("download ad image error");
                                    return;
                                }
                                adImage = image;
                                listener.onAdReady();
                                // The splash shows itself as soon as it is ready; an interstitial
                                // waits for showNativeInterstialAd.
                                if (adSize == AdSize.SplashAd) {
                                    showSplash();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onAdFailed(String reason) {
                listener.onAdFailed(reason);
            }
        });
    }

    /**
     * Each call makes a new ImageView; a click hands the view to NativeAds and passes whatever
     * setAdClick returns to onAdClick.
     */
    private ImageView adImageView() {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(adImage);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(nativeAds.setAdClick(v));
            }
        });
        return image;
    }

    private void showSplash() {
        ImageView image = adImageView();
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nativeAds.setAdImpression(image);
        listener.onAdShow();
        // Posted on mHandler, so onDestroyAd before the 5000 ms pass cancels the onAdDismissed
        // call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        }, SPLASH_MILLIS);
    }

    /**
     * Shows the loaded interstitial: full screen for MODE_NATIVE, a popup otherwise. Before the
     * ad is loaded this does nothing.
     */
    public void showNativeInterstialAd(int mode) {
        // The isShowing check keeps a second call from stacking another dialog over the open one.
        if (adImage == null || (interstitial != null && interstitial.isShowing())) {
            return;
        }
        interstitial = mode == MODE_NATIVE
                ? new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(context);
        // Android needs window features requested before setContentView; otherwise it throws.
        interstitial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(context);
        ImageView image = adImageView();
        content.addView(image);
        ImageView close = new ImageView(context);
        close.setImageBitmap(AdUtils.getAssetBitmap("icon_cancel.png"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener set below, which reports onAdDismissed.
                interstitial.dismiss();
            }
        });
        // A 24 dp close icon pinned to the top end corner over the ad image.
        int size = DeviceIdProvider.dip2px(context, 24);
        content.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        interstitial.setContentView(content);
        // Covers every way the dialog closes, the close icon or the back key alike.
        interstitial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onAdDismissed();
            }
        });
        interstitial.show();
        // The impression and onAdShow come only after show() has put the dialog on screen.
        nativeAds.setAdImpression(image);
        listener.onAdShow();
    }

    public boolean isVideoAdOk() {
        // False for every kind but VideoAd, since only that kind builds a RewardVideoView.
        return rewardVideoView != null && rewardVideoView.isAdValid();
    }

    public void showVideoAd() {
        if (rewardVideoView != null) {
            rewardVideoView.play();
        }
    }

    public void onDestroyAd() {
        // A null token removes every callback and message, including the banner switch, native
        // refresh, splash dismissal and pending image results.
        mHandler.removeCallbacksAndMessages(null);
        if (htmlBannerView != null) {
            htmlBannerView.destroy();
        }
        if (nativeBannerView != null) {
            nativeBannerView.destroy();
        }
        if (nativeAds != null) {
            nativeAds.onDestroyAd();
        }
        if (interstitial != null && interstitial.isShowing()) {
            // Clearing the listener first keeps this teardown from reporting onAdDismissed.
            interstitial.setOnDismissListener(null);
            interstitial.dismiss();
        }
    }
}
