/*
 * Builds reader ad views from the polyunion SDK. Three loaders each request one native ad from the
 * same slot, inflate a different chapter layout for it, and fill in the title, description, image
 * and an action button. Each loader then drops index 0 of the caller's list before appending the
 * new AdItem, so the list works as a sliding window. A separate reward-video path keeps one AdView
 * in mRewardAdView, so preloadRewardAd must run before isRewardVideoOk or showRewardAd. Slot ids
 * and screen size are read once at construction and shared by every request.
 */
package com.ixvirex.reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.AdView;
import com.fenvezo.polyunion.view.NativeAd;
import com.fenvezo.polyunion.view.NativeAdsResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixvirex.reader.R;
import com.ixvirex.reader.utils.ScreenUtils;
import com.ixvirex.reader.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

public class FenvezoAd {

    /**
     * Size passed to setAdSize for every request from getAd, getLastAd and getBottomAd; it is
     * fixed rather than derived from the screen.
     */
    private static final int NATIVE_BANNER_AD_WIDTH = 600;
    private static final int NATIVE_BANNER_AD_HEIGHT = 500;

    private Context mContext;
    private SharedPreUtils mSharedPreUtils;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Native slot id, read from SharedPreUtils once in the constructor, so a later change to the
     * stored id is not seen by this instance.
     */
    private String mSlotId;
    private String mRewardSlotId;
    /**
     * Null until preloadRewardAd runs, and replaced on each call; isRewardVideoOk and showRewardAd
     * dereference it directly, so calling either of them first throws NullPointerException.
     */
    private AdView mRewardAdView;

    /**
     * Captures the display width and height from ScreenUtils along with both slot ids; the width
     * later becomes each ad view's minimum width, and both dimensions size the reward video.
     */
    public FenvezoAd(Context context){
        mContext = context;
        mDisplayWidth = ScreenUtils.getDisplayMetrics().widthPixels;
        mDisplayHeight = ScreenUtils.getDisplayMetrics().heightPixels;
        mSharedPreUtils = SharedPreUtils.getInstance();
        mSlotId = mSharedPreUtils.getFenvezoAdSlotId();
        mRewardSlotId = mSharedPreUtils.getFenvezoAdRewardSlotId();
        Log.i("yy", "FenvezoAd() mSlotId="+mSlotId+",mRewardSlotId="+mRewardSlotId);
    }

    /**
     * Requests one native ad for the chapter layout and, on success, rotates it into adList;
     * nothing is returned because the list is only changed inside the listener, and on failure the
     * list is left as it was.
     */
    public void getAd(final List<AdItem> adList){
        Log.i("yy", "fenvezo getAd");
        NativeAd nativeAd = new NativeAd(mContext, mSlotId);
        nativeAd.setAdSize(NATIVE_BANNER_AD_WIDTH, NATIVE_BANNER_AD_HEIGHT);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> nativeAdsList) {
                // A null or empty result, or a null first element, leaves adList untouched; any
                // responses after the first are ignored.
                if(nativeAdsList == null || nativeAdsList.isEmpty() || nativeAdsList.get(0) == null){
                    return;
                }
                final NativeAdsResponse ads = nativeAdsList.get(0);
                Log.i("yy", "fenvezo getad onNativeAdLoad 000 ads title="+ads.getmTitle()+",source="+ads.getSDKSource()+",image="+ads.getmImageUrl());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so layout params from the XML root are not applied;
                // the minimum width then stretches the view to the full display width.
                View adView = inflater.inflate(R.layout.view_chapter_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                TextView tvTitle = adView.findViewById(R.id.tv_native_ad_title);
                tvTitle.setText(ads.getmTitle());
                TextView tvDesc = adView.findViewById(R.id.tv_native_ad_desc);
                tvDesc.setText(ads.getmDesc());
                // With no image URL the image view keeps whatever the layout gives it.
                if(ads.getmImageUrl() != null){
                    final ImageView adImage = adView.findViewById(R.id.iv_native_image);
                    // Loaded through the application context so the request is not bound to an
                    // activity's lifecycle; the bitmap becomes the view's background rather than
                    // its image source, and it can arrive after the item is already in adList.
                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(ads.getmImageUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    adImage.setBackground(new BitmapDrawable(resource));
                                }
                            });
                }
                TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
                // Picks the action label from the interaction type: landing page shows "view
                // details", download shows "click to download", call shows "call now"; any other
                // type hides the button and logs an unexpected-type message.
                switch (ads.getInteractionType()) {
                    case AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("查看详情");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("点击下载");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_CALL:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("立即拨打");
                        break;
                    default:
                        creativeButton.setVisibility(View.GONE);
                        Log.i("yy", "交互类型异常");
                        break;
                }
                // Keeps the list from growing: [a] becomes [new], [a, b, c] becomes [b, c, new],
                // and an empty list becomes [new].
                if(adList.size() >= 1){
                    Log.i("yy", "fenvezo ad remove 0");
                    adList.remove(0);
                }
                // The cast assumes the layout root is a ViewGroup; a different root type would
                // throw ClassCastException here.
                AdItem adItem = new AdItem(ads, (ViewGroup) adView);
                adList.add(adItem);
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d("yy","fenvezo getAd onAdFailed  " + msg);
            }
        });
    }

    /**
     * Same flow as getAd, but it inflates the last-chapter layout and applies the same replacement
     * to the list passed in.
     */
    public void getLastAd(final List<AdItem> adList){
        Log.i("yy", "fenvezo getLastAd");
        NativeAd nativeAd = new NativeAd(mContext,mSlotId);
        nativeAd.setAdSize(NATIVE_BANNER_AD_WIDTH, NATIVE_BANNER_AD_HEIGHT);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> nativeAdsList) {
                if(nativeAdsList == null || nativeAdsList.isEmpty() || nativeAdsList.get(0) == null){
                    return;
                }
                final NativeAdsResponse ads = nativeAdsList.get(0);
                Log.i("yy", "fenvezo getLastAd onNativeAdLoad 000 ads title="+ads.getmTitle()+",source="+ads.getSDKSource());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View adView = inflater.inflate(R.layout.view_chapter_last_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                TextView tvTitle = adView.findViewById(R.id.tv_native_ad_title);
                tvTitle.setText(ads.getmTitle());
                TextView tvDesc = adView.findViewById(R.id.tv_native_ad_desc);
                tvDesc.setText(ads.getmDesc());
                if(ads.getmImageUrl() != null){
                    final ImageView adImage = adView.findViewById(R.id.iv_native_image);
                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(ads.getmImageUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    adImage.setBackground(new BitmapDrawable(resource));
                                }
                            });
                }
                TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
                // Same label mapping as in getAd.
                switch (ads.getInteractionType()) {
                    case AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("查看详情");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("点击下载");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_CALL:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("立即拨打");
                        break;
                    default:
                        creativeButton.setVisibility(View.GONE);
                        Log.i("yy", "交互类型异常");
                        break;
                }
                // Same replacement as in getAd: the entry at position 0 gives way to the new one.
                if(adList.size() >= 1){
                    Log.i("yy", "fenvezo lastAd remove 0");
                    adList.remove(0);
                }
                AdItem adItem = new AdItem(ads, (ViewGroup) adView);
                adList.add(adItem);
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d("yy","getLastAdFromFenvezo onAdFailed  " + msg);
            }
        });
    }

    /**
     * Same flow as getAd with the bottom-of-chapter layout, so the view setup and list handling
     * match.
     */
    public void getBottomAd(final List<AdItem> adList, final BottomAdCancelCallback callback){
        Log.i("yy", "fenvezo getBottomAd");
        NativeAd nativeAd = new NativeAd(mContext, mSlotId);
        nativeAd.setAdSize(NATIVE_BANNER_AD_WIDTH, NATIVE_BANNER_AD_HEIGHT);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> nativeAdsList) {
                if(nativeAdsList == null || nativeAdsList.isEmpty() || nativeAdsList.get(0) == null){
                    return;
                }
                final NativeAdsResponse ads = nativeAdsList.get(0);
                Log.i("yy", "fenvezo getBottomAd onNativeAdLoad 000 ads title="+ads.getmTitle()+",source="+ads.getSDKSource());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View adView = inflater.inflate(R.layout.view_chapter_bottom_ad, null);
                adView.setMinimumWidth(mDisplayWidth);
                TextView tvTitle = adView.findViewById(R.id.tv_native_ad_title);
                tvTitle.setText(ads.getmTitle());
                TextView tvDesc = adView.findViewById(R.id.tv_native_ad_desc);
                tvDesc.setText(ads.getmDesc());
                if(ads.getmImageUrl() != null){
                    final ImageView adImage = adView.findViewById(R.id.iv_native_image);
                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(ads.getmImageUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    adImage.setBackground(new BitmapDrawable(resource));
                                }
                            });
                }
                TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
                switch (ads.getInteractionType()) {
                    case AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("查看详情");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("点击下载");
                        break;
                    case AdConfig.NATIVE_INTERACTION_TYPE_CALL:
                        creativeButton.setVisibility(View.VISIBLE);
                        creativeButton.setText("立即拨打");
                        break;
                    default:
                        creativeButton.setVisibility(View.GONE);
                        Log.i("yy", "交互类型异常");
                        break;
                }
                // Same sliding replacement as in getAd, applied to the bottom ad list.
                if(adList.size() >= 1){
                    Log.i("yy", "fenvezo getBottomAd remove 0");
                    adList.remove(0);
                }
                AdItem adItem = new AdItem(ads, (ViewGroup) adView);
                adList.add(adItem);
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d("yy","getBottomAd onAdFailed  " + msg);
            }
        });
    }

    /**
     * Creates a fresh reward-video AdView and attaches a listener. The reward is signalled from
     * onVideoComplete, while onAdReward, onAdClose and the other events only log.
     */
    public void preloadRewardAd(final RewardVerifyCallback rewardVerifyCallback){
        Log.i("yy", "fenvezo preloadRewardAd");
        mRewardAdView = new AdView(mContext,AdConfig.AD_TYPE_REWARDVIDEO,mRewardSlotId);
        // Uses the full display dimensions, unlike the fixed size used for native requests.
        mRewardAdView.setAdSize(mDisplayWidth, mDisplayHeight);
        mRewardAdView.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdReady() {
                Log.i("yy", "fenvezo RewardVideo onAdReady");
            }
            @Override
            public void onAdShow() {
                Log.i("yy", "fenvezo RewardVideo onAdShow");
            }

            @Override
            public void onAdClick() {
                Log.i("yy", "fenvezo RewardVideo onAdClick");
            }

            // A failed load is only logged and mRewardAdView keeps the failed instance; a retry
            // means calling preloadRewardAd again, which builds a new AdView.
            @Override
            public void onAdFailed(String msg) {
                Log.i("yy","RewardVideo onAdFailed: "+msg);
            }

            @Override
            public void onVideoComplete() {
                Log.i("yy", "fenvezo RewardVideo onVideoComplete");
                // The callback is called without a null check, so a null callback fails only when
                // a video completes.
                rewardVerifyCallback.onRewardVerify();
            }

            @Override
            public void onAdReward() {
                Log.i("yy", "fenvezo RewardVideo onAdReward");
            }

            @Override
            public void onAdClose() {
                Log.i("yy", "fenvezo RewardVideo onAdClose");
            }
        });
    }

    /**
     * Reports the SDK's readiness for the current mRewardAdView and requires preloadRewardAd to
     * have run first.
     */
    public boolean isRewardVideoOk(){
        return mRewardAdView.isRewardVideoOk();
    }

    /**
     * Shows the video without checking readiness itself; callers can consult isRewardVideoOk
     * first, and the log line records that value for diagnosis.
     */
    public void showRewardAd(){
        Log.i("yy", "fenvezo showRewardAd isRewardVideoOk="+mRewardAdView.isRewardVideoOk());
        mRewardAdView.showRewardVideoAd();
    }

}
