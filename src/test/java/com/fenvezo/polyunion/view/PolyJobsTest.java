/*
 * Drives the polyunion AdView and NativeAd through banner, native banner, interstitial, splash,
 * reward video and native jobs. PolyRecorder collects every listener call, and Hits is checked for
 * the report requests the StubServer receives. Each test starts from a fresh activity whose
 * content is a FrameLayout, after AdView.onPreload has stored the slot config, so every slot
 * resolves before its first ad. Slots prefixed fz_ take the SDK's own ads, poly_ slots take a
 * source the config picks, and suffixes such as _dead, _fallback, _gdt or _refused choose other
 * server replies. Steps that depend on time move the main looper forward with idleFor instead of
 * sleeping.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fenvezo.union.RewardVideoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.Hits;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The poly SDK's jobs as an app uses AdView and NativeAd, for a fenvezo source and for
 * a source the fetched config chooses, against the stand-in servers and ad SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyJobsTest {
    Activity activity;
    FrameLayout screen;
    /**
     * One recorder serves most views in a test, so tests clear its calls between phases and each
     * assert sees only the newest ad's calls.
     */
    final PolyRecorder recorder = new PolyRecorder();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** An app that preloads the SDK and so has the config before its first ad. */
    @Before
    public void app() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        AdView.onPreload(activity);
        // Blocks until the config written by onPreload is non-empty, so no ad below starts before
        // its slot can be resolved.
        Loads.until(() -> !PolyConfigLoader.getConfig(activity).isEmpty());
    }

    /**
     * Every banner built here reports to the shared recorder at a fixed 720x120 size and is
     * attached to the screen.
     */
    AdView banner(String slot) {
        AdView view = new AdView(activity, AdConfig.AD_TYPE_BANNER, slot);
        view.setAdSize(720, 120);
        view.setListener(recorder);
        screen.addView(view);
        return view;
    }

    @Test
    public void bannerShowsRefreshesAndFallsBack() {
        AdView fenvezo = banner("fz_banner");
        Loads.until(() -> recorder.has("show"));
        assertTrue(recorder.has("ready"));
        // Switches are counted first, so the wait below needs at least one new switch caused by
        // the refresh.
        int switches = recorder.count("switch");
        fenvezo.refreshBannerNow();
        Loads.until(() -> recorder.count("switch") > switches);

        recorder.calls.clear();
        AdView tt = banner("poly_banner");
        Loads.until(() -> recorder.has("show"));
        // The view report names both the slot and the code of the source the config picked, here
        // tt_banner.
        Loads.until(() -> Hits.contain("/view?slot=poly_banner&code=tt_banner"));
        // The first child is the shown ad, and clicking it must reach both the listener and the
        // server.
        tt.getChildAt(0).performClick();
        assertTrue(recorder.has("click"));
        Loads.until(() -> Hits.contain("/click?slot=poly_banner&code=tt_banner"));

        recorder.calls.clear();
        banner("poly_banner_fallback");
        Loads.until(() -> recorder.has("show"));
        // The first recorded call being ready means that no failed call reached the listener
        // before the fallback source answered.
        assertEquals("ready", recorder.calls.get(0));
    }

    @Test
    public void gdtBannerLoadsOnceAndDestroyedBannersStop() {
        banner("poly_banner_gdt");
        Loads.until(() -> recorder.has("show"));
        // Letting pending work finish first means that a second ready would be counted, so exactly
        // one proves a single load.
        Loads.settle();
        assertEquals(1, recorder.count("ready"));

        recorder.calls.clear();
        // Destroying the banner right after it is built must keep every later callback from
        // arriving, which is checked after settling.
        banner("poly_banner").onDestroyAd();
        Loads.settle();
        assertTrue(recorder.calls.isEmpty());

        PolyRecorder nativeRecorder = new PolyRecorder();
        AdView nativeBanner = new AdView(activity, AdConfig.AD_TYPE_NATIVEBANNER, "fz_native");
        nativeBanner.setAdSize(720, 120);
        nativeBanner.setListener(nativeRecorder);
        screen.addView(nativeBanner);
        Loads.until(() -> nativeRecorder.has("show"));
        // The loaded child is kept so that its content can still be inspected after destroy.
        ViewGroup loaded = (ViewGroup) nativeBanner.getChildAt(0);
        nativeBanner.onDestroyAd();
        assertEquals(0, loaded.getChildCount());
    }

    @Test
    public void bannerIntervalTakesZeroOrThirtyToOneHundredTwenty() {
        AdView rejected = new AdView(activity, AdConfig.AD_TYPE_BANNER, "fz_banner");
        rejected.setAdSize(720, 120);
        // An interval of 20 lies outside the accepted range, and the steps below show the banner
        // then refreshes every 30 seconds: one show after 21 seconds, a second after 10 more (31
        // in all).
        rejected.setBannerInterval(20);
        rejected.setListener(recorder);
        Loads.until(() -> recorder.has("show"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Loads.settle();
        assertEquals(1, recorder.count("show"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Loads.until(() -> recorder.count("show") == 2);

        PolyRecorder still = new PolyRecorder();
        AdView off = new AdView(activity, AdConfig.AD_TYPE_BANNER, "fz_banner");
        off.setAdSize(720, 120);
        // An interval of 0 turns refresh off, so 31 seconds bring no second show.
        off.setBannerInterval(0);
        off.setListener(still);
        Loads.until(() -> still.has("show"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Loads.settle();
        assertEquals(1, still.count("show"));
    }

    @Test
    public void refreshAfterEverySourceFailedTriesThemAgain() {
        AdView dead = banner("poly_banner_dead");
        Loads.until(() -> recorder.has("failed"));
        // The message must match exactly, including the double space before the code.
        assertEquals("failed:request ad failed,error_code:  40004", recorder.calls.get(0));
        // Once every source has failed, a refresh starts a whole new round, which here fails a
        // second time.
        dead.refreshBannerNow();
        Loads.until(() -> recorder.count("failed") == 2);
    }

    @Test
    public void interstitialShowsNativeAndPopup() {
        AdView fenvezo = new AdView(activity, AdConfig.AD_TYPE_NATIVEINTERSTIAL, "fz_interstitial");
        fenvezo.setAdSize(600, 400);
        fenvezo.setListener(recorder);
        // For the native interstitial type this call opens a full dialog, which reports dismissed
        // when it closes.
        fenvezo.showInterstialAd();
        Loads.until(() -> recorder.has("show"));
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        full.dismiss();
        Loads.until(() -> recorder.has("dismissed"));

        recorder.calls.clear();
        AdView baidu = new AdView(activity, AdConfig.AD_TYPE_INTERSTITIAL, "poly_interstitial");
        baidu.setAdSize(600, 400);
        baidu.setListener(recorder);
        // The popup path opens a second, separate dialog and reports its view with the bd_inter
        // code.
        baidu.showInterstialAdByPopup();
        Loads.until(() -> recorder.has("show"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != full && popup.isShowing());
        Loads.until(() -> Hits.contain("/view?slot=poly_interstitial&code=bd_inter"));
    }

    @Test
    public void splashShowsInItsContainerThenDismisses() {
        // A slot served directly and a slot chosen by the config must both fill the container and
        // then end by themselves.
        for (String slot : new String[]{"fz_splash", "poly_splash"}) {
            recorder.calls.clear();
            RelativeLayout container = new RelativeLayout(activity);
            screen.addView(container);
            AdView splash = new AdView(activity, AdConfig.AD_TYPE_SPLASH, slot);
            splash.setAdContainer(container);
            splash.setAdSize(1080, 1920);
            splash.setListener(recorder);
            Loads.until(() -> recorder.has("show"));
            assertTrue(container.getChildCount() > 0);
            // Six seconds of looper time is enough for either splash to reach dismissed.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(slot, recorder.has("dismissed"));
        }
    }

    @Test
    public void splashEarlyErrors() {
        AdView noContainer = new AdView(activity, AdConfig.AD_TYPE_FASTSPLASH, "fz_splash");
        noContainer.setAdSize(1080, 1920);
        noContainer.setListener(recorder);
        // There is no wait here, so these checks run when setListener is called: a missing
        // container gives failed and then dismissed.
        assertEquals("[failed:please invoke setAdContainer() before start Splash ad, dismissed]", recorder.calls.toString());

        recorder.calls.clear();
        AdView noSize = new AdView(activity, AdConfig.AD_TYPE_SPLASH, "fz_splash");
        noSize.setAdContainer(new RelativeLayout(activity));
        noSize.setListener(recorder);
        // A missing size reports only the failure, with no dismissed after it.
        assertEquals("[failed:必须调用setAdSize设置广告请求尺寸]", recorder.calls.toString());

        recorder.calls.clear();
        // Taking the app id out of the manifest meta-data makes the next splash fail at once with
        // the null app id message.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove(com.fenvezo.polyunion.view.AdConfig.APPID_MANIFEST);
        AdView noAppId = new AdView(activity, AdConfig.AD_TYPE_SPLASH, "fz_splash");
        noAppId.setAdContainer(new RelativeLayout(activity));
        noAppId.setAdSize(1080, 1920);
        noAppId.setListener(recorder);
        assertEquals("[failed:AppId is null!]", recorder.calls.toString());
    }

    @Test
    public void rewardVideoPlaysAndRewards() {
        AdView fenvezo = new AdView(activity, AdConfig.AD_TYPE_REWARDVIDEO, "fz_video");
        fenvezo.setAdSize(1080, 1920);
        fenvezo.setRewardVideoListener(recorder);
        Loads.until(() -> recorder.has("ready"));
        assertTrue(fenvezo.isRewardVideoOk());
        fenvezo.showRewardVideoAd();
        // showRewardVideoAd starts RewardVideoActivity, and building that activity from the
        // captured intent brings up the player.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RewardVideoActivity player = Robolectric.buildActivity(RewardVideoActivity.class, started).setup().get();
        // In the player layout, child 0 is the VideoView and child 2 is the close control.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Completion is fired directly, so the test does not wait for playback.
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        root.getChildAt(2).performClick();
        // For the fz_ slot, complete comes before reward, and the whole order is checked.
        assertEquals("[ready, show, complete, reward, close]", recorder.calls.toString());

        recorder.calls.clear();
        AdView gdt = new AdView(activity, AdConfig.AD_TYPE_REWARDVIDEO, "poly_video");
        gdt.setAdSize(1080, 1920);
        gdt.setRewardVideoListener(recorder);
        Loads.until(() -> recorder.has("ready"));
        assertTrue(gdt.isRewardVideoOk());
        gdt.showRewardVideoAd();
        Loads.until(() -> recorder.has("close"));
        // For the source the config chose, reward comes before complete, and afterwards the video
        // is no longer ready.
        assertEquals("[ready, show, reward, complete, close]", recorder.calls.toString());
        assertFalse(gdt.isRewardVideoOk());
    }

    @Test
    public void nativeAdsCarryTheAdAndReportShowOnceAndClicks() {
        NativeAd fenvezo = new NativeAd(activity, "fz_native");
        fenvezo.setAdSize(640, 320);
        fenvezo.setListener(recorder);
        // ads stays null until the native ready callback hands over its list.
        Loads.until(() -> recorder.ads != null);
        NativeAdsResponse ad = recorder.ads.get(0);
        assertEquals("夏日阅读季", ad.getmTitle());
        assertEquals("https://ads.example/img/fz_native-1.png", ad.getmImageUrl());
        FrameLayout card = new FrameLayout(activity);
        screen.addView(card);
        // Reports are counted before registering, so the asserts measure only what this card adds.
        int impressions = Hits.count("/imp?ad=fz_native-1");
        int clicks = Hits.count("/click?ad=fz_native-1");
        ad.registerNativeClickableView(card);
        // Registering the same view twice must still send one impression.
        ad.registerNativeClickableView(card);
        card.performClick();
        Loads.until(() -> Hits.count("/click?ad=fz_native-1") > clicks && Hits.count("/imp?ad=fz_native-1") > impressions);
        Loads.settle();
        // Exactly one more impression after two registrations and a click.
        assertEquals(impressions + 1, Hits.count("/imp?ad=fz_native-1"));

        recorder.ads = null;
        NativeAd other = new NativeAd(activity, "poly_native");
        other.setAdSize(640, 320);
        other.setListener(recorder);
        Loads.until(() -> recorder.ads != null);
        NativeAdsResponse otherAd = recorder.ads.get(0);
        // The chosen source decides which code appears in the title and in both report urls.
        String code = otherAd.getSDKSource() == AdConfig.SDK_SOURCE_BAIDU ? "bd_native" : "tt_native";
        assertTrue(otherAd.getmTitle().contains(code));
        FrameLayout otherCard = new FrameLayout(activity);
        screen.addView(otherCard);
        otherAd.registerNativeClickableView(otherCard);
        otherCard.performClick();
        Loads.until(() -> Hits.contain("/view?slot=poly_native&code=" + code)
                && Hits.contain("/click?slot=poly_native&code=" + code));

        PolyRecorder left = new PolyRecorder();
        NativeAd destroyed = new NativeAd(activity, "poly_native");
        destroyed.setAdSize(640, 320);
        destroyed.setListener(left);
        // Destroying before any reply arrives must leave this listener without a single call.
        destroyed.onDestroy();
        Loads.settle();
        assertTrue(left.calls.isEmpty());
    }

    @Test
    public void configIsFetchedOnceADayAndTheSdkCheckDecides() {
        // The @Before already pulled the config today, so no second pull is allowed.
        assertFalse(AdUtil.canPullConfig(activity));
        recorder.calls.clear();
        banner("poly_refused");
        Loads.until(() -> recorder.has("failed"));
        // After the SDK check refuses, the ADREQ report carries the slot, the source code,
        // ret=false and the app id.
        Loads.until(() -> Hits.contain("/ADREQ?slot=poly_refused&code=tt_refused&ret=false&app_id=poly_app_1"));
        assertTrue(Hits.contain("errorcode=7"));
    }
}
