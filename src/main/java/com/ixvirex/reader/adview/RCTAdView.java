/*
 * Serves React Native an ad view. Each new view inflates an ad container layout, then reads
 * KEY_AD_TYPE from shared preferences to pick one native ad source: the TT client for 1, Fenvezo
 * for 2. A loaded ad fills a second layout with its title, description, image and click handling,
 * and that layout is appended to the container. Success or failure is then sent as a direct event
 * on the root view's React tag. Each load copies the current root view and container before it
 * starts, so its callbacks work on that view.
 */
package com.ixvirex.reader.adview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.view.NativeAd;
import com.fenvezo.polyunion.view.NativeAdsResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixvirex.reader.MainActivity;
import com.ixvirex.reader.R;
import com.ixvirex.reader.utils.ScreenUtils;
import com.ixvirex.reader.utils.SharedPreUtils;
import com.ixvirex.reader.utils.TTAdManagerHolder;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves every RCTAdView, and each createViewInstance overwrites mReactContext,
 * mRootView and mAdContainer. A load keeps the root view and container it started with, so its
 * ad and events go to that view.
 */
public class RCTAdView extends SimpleViewManager<View> {
    /**
     * Native event names passed to receiveEvent; getExportedCustomDirectEventTypeConstants maps
     * each one to the JS prop that receives it, so the two must stay in step.
     */
    private static final String AD_DID_LOAD = "adDidLoad";
    private static final String AD_LOAD_FAILED = "adLoadFailed";
    private static final String ON_NATIVE_AD_DID_LOAD = "onNativeAdDidLoad";
    private static final String ON_NATIVE_AD_LOAD_FAILED = "onNativeAdLoadFailed";

    /**
     * Replaced by each createViewInstance and read later by the event senders, TT inflation and
     * Glide, so these use the context of the most recently created view.
     */
    private ThemedReactContext mReactContext;
    @Override
    public String getName() {
        return "RCTAdView";
    }

    /**
     * Maps adDidLoad to onNativeAdDidLoad and adLoadFailed to onNativeAdLoadFailed; a JS component
     * listens through those prop names.
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        builder.put(AD_DID_LOAD, MapBuilder.of("registrationName", ON_NATIVE_AD_DID_LOAD));
        builder.put(AD_LOAD_FAILED, MapBuilder.of("registrationName", ON_NATIVE_AD_LOAD_FAILED));

        return builder.build();
    }

    /**
     * Targets the React tag of the root view passed in rather than mRootView, so a load that
     * finishes after a newer view was created still reports to its own view; the payload is null.
     */
    private void sendDidLoadEvent(View rootView) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(rootView.getId(), AD_DID_LOAD, null);
    }

    private void sendLoadFailedEvent(View rootView) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(rootView.getId(), AD_LOAD_FAILED, null);
    }

    /**
     * mAdContainer is the ad_container FrameLayout found inside mRootView; each successful load
     * appends one ad view to it.
     */
    private FrameLayout mAdContainer;
    private View mRootView;

    /**
     * Stays null until a createViewInstance runs while KEY_AD_TYPE is 1.
     */
    private TTAdNative mTTAdNative;
    /**
     * Screen width in pixels, used as the minimum width of every inflated ad view.
     */
    private int mDisplayWidth;

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        // KEY_AD_TYPE defaults to 2 (Fenvezo); the TT client is only created for 1, and preloadAd
        // reads the same key, so getLastAdFromTT only runs when mTTAdNative was set here.
        if (SharedPreUtils.getInstance().getInt("KEY_AD_TYPE", 2) == 1) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(mReactContext);
            TTAdManagerHolder.get().requestPermissionIfNecessary(mReactContext);
        }
        mDisplayWidth = ScreenUtils.getDisplayMetrics().widthPixels;

        // Inflated with no parent, so the layout's own root layout params are not applied; React
        // sizes the returned view.
        mRootView = LayoutInflater.from(reactContext).inflate(R.layout.view_detail_ad_container, null);
        mAdContainer = mRootView.findViewById(R.id.ad_container);

        // Runs after mRootView and mAdContainer are set just above, since the load copies both
        // when it starts.
        preloadAd();
        return mRootView;
    }

    /**
     * Any value other than 1 or 2 matches no case, so no ad is requested and JS gets no event.
     */
    private void preloadAd() {
        int useAdSource = SharedPreUtils.getInstance().getInt("KEY_AD_TYPE", 2);
        switch (useAdSource) {
            case 1:
                getLastAdFromTT();
                break;
            case 2:
                getLastAdFromFenvezo();
                break;
        }
    }

    /**
     * Asks for one native ad whose image is sized 102 by 85 dp, converted to pixels; both
     * callbacks use the rootView and adContainer copied here.
     */
    private void getLastAdFromTT() {
        final FrameLayout adContainer = mAdContainer;
        final View rootView = mRootView;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("901121423")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtils.dpToPx(102), ScreenUtils.dpToPx(85))
                .setNativeAdType(1)
                .setAdCount(1)
                .build();

        // onError reports adLoadFailed; onNativeAdLoad passes the first ad to setAdData, which
        // attaches it and reports success.
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("yy", "getLastAdInfo load error : " + code + ", " + message);

                sendLoadFailedEvent(rootView);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // Only the first ad is used; a null first entry returns with no event, so JS hears
                // neither success nor failure.
                if (ads.get(0) == null) {
                    return;
                }

                Log.i("yy", "getLastAdInfo onNativeAdLoad 000 ads=" + ads.get(0).getTitle());

                View nativeAdView = LayoutInflater.from(mReactContext).inflate(R.layout.view_detail_ad, null);
                nativeAdView.setMinimumWidth(mDisplayWidth);
                setAdData(nativeAdView, ads.get(0), true, adContainer, rootView);
            }
        });
    }

    /**
     * Fills the ad view, sets the button from the interaction type and registers the click areas.
     * It then appends the view to the given container and reports success on the given root view.
     */
    private void setAdData(View adView, TTNativeAd ad, boolean showDelay, FrameLayout adContainer, View rootView) {

        TextView titleView = adView.findViewById(R.id.tv_native_ad_title);
        titleView.setText(ad.getTitle());

        TextView descView = adView.findViewById(R.id.tv_native_ad_desc);
        descView.setText(ad.getDescription());

        // Uses only the first image, and only when it is valid. Glide loads it asynchronously into
        // the ImageView background, so the ad can be attached and reported before the picture
        // appears.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                final ImageView imageView = adView.findViewById(R.id.iv_native_image);
                Glide.with(mReactContext).asBitmap().load(image.getImageUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView.setBackground(new BitmapDrawable(bitmap));
                    }
                });
            }
        }

        TextView creativeButton = adView.findViewById(R.id.btn_native_creative);

        // Interaction types: 2/3 open a page, 4 downloads an app, 5 places a call
        switch (ad.getInteractionType()) {
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            case 4:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("点击下载");
                // Only download ads get mDownloadListener.
                ad.setDownloadListener(mDownloadListener);
                break;
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            // Any other type hides the button, but the ad is still registered, attached and
            // reported as loaded.
            default:
                creativeButton.setVisibility(View.GONE);
                Log.i("yy", "交互类型异常");
                break;
        }

        // The whole ad view is the click area and the button is the creative area; the SDK reports
        // taps through onAdClicked or onAdCreativeClick to match.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(creativeButton);
        ad.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    Log.i("yy", "广告" + ad.getTitle() + "被点击");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Log.i("yy", "广告" + ad.getTitle() + "被创意按钮被点击");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    Log.i("yy", "广告" + ad.getTitle() + "展示");
                }
            }
        });

        // The container is not cleared first, so each success adds another child to it.
        adContainer.addView(adView);

        sendDidLoadEvent(rootView);
    }

    /**
     * One listener is shared by every download ad; each callback only logs the download state and
     * changes no view.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            Log.i("yy", "onIdle");
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.i("yy","下载中 totalBtyes="+totalBytes+",curBytes="+currBytes);
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
           Log.i("yy","下载暂停");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.i("yy","重新下载");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.i("yy","点击打开");

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.i("yy","重新安装");
        }
    };

    /**
     * The slot id comes from preferences, and the NativeAd is built with MainActivity.instance
     * rather than the React context, at a requested size of 600 by 600.
     */
    public void getLastAdFromFenvezo() {

        final FrameLayout adContainer = mAdContainer;
        final View rootView = mRootView;
        String slotid = SharedPreUtils.getInstance().getFenvezoAdSlotId();
        Log.i("yy", "fenvezo getLastAd slotid=" +slotid);
        final NativeAd mNativeAd = new NativeAd(MainActivity.instance, slotid);
        mNativeAd.setAdSize(600, 600);

        mNativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(final ArrayList<NativeAdsResponse> ads) {

                // A null or empty list, or a null first entry, returns with no event sent.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    return;
                }

                Log.i("yy", "fenvezo getLastAd onNativeAdLoad 000 ads=" + ads.get(0).getmTitle() + ",source=" + ads.get(0).getSDKSource());
                final NativeAdsResponse ad = ads.get(0);
                // Inflated from MainActivity.instance; only the first ad is shown.
                final View nativeAdView = LayoutInflater.from(MainActivity.instance).inflate(R.layout.view_detail_ad, null);
                nativeAdView.setMinimumWidth(mDisplayWidth);

                //  填充监听器需要的广告数据
                TextView titleView = nativeAdView.findViewById(R.id.tv_native_ad_title);
                titleView.setText(ad.getmTitle());

                TextView descView = nativeAdView.findViewById(R.id.tv_native_ad_desc);
                descView.setText(ad.getmDesc());

                // The image is loaded only when its URL is non-null, asynchronously, so the ad may
                // show before the picture does.
                if (ad.getmImageUrl() != null) {
                    final ImageView imageView = nativeAdView.findViewById(R.id.iv_native_image);
                    Glide.with(MainActivity.instance).asBitmap().load(ad.getmImageUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imageView.setBackground(new BitmapDrawable(bitmap));
                        }
                    });
                }

                TextView creativeButton = nativeAdView.findViewById(R.id.btn_native_creative);

                // 代码注册广告点击区域及处理
                ad.registerNativeClickableView((ViewGroup) nativeAdView);

                // Appended to the container copied at load start, then success is reported on that
                // container's root view.
                adContainer.addView(nativeAdView);

                sendDidLoadEvent(rootView);
            }

            @Override
            public void onAdFailed(String msg) {

                Log.d("yy", "getLastAdFromFenvezo onAdFailed  " + msg);

                // Any Fenvezo failure is reported to JS as a load failure, with the message only
                // logged.
                sendLoadFailedEvent(rootView);
            }
        });
    }
}
