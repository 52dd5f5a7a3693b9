/*
 * Shows a splash ad chosen by the stored ad type, then hands off to MainActivity through
 * goToMainActivity, which finishes this activity. For type 1 an ad-SDK request runs alongside a
 * local 2000 ms fallback message, and whichever comes first decides: an SDK callback that sets
 * mHasLoaded, or the fallback in handleMsg. For type 2 an AdView fills the container, and its
 * dismiss or fail callbacks go through jump, whose canJump flag, toggled by onResume and onPause,
 * holds navigation until the activity is resumed. onStop sets mForceGoMain, so the next resume
 * opens MainActivity.
 */
package com.ixvirex.reader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.AdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixvirex.reader.MainActivity;
import com.ixvirex.reader.R;
import com.ixvirex.reader.utils.SharedPreUtils;
import com.ixvirex.reader.utils.TTAdManagerHolder;
import com.ixvirex.reader.utils.WeakHandler;

public class SplashActivity extends AppCompatActivity implements WeakHandler.IHandler {
    private static final String TAG = "yy";
    private static final int MSG_GO_MAIN = 1;
    /**
     * Milliseconds, used twice: as the delay of the local fallback message and as the timeout
     * passed to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 2000;

    /**
     * Delivers delayed messages back to handleMsg; removeCallbacksAndMessages(null) on it cancels
     * the pending fallback.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * Set to the most recently created SplashActivity in onCreate, and cleared when it is
     * destroyed.
     */
    public static SplashActivity instance;

    private RelativeLayout mSplashContainer;
    private TTAdNative mTTAdNative;

    /**
     * Set by every callback of the type 1 request, so a fallback message that arrives later does
     * nothing in handleMsg.
     */
    private boolean mHasLoaded;
    /**
     * Set once the activity is no longer visible; the next onResume then goes to MainActivity
     * instead of staying on the splash.
     */
    private boolean mForceGoMain;

    private AdView splash;
    private int mAdType;
    /**
     * Cleared in onPause and set in onResume; jump reads it to decide whether to navigate now or
     * on its next call.
     */
    private boolean canJump;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;
        mSplashContainer = findViewById(R.id.splash_container);
        mAdType = SharedPreUtils.getInstance().getAdType();
        // Any type other than 1 or 2 requests no ad and opens MainActivity at once.
        switch (mAdType) {
            case 1://穿山甲广告
                loadTTSplashAd();
                break;
            case 2://Adroi广告
                loadFenvezoSplashAd();
                break;
            default:
                goToMainActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        // 判断是否该跳转到主页面
        if (mForceGoMain) {
            // Drops the pending fallback message so it cannot fire after this navigation.
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
        // Runs before canJump is forced true. A dismissal or failure that came in while paused
        // left canJump true, so this call navigates; otherwise it only sets the flag.
        jump();
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    private void loadTTSplashAd() {
        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //在配置超时的基础上有增加超时保护
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d(TAG, message);
                mHasLoaded = true;
                Log.i(TAG, message);
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onTimeout() {
                mHasLoaded = true;
                Log.i(TAG, "开屏广告加载超时");
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                mHasLoaded = true;
                // Arrival of an ad cancels the local timeout. If the ad is null, MainActivity opens
                // at once.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    goToMainActivity();
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Clears the container so the ad's view is its only child.
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(view);
                // Click and show only log; a skip and the end of the countdown both leave for
                // MainActivity.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        Log.i(TAG, "开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                        Log.i(TAG, "开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        Log.i(TAG, "开屏广告跳过");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        Log.i(TAG, "开屏广告倒计时结束");
                        goToMainActivity();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * Starts MainActivity and finishes this activity. Several callbacks can reach this method;
     * only the first opens MainActivity.
     */
    private void goToMainActivity() {
        Log.i(TAG, "goToMainActivity");
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }


    @Override
    public void handleMsg(Message msg) {
        // Reached only through the fallback posted in loadTTSplashAd; it navigates only when no
        // SDK callback has set mHasLoaded within 2000 ms.
        if (msg.what == MSG_GO_MAIN) {
            if (!mHasLoaded) {
                Log.i(TAG, "广告已超时，跳到主页面");
                goToMainActivity();
            }
        }
    }

    private void loadFenvezoSplashAd() {
        String splashSlotId = SharedPreUtils.getInstance().getFenvezoAdSplashSlotId();
        Log.i(TAG, "loadFenvezoSplashAd()-->splashSlotId=" + splashSlotId);
        // The slot id comes from stored preferences; the ad view renders into mSplashContainer at
        // 1080x1920.
        splash = new AdView(this, AdConfig.AD_TYPE_SPLASH, splashSlotId);
        splash.setAdSize(1080, 1920);
        splash.setAdContainer(mSplashContainer);
        splash.setListener(new AdViewListener() {

            @Override
            public void onAdReady() {
                Log.d(TAG, "splash onAdReady");
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "splash onAdShow");
            }

            @Override
            public void onAdClick(String msg) {
                Log.d(TAG, "splash onAdClick: " + msg);
            }

            @Override
            public void onAdDismissed() {
                Log.d(TAG, "splash onAdDismissed");
                // Dismissal and failure both go through jump rather than straight to MainActivity,
                // so a callback that arrives while paused only sets canJump and the next onResume
                // completes the hop.
                jump();
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d(TAG, "splash onAdFailed  " + msg);
                jump();
            }

            @Override
            public void onAdShowFailed() {
                Log.d(TAG, "splash onAdShowFailed");
            }

            @Override
            public void onAdSwitch() {
                Log.d(TAG, "splash onAdSwitch");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the type 2 AdView is released here; splash stays null for the other types.
        if (mAdType == 2) {//Adroi广告
            if (splash != null) {
                splash.onDestroyAd();
            }
        }
        mSplashContainer.removeAllViews();
        // Compares identity so that a newer splash instance, created before this one is destroyed,
        // is not cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Two-call handshake: a call while canJump is false only sets it, and the next call navigates
     * and clears it. Example: resume sets canJump true and a dismissal then navigates at once; or
     * pause clears it, a dismissal while paused sets it, and the next onResume navigates.
     */
    private void jump() {
        Log.i(TAG, "jump() canJump=" + canJump);
        if (canJump) {
            goToMainActivity();
            canJump = false;
        } else {
            canJump = true;
        }
    }
}
