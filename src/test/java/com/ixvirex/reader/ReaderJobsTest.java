/*
 * Drives the reader app's ad flows under Robolectric on a 360x640 dp screen: the splash for the
 * two ad types kept in shared preferences, the FenvezoAd and TTAd helpers that fill chapter,
 * last-page and bottom lists and run reward videos, and the RCTAdView manager that puts an ad into
 * a React view and reports events. Tests write preferences with set before launching, wait for ad
 * views to appear with Loads.until, then move the main looper's clock with idle and check with
 * opened which Activity was asked to start.
 */
package com.ixvirex.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fenvezo.union.RewardVideoActivity;
import com.ixvirex.reader.adview.RCTAdView;
import com.ixvirex.reader.ad.AdItem;
import com.ixvirex.reader.ad.FenvezoAd;
import com.ixvirex.reader.ad.TTAd;
import com.ixvirex.reader.ui.activity.SplashActivity;
import com.ixvirex.reader.utils.SharedPreUtils;

import examples.RCTAdViewExample;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader app's jobs: the splash for both ad types, FenvezoAd, TTAd and RCTAdView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Writes one preference the code under test reads at launch. Integer values go in with putInt
     * and anything else is cast to String, so another type throws ClassCastException; commit
     * writes synchronously, so the value is in place before the next Activity is built.
     */
    static void set(String key, Object value) {
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreUtils.SHARED_NAME, 0).edit();
        if (value instanceof Integer) {
            prefs.putInt(key, (Integer) value);
        } else {
            prefs.putString(key, (String) value);
        }
        prefs.commit();
    }

    /**
     * Peeks without removing the Intent, so repeated calls see the same one; false when nothing
     * has been started.
     */
    static boolean opened(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due within that span.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void fenvezoSplashOpensMainWhenDismissedAndIgnoresBack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // More than one child in the container is the sign the ad view was added.
        Loads.until(() -> container.getChildCount() > 1);
        // Back while the ad shows must neither finish the splash nor start MainActivity.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertFalse(opened(splash, MainActivity.class));
        // 5 s of looper time lets the ad reach its dismissal, after which MainActivity starts and
        // the splash finishes.
        idle(5000);
        assertTrue(opened(splash, MainActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDismissalWhilePausedOpensMainOnTheNextResume() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.splash_container);
        Loads.until(() -> container.getChildCount() > 1);
        controller.pause();
        // The dismissal falls while paused, so nothing may start until resume.
        idle(5000);
        assertFalse(opened(controller.get(), MainActivity.class));
        controller.resume();
        assertTrue(opened(controller.get(), MainActivity.class));

        // Clearing is needed because opened only peeks: the first half's pending start would
        // otherwise satisfy the second half's check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<SplashActivity> stopped = Robolectric.buildActivity(SplashActivity.class).setup();
        ViewGroup stoppedContainer = stopped.get().findViewById(R.id.splash_container);
        Loads.until(() -> stoppedContainer.getChildCount() > 1);
        // Same case with the Activity stopped as well, resumed through restart.
        stopped.pause().stop();
        idle(5000);
        stopped.restart().resume();
        assertTrue(opened(stopped.get(), MainActivity.class));
        // Consumes the one start and then expects no second, so restart plus resume opens
        // MainActivity exactly once.
        shadowOf(stopped.get()).getNextStartedActivity();
        assertNull(shadowOf(stopped.get()).getNextStartedActivity());
    }

    @Test
    public void anUnknownAdTypeOpensMainAtOnce() {
        set(SharedPreUtils.KEY_AD_TYPE, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(opened(splash, MainActivity.class));
    }

    @Test
    public void ttSplashOpensMainOnTimeOverOrSkip() {
        set(SharedPreUtils.KEY_AD_TYPE, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // For this ad type one child in the container already means the ad view is in.
        Loads.until(() -> container.getChildCount() > 0);
        // At 2.5 s MainActivity must not yet be open and by 3.5 s it must be, so the time-over
        // falls between the two.
        idle(2500);
        assertFalse(opened(splash, MainActivity.class));
        idle(1000);
        assertTrue(opened(splash, MainActivity.class));

        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup skippedContainer = skipped.findViewById(R.id.splash_container);
        Loads.until(() -> skippedContainer.getChildCount() > 0);
        ((ViewGroup) skippedContainer.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(opened(skipped, MainActivity.class));
    }

    @Test
    public void fenvezoAdFillsTheListsAndVerifiesTheReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenvezoAd ads = new FenvezoAd(activity);
        List<AdItem> chapter = new ArrayList<>();
        List<AdItem> last = new ArrayList<>();
        List<AdItem> bottom = new ArrayList<>();
        ads.getAd(chapter);
        ads.getLastAd(last);
        // The bottom ad is asked for with null as its second argument.
        ads.getBottomAd(bottom, null);
        // Each list must receive exactly one AdItem; the two assertions below check the texts
        // bound into its adView.
        Loads.until(() -> chapter.size() == 1 && last.size() == 1 && bottom.size() == 1);
        assertEquals("夏日阅读季", ((TextView) chapter.get(0).adView.findViewById(R.id.tv_native_ad_title)).getText().toString());
        assertEquals("查看详情", ((TextView) bottom.get(0).adView.findViewById(R.id.btn_native_creative)).getText().toString());

        AtomicInteger verified = new AtomicInteger();
        // The callback counts how often the reward is verified.
        ads.preloadRewardAd(verified::incrementAndGet);
        Loads.until(ads::isRewardVideoOk);
        ads.showRewardAd();
        // Consumes the Intent that showRewardAd started and uses it to build the player Activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RewardVideoActivity player = Robolectric.buildActivity(RewardVideoActivity.class, started).setup().get();
        // The player's layout root is the first child of the content view, and the VideoView is
        // its first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Firing the completion listener directly stands for the video ending, which must verify
        // the reward exactly once.
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertEquals(1, verified.get());
    }

    @Test
    public void ttAdFillsTheListsAndVerifiesTheRewardOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TTAd ads = new TTAd(activity);
        List<View> chapter = new ArrayList<>();
        List<View> last = new ArrayList<>();
        List<View> bottom = new ArrayList<>();
        ads.getAd(chapter);
        ads.getLastAd(last);
        ads.getBottomAd(bottom, null);
        Loads.until(() -> chapter.size() == 1 && last.size() == 1 && bottom.size() == 1);
        assertTrue(((TextView) chapter.get(0).findViewById(R.id.tv_native_ad_title)).getText().toString().startsWith("TT ad"));
        assertEquals("点击下载", ((TextView) chapter.get(0).findViewById(R.id.btn_native_creative)).getText().toString());

        AtomicInteger verified = new AtomicInteger();
        ads.preloadRewardAd(verified::incrementAndGet);
        // settle is used because there is nothing to poll for until the reward ad has loaded.
        Loads.settle();
        ads.showRewardAd();
        // Two shows after one preload must still give only one verification.
        ads.showRewardAd();
        Loads.settle();
        assertEquals(1, verified.get());
    }

    @Test
    public void rctAdViewPutsTheAdInItsContainerAndSendsTheEvents() {
        RCTAdViewExample host = Robolectric.buildActivity(RCTAdViewExample.class).setup().get();
        // The host's first event must be adDidLoad, with the ad placed as the container's only
        // child.
        Loads.until(() -> !host.events.isEmpty());
        assertEquals("[adDidLoad]", host.events.toString());
        FrameLayout container = host.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        // The example host is expected to be the one MainActivity.instance points at.
        assertSame(host, MainActivity.instance);

        // Two views of one manager, made before either ad arrives, each get their own.
        RCTAdView manager = new RCTAdView();
        View first = manager.createView((ThemedReactContext) container.getContext(), new JSResponderHandler());
        View second = manager.createView((ThemedReactContext) container.getContext(), new JSResponderHandler());
        // Three events are the host's load plus one per new view, each of which must get its own
        // ad child.
        Loads.until(() -> host.events.size() == 3);
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.ad_container)).getChildCount());

        set(SharedPreUtils.KEY_FENVEZO_AD_SLOT_ID, "fz_unknown");
        RCTAdViewExample failing = Robolectric.buildActivity(RCTAdViewExample.class).setup().get();
        Loads.until(() -> !failing.events.isEmpty());
        assertEquals("[adLoadFailed]", failing.events.toString());

        set(SharedPreUtils.KEY_AD_TYPE, 1);
        RCTAdViewExample tt = Robolectric.buildActivity(RCTAdViewExample.class).setup().get();
        Loads.until(() -> !tt.events.isEmpty());
        assertEquals("[adDidLoad]", tt.events.toString());
    }
}
