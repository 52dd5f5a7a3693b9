/*
 * Shows native image banner ads inside an AdView, which it holds through a weak reference. A
 * NativeAds instance loads the ad data; its onAdReady picks the image URL, or the logo URL as a
 * fallback, and runs downloadRunnable on the thread pool to decode that image into bitmap.
 * refreshRunnable runs on the AdView's handler: if a bitmap is waiting, it shows it with the ad
 * icon and close button and schedules the next refresh in 29 s; if not, it asks NativeAds to
 * refresh and keeps polling with a growing delay. isRefresh and failCount are shared by the
 * listener callbacks, download failures and the refresh loop. Clicks are reported through
 * readyAds, or through nativeAds when readyAds is null.
 */
package com.fenvezo.union.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAds;
import com.fenvezo.union.NativeAdsListener;
import com.fenvezo.union.util.AdConstants;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "unused"})
public class NativeBannerView {
    private ImageView bannerImage;
    private ImageView adIcon, closeButton;
    private String imageUrl;
    private Bitmap bitmap;
    // getAndSet(true) makes a second concurrent run return at once, so only one image download
    // runs at a time.
    AtomicBoolean downloading = new AtomicBoolean(false);
    public String label = "";
    AtomicBoolean loading = new AtomicBoolean(false);
    BlockingQueue<AdSnippet> adQueue = new ArrayBlockingQueue<>(AdConstants.maxCount);


    // True while a refresh or download is outstanding. A show or a failure sets it false, which
    // lets refreshRunnable start the next refresh. It starts as true, so early ticks only poll.
    private boolean isRefresh = true;
    private NativeAds nativeAds;
    private NativeAds readyAds; //就绪的ads，在点击时需要上报readyAds

    // 刷新的频次策略
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The download thread sets bitmap and this tick consumes it. Clearing it after the
                // show means the next tick starts a refresh.
                if (bitmap != null) {
                    bannerImage.setImageBitmap(bitmap);//显示图片
                    Logger.debug("adContainer2: " + bannerImage.getVisibility());

                    Logger.debug("add native banner ad image success!!!");
                    nativeAds.setAdImpression(bannerImage);
                    if (adViewRef.get() != null) {
                        adViewRef.get().getListener().onAdSwitch();
                        adViewRef.get().getListener().onAdShow();
                    }

                    if (adIcon != null) {
                        adIcon.setVisibility(View.VISIBLE);
                    }
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    // With isRefresh false and bitmap cleared below, the tick 29 s later starts a
                    // new refresh.
                    isRefresh = false;
                    failCount = 0;
                    readyAds = null;
                    // Resets the static polling delay to 1 s. AdConstants.initState is shared with
                    // other code.
                    AdConstants.initState = 1000;
                    if (adViewRef.get() != null) {
                        adViewRef.get().mHandler.postDelayed(this, 29000L);
                    }
                    bitmap = null;
                } else {
                    Logger.debug("isRefresh: " + isRefresh);

                    // Only one refresh runs at a time. After 3 consecutive failures, the loop
                    // waits 120 s (4 × 30000 ms) and resets the count.
                    if (!isRefresh && failCount < 3) {
                        Logger.debug("start refresh!!!!!");
                        isRefresh = true;
                        nativeAds.reFresh();
                    } else if (!isRefresh && failCount >= 3) {
                        if (adViewRef.get() != null) {
                            adViewRef.get().mHandler.removeCallbacks(this);
                            adViewRef.get().mHandler.postDelayed(this, 4 * 30000);
                        }
                        failCount = 0;
                        return;
                    }
                    // Polls again after initState ms, then raises it by 1 s, giving waits of 1000,
                    // 2000, 3000 ms and so on. There is no cap here; only a show resets it.
                    if (adViewRef.get() != null) {
                        adViewRef.get().mHandler.removeCallbacks(this);
                        adViewRef.get().mHandler.postDelayed(this, AdConstants.initState);
                    }
                    AdConstants.initState += 1000;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };
    String adSlot;
    private int failCount = 0;
    // Stays true until the first successful download, so onAdReady fires once.
    boolean readyNotified = true;
    Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (downloading.getAndSet(true))
                return;
            HttpURLConnection urlConnection = null;
            java.io.InputStream servletIn = null;

            try {
                URL url = new URL(imageUrl);
                AdUtils.prepareConnection();
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                // Connecting and reading each time out after 20 s, and a timeout takes the failure
                // path.
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.connect();
                servletIn = urlConnection.getInputStream();
                // decodeStream returns null for a body it cannot decode. That leaves nothing to
                // show, so it fails like a download error.
                bitmap = BitmapFactory.decodeStream(servletIn);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + imageUrl);
                }
                Logger.debug("bitmap download success!!!");

                if (adViewRef.get() != null) {
                    // Posted so the listener runs on the handler thread.
                    adViewRef.get().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (readyNotified) {
                                adViewRef.get().getListener().onAdReady();
                                readyNotified = false;
                            }

                        }
                    });
                }
            } catch (final Exception e) {
                Logger.error(e);
                bitmap = null;
                if (adViewRef.get() != null) {
                    // The failure state is changed on the handler thread, where refreshRunnable
                    // reads it. If the AdView is gone, nothing is posted and failCount does not
                    // change.
                    adViewRef.get().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adViewRef.get() != null) {
                                adViewRef.get().getListener().onAdFailed("download banner image error: " + e.getMessage());
                            }
                            // As for a failed request, refreshRunnable may then request again.
                            isRefresh = false;
                            failCount++;
                        }
                    });
                }
            } finally {
                // Errors while closing are ignored, so they cannot replace the download's own
                // result.
                try {
                    if (servletIn != null)
                        servletIn.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
            // Cleared only after cleanup, so a new download cannot start until this connection is
            // released.
            downloading.set(false);
        }
    };
    // Every use checks get() for null, since the AdView may be collected while this object lives.
    WeakReference<AdView> adViewRef;

    // Sets up the NativeAds listener, then adds a full-size FIT_XY image view. The ad icon and
    // close button start invisible until the first show. adView must not be null, because get() is
    // dereferenced right away.
    public NativeBannerView(AdView adView, String adSlot) {
        adViewRef = new WeakReference<>(adView);
        nativeAds = new NativeAds(adViewRef.get().getMyContext(), adSlot);
        nativeAds.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(JSONObject jsonObject) {
                Logger.debug("native banner ad onAdReady!!!");
                String imgUrl = nativeAds.getImgUrl();
                // Uses the image URL if it is not blank, otherwise the logo URL. If both are
                // blank, imageUrl keeps its previous value; while it is still null, new URL throws
                // and the download takes the failure path.
                if (imgUrl != null && !"".equals(imgUrl.trim())) {
                    imageUrl = imgUrl;
                } else if (nativeAds.getLogoUrl() != null && !"".equals(nativeAds.getLogoUrl().trim())) {
                    imageUrl = nativeAds.getLogoUrl();
                }
                AdView.MTHREADPOOL.execute(downloadRunnable);
                // Clicks are reported through readyAds until the next successful show clears it.
                readyAds = nativeAds;
            }

            @Override
            public void onAdFailed(String message) {
                if (adViewRef.get() != null) {
                    adViewRef.get().getListener().onAdFailed(message);
                }
                isRefresh = false;
                failCount++;
            }
        });
        this.adSlot = adSlot;
        if (bannerImage == null && adViewRef.get() != null) {
            bannerImage = new ImageView(adViewRef.get().getMyContext());
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click through readyAds if it is set, otherwise through
                    // nativeAds. The result is passed to the AdView's listener.
                    if (nativeAds != null) {
                        if (readyAds != null && adViewRef.get() != null) {
                            adViewRef.get().getListener().onAdClick(readyAds.setAdClick(v));
                        } else {
                            if (adViewRef.get() != null) {
                                adViewRef.get().getListener().onAdClick(nativeAds.setAdClick(v));
                            }
                        }
                    }
                }
            });
            adViewRef.get().addView(bannerImage);
            addAdIcon(adViewRef.get());
            addCloseButton(adViewRef.get());
            if (adIcon != null) {
                adIcon.setVisibility(View.INVISIBLE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }

        Logger.debug("AdView initialized");
    }

    // Created once. The asset's pixel size divided by 1.5 is used as dp and the icon is pinned
    // bottom-right. The constructor then hides it.
    public void addAdIcon(final AdView adView) {
        if (adIcon == null) {
            Bitmap adicon = AdUtils.getAssetBitmap("adicon.png");
            adIcon = new ImageView(adView.getMyContext());
            adIcon.setClickable(false);
            adIcon.setFocusable(false);
            adIcon.setImageBitmap(adicon);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    DeviceIdProvider.dip2px(adView.getMyContext(), (float) (adicon.getWidth() / 1.5)),
                    DeviceIdProvider.dip2px(adView.getMyContext(), (float) (adicon.getHeight() / 1.5)));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(adIcon, iconParams);
            Logger.debug("banner adicon initialized");
        }
    }

    // Added only when AdView.canClose is set, as a 20 dp square at top-right. It stays hidden
    // until the first show.
    public void addCloseButton(final AdView adView) {
        if (closeButton == null && AdView.canClose) {
            Bitmap closebtn = AdUtils.getAssetBitmap("icon_cancel.png");
            closeButton = new ImageView(adView.getContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(closebtn);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    (int) (20 * DeviceIdProvider.getDisplayMetrics(adView.getContext()).density),
                    (int) (20 * DeviceIdProvider.getDisplayMetrics(adView.getContext()).density)
            );
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(closeButton, closeParams);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onAdDismissed is called whether or not removing the view throws.
                    try {
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            parent.removeView(adView);
                        }
                        adView.getListener().onAdDismissed();
                    } catch (Exception e) {
                        adView.getListener().onAdDismissed();
                        Logger.error(e);
                    }
                }
            });
            Logger.debug("banner close btn initialized");
        }
    }

    // Recycles a bitmap that has not been shown yet and removes every child view from the AdView,
    // if the AdView still exists.
    public void destroy() {
        Logger.debug("banner view ondestroy");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (adViewRef.get() != null) {
            adViewRef.get().removeAllViews();
        }
    }
}
