/*
 * Loads native ads through the open ad SDK's TTAdNative in three image sizes, fills an inflated
 * chapter layout with each ad's content, and puts the view into a list the caller passes in. Each
 * native load is asynchronous, so the caller's list changes only later, inside the SDK callback,
 * and only when an ad arrives. The three loaders share setAdData, which binds text, image and
 * call-to-action button, registers click tracking, and then swaps the view into the list. It also
 * preloads a reward video into a field that showRewardAd later plays once. showRewardAd does
 * nothing until a preload has finished loading.
 */
package com.ixvirex.reader.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixvirex.reader.R;
import com.ixvirex.reader.utils.ScreenUtils;
import com.ixvirex.reader.utils.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one TTAdNative built from the constructor's context, and reuses it for every native and
 * reward request made through this instance.
 */
public class TTAd {
    /**
     * Tags which loader produced a view. setAdData uses the tag only to choose which log line to
     * write before it replaces the first list entry.
     */
    private static final int TYPE_AD = 1;
    private static final int TYPE_LAST_AD = 2;
    private static final int TYPE_BOTTOM_AD = 3;
    private TTAdNative mTTAdNative;
    private Context mContext;
    private int mDisplayWidth;

    /**
     * mContext should be an Activity. setAdData casts it for download-type ads and showRewardAd
     * casts it before playing, so any other Context throws ClassCastException at those points.
     */
    public TTAd(Context context) {
        mContext = context;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext);
        // The screen width is read once here. Every inflated ad view then gets it as its minimum
        // width, even if the screen changes later.
        mDisplayWidth = ScreenUtils.getDisplayMetrics().widthPixels;
    }

    /**
     * Returns at once. On success the callback inflates view_chapter_ad and passes it to setAdData
     * with adViews. On error it only logs, and the list stays as it was.
     */
    public void getAd(List<View> adViews) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("yy","tt getAdInfo load error : " + code + ", " + message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // The slot asks for a single ad, so only the first entry is used. A null or empty
                // result leaves adViews untouched.
                if (list == null || list.isEmpty() || list.get(0) ==  null) {
                    return;
                }
                Log.i("yy","tt getAdInfo onNativeAdLoad 000 ads=" + list.get(0).getTitle());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // The layout is inflated with no parent, so it stays detached until the caller
                // attaches it. The caller can then add it wherever the list is consumed.
                View adView = inflater.inflate(R.layout.view_chapter_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                setAdData(adView, list.get(0), TYPE_AD, adViews);
            }
        });
    }

    /**
     * Works the same way as getAd, but uses view_chapter_last_ad and an accepted image size of
     * 102x85 dp, converted to pixels by ScreenUtils.dpToPx.
     */
    public void getLastAd(List<View> adViews) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtils.dpToPx(102), ScreenUtils.dpToPx(85))
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("yy","tt getLastAdInfo load error : " + code + ", " + message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (list == null || list.isEmpty() || list.get(0) ==  null) {
                    return;
                }
                Log.i("yy","tt getLastAdInfo onNativeAdLoad 000 ads=" + list.get(0).getTitle());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View adView = inflater.inflate(R.layout.view_chapter_last_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                setAdData(adView, list.get(0), TYPE_LAST_AD, adViews);
            }
        });
    }

    /**
     * Works the same way as getAd, but uses view_chapter_bottom_ad and a smaller accepted image
     * size of 54x45 dp.
     */
    public void getBottomAd(List<View> adViews, BottomAdCancelCallback bottomAdCancelCallback) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtils.dpToPx(54), ScreenUtils.dpToPx(45))
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("yy","tt getBottomAd load error : " + code + ", " + message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (list == null || list.isEmpty() || list.get(0) ==  null) {
                    return;
                }
                Log.i("yy","tt getBottomAd onNativeAdLoad 000 ads=" + list.get(0).getTitle());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View adView = inflater.inflate(R.layout.view_chapter_bottom_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                setAdData(adView, list.get(0), TYPE_BOTTOM_AD, adViews);
            }
        });
    }

    /**
     * Runs inside the SDK load callback. It fills title and description, starts an async image
     * load, sets up the button for the ad's interaction type, and registers click views. It then
     * replaces the first element of adViews with this view.
     */
    private void setAdData(View adView, TTNativeAd ttNativeAd, int type, List<View> adViews) {
        TextView adTitle = adView.findViewById(R.id.tv_native_ad_title);
        adTitle.setText(ttNativeAd.getTitle());
        TextView adDesc = adView.findViewById(R.id.tv_native_ad_desc);
        adDesc.setText(ttNativeAd.getDescription());
        // Only the first image is used, and only when the SDK reports it valid. Otherwise the
        // image view keeps whatever the layout gives it.
        if (ttNativeAd.getImageList() != null && !ttNativeAd.getImageList().isEmpty()) {
            TTImage image = ttNativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                final ImageView imageView = adView.findViewById(R.id.iv_native_image);
                // Glide is bound to the application context, so the load is not cancelled with an
                // activity. The bitmap arrives later and is set as the image view's background,
                // not its src.
                Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(image.getImageUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                imageView.setBackground(new BitmapDrawable(resource));
                            }
                        });
            }
        }

        TextView adCreativeButton = adView.findViewById(R.id.btn_native_creative);
        // The interaction type picks the button label. Types 2 and 3 share the details label, 5
        // gets the call label, and 4 gets the download label plus download setup. Any other value
        // hides the button.
        switch(ttNativeAd.getInteractionType()) {
            case 2:
            case 3:
                adCreativeButton.setVisibility(View.VISIBLE);
                adCreativeButton.setText("查看详情");
                break;
            case 4:
                // Download-type ads need an Activity and the shared mDownloadListener. This is why
                // mContext must be an Activity whenever such an ad comes back.
                ttNativeAd.setActivityForDownloadApp((Activity) mContext);
                adCreativeButton.setVisibility(View.VISIBLE);
                adCreativeButton.setText("点击下载");
                ttNativeAd.setDownloadListener(mDownloadListener);
                break;
            case 5:
                adCreativeButton.setVisibility(View.VISIBLE);
                adCreativeButton.setText("立即拨打");
                break;
            default:
                adCreativeButton.setVisibility(View.GONE);
                Log.i("yy", "tt 交互类型异常");
        }

        // The whole ad view goes in clickViews and the button in creativeViews. A tap on the
        // button is therefore reported through onAdCreativeClick, and a tap anywhere else through
        // onAdClicked.
        List<View> clickViews = new ArrayList<>();
        //设置可点击的视图
        clickViews.add(adView);
        //创意按钮也设置为可点击视图
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adCreativeButton);
        // The root of each chapter ad layout must be a ViewGroup, because of this cast.
        ttNativeAd.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                //广告点击回调
                if(ttNativeAd != null) {
                    Log.i("yy", "广告" + ttNativeAd.getTitle() + "被点击");
                }
            }
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                //广告创意点击回调
                if(ttNativeAd != null) {
                    Log.i("yy", "广告" + ttNativeAd.getTitle() + "被创意按钮被点击");
                }
            }
            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                //广告被展示回调
                if(ttNativeAd != null) {
                    Log.i("yy", "广告" + ttNativeAd.getTitle() + "展示");
                }
            }
        });

        // All three tags do the same thing: drop index 0 if it exists, then append. An empty list
        // becomes [new], and [old] becomes [new]. A list of [a, b] becomes [b, new], so the list
        // only stays at one view if callers keep it that way.
        switch (type) {
            case TYPE_AD:
                if (adViews.size() >= 1) {
                    Log.i("yy","tt ad remove 0");
                    adViews.remove(0);
                }
                adViews.add(adView);
                break;
            case TYPE_LAST_AD:
                if (adViews.size() >= 1) {
                    Log.i("yy","tt lastAd remove 0");
                    adViews.remove(0);
                }
                adViews.add(adView);
                break;
            case TYPE_BOTTOM_AD:
                if (adViews.size() >= 1) {
                    Log.i("yy","tt bottomAd remove 0");
                    adViews.remove(0);
                }
                adViews.add(adView);
                break;
        }
    }

    /**
     * One listener is shared by every download-type native ad built by this instance, so the
     * progress logs cannot tell which ad they belong to. Each callback only writes a log line.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {

        @Override
        public void onIdle() {
            Log.i("yy","onIdle");
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.i("yy","下载中 totalBtyes=" + totalBytes + ",curBytes=" + currBytes);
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
     * Holds the loaded reward ad between preloadRewardAd and showRewardAd. Null means nothing is
     * ready to show.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Makes sure the reward ad's download-active message is logged once per download and not on
     * every progress tick. onIdle sets it back to false.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Requests a reward video sized to the full screen, with a reward of 3 and orientation 1. The
     * loaded ad is stored for showRewardAd, and rewardVerifyCallback fires only if the SDK
     * confirms the reward.
     */
    public void preloadRewardAd(RewardVerifyCallback rewardVerifyCallback) {
        Log.i("yy","tt preloadRewardAd");
        int width = ScreenUtils.getDisplayMetrics().widthPixels;
        int height = ScreenUtils.getDisplayMetrics().heightPixels;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();
        //请求激励视频广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("yy", "tt loadRewardVideoAd message=" + message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("yy", "tt rewardVideoAd video cached");
            }

            //视频广告加载完成回调，保存广告供之后展示
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i("yy", "tt rewardVideoAd loaded");
                // Each successful load overwrites the field. Calling preload twice before showing
                // keeps only the newer ad.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i("yy", "tt rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i("yy", "tt rewardVideoAd click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("yy", "tt rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("yy", "tt rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.i("yy", "tt rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i("yy", "tt verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // A false verification is only logged, so the caller hears about a reward
                        // solely when the SDK confirms it.
                        if (rewardVerify) {
                            rewardVerifyCallback.onRewardVerify();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("yy", "tt rewardVideoAd has onSkippedVideo");
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // A return to idle re-arms the one-time download-active log for the next
                        // download.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Log.i("yy", "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("yy", "下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("yy", "下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.i("yy", "下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.i("yy", "安装完成，点击下载区域打开");
                    }
                });
            }
        });
    }

    /**
     * Plays the cached ad on the Activity held in mContext, then clears the field so the same ad
     * is never shown twice. Calling again before another preload completes does nothing.
     */
    public void showRewardAd() {
        Log.i("yy", "tt showRewardAd");
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd((Activity) mContext);
            mttRewardVideoAd = null;
        }
    }
}
