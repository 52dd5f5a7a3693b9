/*
 * Checks three behaviours of the union ad SDK against the server started once for the class: how
 * NativeAds fills its list getters from single fields, how long a loaded reward video stays
 * usable, and how a banner whose requests keep failing backs off. Each test builds a Robolectric
 * Activity, creates the ad object with a slot id and waits with Loads.until for a listener
 * callback. The two timing tests then move the main looper's clock with idleFor, so scheduled
 * expiry and retry tasks run without real waiting.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the union SDK's jobs rest on: NativeAds fallbacks, reward video expiry, banner retries.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionRulesTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before every test here, so each SDK request gets an answer; the banner test
        // relies on the slot id fz_unknown failing.
        StubServer.start();
    }

    @Test
    public void nativeAdsFallBackToTheSingleFields() throws Exception {
        // A mutable holder the anonymous listener can set and the wait condition can read.
        final AtomicBoolean ready = new AtomicBoolean();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAds ads = new NativeAds(activity, "fz_native2");
        ads.setListener(new NativeAdsListener() {
            public void onAdFailed(String reason) {
            }

            public void onAdReady(JSONObject data) {
                ready.set(true);
            }
        });
        // onAdFailed is empty, so a failed load shows up only as the 15 s timeout in Loads.until.
        Loads.until(ready::get);
        // a title missing from "titles" is appended; empty arrays become the single field
        assertEquals("[\"好书推荐，限时\",\"好书推荐\"]", ads.getTitles().toString());
        assertEquals(1, ads.getDescs().length());
        assertEquals(ads.getDesc1(), ads.getDescs().getString(0));
        assertEquals(ads.getLogoUrl(), ads.getLogoUrls().getString(0));
        assertEquals(ads.getImgUrl(), ads.getExtraImgs().getString(0));
        // The fz_native2 answer is expected to give a width of 0 and a height of 320.
        assertEquals(0, ads.getWidth());
        assertEquals(320, ads.getHeight());
    }

    @Test
    @Config(instrumentedPackages = "com.fenvezo.union.core")
    public void aRewardVideoOfSourceOneExpiresAfterSixMinutes() {
        Recorder recorder = new Recorder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView video = new AdView(activity, AdSize.VideoAd, "fz_video");
        video.setRewardVideoListener(recorder);
        Loads.until(() -> recorder.has("ready"));
        assertTrue(video.isVideoAdOk());
        // Five minutes after the ready callback the video must still be usable; one more minute
        // makes six, and it must not be, so expiry falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(video.isVideoAdOk());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(video.isVideoAdOk());
    }

    @Test
    public void aBannerPausesTwoMinutesAfterThreeFailedRequests() {
        Recorder recorder = new Recorder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity, AdSize.Banner, "fz_unknown");
        banner.setListener(recorder);
        // The first three requests fail without any clock advance beyond what Loads.until runs in
        // real time.
        Loads.until(() -> recorder.count("failed") == 3);
        // 90 s of looper time with no fourth failure shows the banner is paused rather than
        // retrying at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(3, recorder.count("failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // By 150 s a fourth request has run and failed, so the pause ends between 90 s and 150 s,
        // which fits two minutes.
        Loads.until(() -> recorder.count("failed") == 4);
    }
}
