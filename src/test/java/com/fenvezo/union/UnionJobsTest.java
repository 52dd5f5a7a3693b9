/*
 * Exercises the union SDK's NativeAds and AdView for each AdSize against the StubServer. A single
 * Recorder serves as both listeners, and Hits is checked for impression, click and close reports.
 * Each test gets a fresh activity with a FrameLayout as its content and canClose reset to false.
 * Slot names choose the server's reply, including an empty reply, a broken image and an unknown
 * slot.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testsupport.Hits;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The union SDK's jobs against the stand-in ad server: NativeAds, and AdView for each AdSize.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionJobsTest {
    private Activity activity;
    private FrameLayout container;
    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void activity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // canClose is static, so resetting it here stops the one test that turns it on from
        // carrying it into the others.
        AdView.canClose = false;
    }

    /**
     * Each view is added to the container in a 720x360 frame, with the recorder set as both its
     * listeners.
     */
    private AdView adView(AdSize size, String slot) {
        AdView view = new AdView(activity, size, slot);
        view.setListener(recorder);
        view.setRewardVideoListener(recorder);
        container.addView(view, new FrameLayout.LayoutParams(720, 360));
        return view;
    }

    @Test
    public void nativeAdsLoadsTheSlotsAdAndReportsImpressionAndClick() {
        final AtomicReference<String> result = new AtomicReference<>();
        NativeAdsListener listener = new NativeAdsListener() {
            public void onAdFailed(String reason) {
                result.set("failed:" + reason);
            }

            public void onAdReady(JSONObject data) {
                result.set("ready");
            }
        };
        NativeAds ads = new NativeAds(activity, "fz_native");
        ads.setListener(listener);
        Loads.until(() -> result.get() != null);
        assertEquals("ready", result.get());
        // These getters return the fields of the fz_native-1 ad from the reply.
        assertEquals("fz_native-1", ads.getId());
        assertEquals("夏日阅读季", ads.getTitle());
        assertEquals("https://ads.example/img/fz_native-1.png", ads.getImgUrl());
        assertEquals(640, ads.getWidth());
        assertEquals(320, ads.getHeight());
        View view = new View(activity);
        ads.setAdImpression(view);
        // setAdClick returns the landing url, and the impression and click reports then arrive at
        // the server.
        assertEquals("https://ads.example/landing/fz_native-1", ads.setAdClick(view));
        Loads.until(() -> Hits.contain("/imp?ad=fz_native-1") && Hits.contain("/click?ad=fz_native-1"));

        ads.onDestroyAd();
        // After onDestroyAd the ad is gone, so a click returns an empty url.
        assertEquals("", ads.setAdClick(view));

        NativeAds empty = new NativeAds(activity, "fz_empty");
        empty.setListener(listener);
        result.set(null);
        Loads.until(() -> result.get() != null);
        // A slot whose reply holds no ad fails with this exact message.
        assertEquals("failed:no ad returned!!", result.get());
    }

    @Test
    public void bannerShowsItsSnippetAndCloses() {
        // Only this test turns the close control on, and it becomes the banner's last child.
        AdView.canClose = true;
        AdView banner = adView(AdSize.Banner, "fz_banner");
        Loads.until(() -> recorder.has("show"));
        assertTrue(recorder.has("ready") && recorder.has("switch"));
        android.webkit.WebView web = (android.webkit.WebView) banner.getChildAt(0);
        // The WebView's last load names the first ad's image, and a refresh must move it on to the
        // second.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("fz_banner-1.png"));
        banner.refreshBannerNow();
        Loads.until(() -> shadowOf(web).getLastLoadedUrl().contains("fz_banner-2.png"));
        // Clicking the close control dismisses the banner and takes it out of its parent.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertTrue(recorder.has("dismissed"));
        assertNull(banner.getParent());
    }

    @Test
    public void nativeBannerShowsTheAdImage() {
        AdView banner = adView(AdSize.NativeBanner, "fz_native");
        Loads.until(() -> recorder.has("show"));
        assertTrue(recorder.has("ready"));
        banner.getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:https://ads.example/landing/fz_native-1"));
        Loads.until(() -> Hits.contain("/imp?ad=fz_native-1"));

        // An image that cannot be fetched fails, and the banner then asks again.
        recorder.calls.clear();
        adView(AdSize.NativeBanner, "fz_native_broken");
        // Two or more failures show that the broken image failed and that the banner then asked
        // again.
        Loads.until(() -> recorder.count("failed") >= 2);
    }

    @Test
    public void interstitialShowsWhenAskedAndIsDismissed() {
        AdView interstitial = adView(AdSize.NativeInterstial, "fz_interstitial");
        Loads.until(() -> recorder.has("ready"));
        interstitial.showNativeInterstialAd(108);
        // The dialog and the show call are checked right away, so showing happens inside
        // showNativeInterstialAd.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(recorder.has("show"));
        // Child 0 of the dialog content is the ad and child 1 is the close control.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("click:https://ads.example/landing/fz_interstitial-1"));
        content.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Loads.until(() -> recorder.has("dismissed"));
    }

    @Test
    public void splashShowsThenDismisses() {
        adView(AdSize.SplashAd, "fz_splash");
        Loads.until(() -> recorder.has("show"));
        assertFalse(recorder.has("dismissed"));
        // Moving the looper forward by exactly SPLASH_MILLIS is enough to end the splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AdView.SPLASH_MILLIS));
        assertTrue(recorder.has("dismissed"));
    }

    @Test
    public void rewardVideoLoadsPlaysAndReportsCompletionAndClose() {
        AdView video = new AdView(activity, AdSize.VideoAd, "fz_video");
        video.setRewardVideoListener(recorder);
        // Waiting for either outcome lets a failure show up in the assert message below.
        Loads.until(() -> recorder.has("ready") || recorder.has("failed"));
        assertTrue(recorder.calls.toString(), video.isVideoAdOk());
        video.showVideoAd();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), started.getComponent().getClassName());
        RewardVideoActivity player = Robolectric.buildActivity(RewardVideoActivity.class, started).setup().get();
        assertTrue(recorder.calls.toString(), recorder.has("show"));
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Firing completion records completed; the close control at child 2 then records dismiss
        // without skip and sends the close report.
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(recorder.has("completed"));
        root.getChildAt(2).performClick();
        assertTrue(recorder.has("dismiss"));
        assertFalse(recorder.has("skip"));
        Loads.until(() -> Hits.contain("/close?ad=fz_video-1"));
    }

    @Test
    public void aSlotTheServerDoesNotKnowFails() {
        adView(AdSize.Banner, "fz_unknown");
        Loads.until(() -> recorder.has("failed"));
        // For an unknown slot the server's error code comes back in the failure message.
        assertEquals("failed:request ad failed,error_code:  40004", recorder.calls.get(0));
    }
}
