/*
 * Wraps one native feed ad from any of several SDKs (baidu, fenvezo, gdt, sougou, toutiao) as a
 * single object that the app reads and binds to its own view. Each package-private constructor
 * stores one SDK-specific ad object with the SDK name, and package-private setters fill the text
 * and image fields. registerNativeClickableView branches on sdkName to record the impression with
 * the wrapped object. It then wires clicks, reports the show once and notifies the
 * NativeActionListener. performClick forwards a click to the matching SDK and reports it, and a
 * no-op listener is used when none is set.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvezo.polyunion.report.AdConfig;
import com.fenvezo.union.NativeAds;
import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Describe inf flow ad return
 */
public class NativeAdsResponse implements Serializable {

    private boolean sougouType = false;
    private int sougouAdType = -1;
    /**
     * True only for responses built from a NativeExpressADView, which the app adds through
     * getTemplateView instead of binding the text fields.
     */
    private boolean templateType = false;
    private NativeResponse nativeResponse;
    private NativeADDataRef gdtAd;
    private NativeExpressADView expressView;
    private NativeAds nativeAds;
    private TTFeedAd ttFeedAd;
    private WebView webView;
    private String imageUrl;
    /**
     * Starts as an empty array, so getmImageUrls returns a non-null value until a setter replaces
     * it.
     */
    private JSONArray imageUrls = new JSONArray();
    private String logoUrl;
    private String baiduLogoUrl;
    private String desc;
    private String brandName;
    private String title;
    private String sdkName;
    private boolean videoType = false;
    /**
     * Stays 1 unless the setter is called.
     */
    private int interactionType = 1;
    private AdConfig adData;
    private Context context;
    private NativeActionListener actionListener;
    /**
     * Makes reportShow and onAdShow run once per response, even when registerNativeClickableView
     * is called more than once.
     */
    private boolean shown = false;
    private int sdkSource = 0;

    /**
     * the callback of ad showing status
     */
    public interface NativeActionListener {

        /**
         * callback while showing
         */
        void onAdShow();

        /**
         * callback on ad click
         */
        void onAdClick();
    }

    /**
     * Each constructor fills exactly one SDK object and leaves the rest null, which is why each
     * SDK branch below null-checks its own object.
     */
    NativeAdsResponse(Context context, NativeAds nativeAds, String sdkName, AdConfig adData) {
        this.nativeAds = nativeAds;
        this.sdkName = sdkName;
        this.adData = adData;
        this.context = context;
    }

    NativeAdsResponse(Context context, NativeResponse data, String sdkName, AdConfig adData) {
        this.nativeResponse = data;
        this.sdkName = sdkName;
        this.adData = adData;
        this.context = context;
    }

    NativeAdsResponse(Context context, TTFeedAd ttFeedAd, String sdkName, AdConfig adData) {
        this.ttFeedAd = ttFeedAd;
        this.sdkName = sdkName;
        this.adData = adData;
        this.context = context;
    }

    NativeAdsResponse(Context context, NativeADDataRef ad, String sdkName, AdConfig adData) {
        this.gdtAd = ad;
        this.sdkName = sdkName;
        this.adData = adData;
        this.context = context;
    }

    /**
     * The only constructor that sets templateType.
     */
    NativeAdsResponse(Context context, NativeExpressADView ad, String sdkName, AdConfig adData) {
        this.expressView = ad;
        this.sdkName = sdkName;
        this.templateType = true;
        this.adData = adData;
        this.context = context;
    }

    /**
     * whether this is a sougou ad
     *
     * @return boolean
     */
    public boolean isSougouType() {
        return sougouType;
    }

    /**
     * @return boolean
     */
    public boolean isTemplateType() {
        return templateType;
    }

    /**
     * @return return view, used for operation such as add view
     */
    public View getTemplateView() {
        // Null unless this response was built from a NativeExpressADView.
        return expressView;
    }

    /**
     * for sougou
     *
     * @return int
     */
    public int getSougouAdType() {
        return sougouAdType;
    }

    /**
     * @param context context
     * @return icon ImageView
     */
    public ImageView getAdIcon(Context context) {
        // The icon is shown at the bitmap's pixel size divided by 1.5, taken as dp. Example: a 30
        // px wide bitmap gives 20 dp, and at density 2.0 dipToPx returns 40 px.
        ImageView img = new ImageView(context);
        img.setImageBitmap(loadDefaultIcon());
        int width = dipToPx(context, (float) (loadDefaultIcon().getWidth() / 1.5));
        int height = dipToPx(context, (float) (loadDefaultIcon().getHeight() / 1.5));
        img.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return img;
    }

    public String getmImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    void setBaiduLogoUrl(String baiduLogoUrl) {
        this.baiduLogoUrl = baiduLogoUrl;
    }

    public String getmBaiduLogoUrl() {
        return baiduLogoUrl;
    }

    /**
     * @return return the url of logo
     */
    public String getmLogoUrl() {
        return logoUrl;
    }

    void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    void setImageUrls(JSONArray imageUrls) {
        this.imageUrls = imageUrls;
    }

    public JSONArray getmImageUrls() {
        return imageUrls;
    }

    /**
     * 获取广告描述的文本
     */
    public String getmDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取广告品牌名的文本
     */
    public String getmBrandName() {
        return brandName;
    }

    void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * 获取广告标题的文本
     */
    public String getmTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取广告的webview
     */
    public WebView getmWebView() {
        return webView;
    }

    void setWebView(WebView webView) {
        this.webView = webView;
    }

    void setVideoType(boolean isVideo) {
        videoType = isVideo;
    }

    public boolean isVideoType() {
        return videoType;
    }

    /**
     * Only toutiao ads supply a video view; every other SDK returns null.
     */
    public View getVideoView() {
        if (ttFeedAd != null) {
            return ttFeedAd.getAdView();
        }

        return null;
    }

    void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    /**
     * 获取广告互动类型
     */
    public int getInteractionType() {
        return interactionType;
    }

    void setSdkSource(int sdkSource) {
        this.sdkSource = sdkSource;
    }

    /**
     * 获取sdk的来源
     */
    public int getSDKSource() {
        return sdkSource;
    }

    /**
     * Registration click zone
     *
     * @param clickableView clickableView
     */
    public void registerNativeClickableView(final ViewGroup clickableView) {

        // Records the impression with the wrapped SDK object. For gdt, a template view is
        // rendered, while a data ad reports exposure on the given view.
        if ("baidu".equals(sdkName)) {
            if (nativeResponse != null) {
                nativeResponse.recordImpression(clickableView);
            }
        } else if ("fenvezo".equals(sdkName)) {
            if (nativeAds != null) {
                nativeAds.setAdImpression(clickableView);
            }
        } else if ("gdt".equals(sdkName)) {
            if (expressView != null) {
                expressView.render();
            } else if (gdtAd != null) {
                gdtAd.onExposured(clickableView);
            }
        } else if ("sougou".equals(sdkName)) {
        } else if ("toutiao".equals(sdkName)) {
            if (ttFeedAd != null) {
                List<View> clickView = new ArrayList<>();
                clickView.add(clickableView);
                // The same view is registered as both the click and the creative-click target.
                // Only onAdCreativeClick reports the click and calls onAdClick; the other
                // callbacks only log.
                ttFeedAd.registerViewForInteraction(clickableView, clickView, clickView,
                        new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                Logger.debug("TT NativeAd onAdClick");
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                Logger.debug("TT NativeAd onAdCreativeClick");
                                adData.reportClick(context);
                                getActionListener().onAdClick();
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                Logger.debug("TT NativeAd onAdShow");
                            }
                        });

                // The video listener is attached only when setVideoType(true) was called, and its
                // callbacks only log.
                if (isVideoType()) {
                    ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            Logger.error("TT NativeAd onVideoLoad");
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            Logger.error("TT NativeAd onVideoError: " + errorCode + "---" + extraCode);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            Logger.error("TT NativeAd onVideoAdStartPlay");
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            Logger.error("TT NativeAd onVideoAdPaused");
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            Logger.error("TT NativeAd onVideoAdContinuePlay");
                        }
                    });
                }
            }
        }

        // Toutiao clicks come through the listener registered above. Every other SDK gets an
        // OnClickListener that routes through performClick and then onAdClick.
        if (!"toutiao".equals(sdkName)) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick(v);
                    getActionListener().onAdClick();
                }
            });
        }

        // The show is reported and onAdShow is called on the first registration only, whichever
        // SDK is used.
        if (!shown) {
            shown = true;
            adData.reportShow(context);
            getActionListener().onAdShow();
        }
    }

    /**
     * Forwards the click to the wrapped object that matches sdkName; for gdt only gdtAd receives
     * it, and express views are not forwarded.
     */
    private String performClick(View clickableView) {
        String url = "";
        if ("baidu".equals(sdkName)) {
            if (nativeResponse != null) {
                nativeResponse.handleClick(clickableView);
            }
        } else if ("fenvezo".equals(sdkName)) {
            if (nativeAds != null) {
                url = nativeAds.setAdClick(clickableView);
            }
        } else if ("gdt".equals(sdkName)) {
            if (gdtAd != null) {
                gdtAd.onClicked(clickableView);
            }
        } else if ("sougou".equals(sdkName)) {
        }
        // A click is reported for every SDK, including sougou, which performs no SDK-side click.
        // Only fenvezo yields a non-empty url.
        adData.reportClick(context);
        return url;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 13 dp at density 1.5 gives
     * 19.5 + 0.5 = 20 px.
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Decodes adicon.png from the classpath again on each call, and getAdIcon calls it three
     * times; the result is null when decodeStream cannot decode the stream.
     */
    private static Bitmap loadDefaultIcon() {
        Bitmap cachedBitmap = null;
        try {
            InputStream assetsIs = NativeAdsResponse.class.getResourceAsStream("/assets/adicon.png");
            cachedBitmap = BitmapFactory.decodeStream(assetsIs);
            assetsIs.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return cachedBitmap;
    }

    /**
     * set native listener
     *
     * @param listener listener
     */
    public void setNativeActionListener(NativeActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * @return listener
     */
    private NativeActionListener getActionListener() {
        // Returns a fresh no-op listener when none is set, so the show and click paths can call it
        // without null checks.
        return (actionListener == null) ? new NativeActionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick() {

            }
        } : actionListener;
    }
}
