/*
 * Checks AdUtil's rules directly, without any views. It covers weighted source choice from a
 * config written straight into shared preferences, the once-a-day pull limits, the three answers
 * of the SDK check and the id placeholders in report urls. Tests write the stored config and pull
 * flags through prefs(), so each one sets up the state it then reads. The SDK check's requests go
 * to the StubServer started once for the class.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the poly jobs rest on: weighted source choice, the daily config pull rules, the sdk
 * check's answers and the id placeholders of report urls.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * This preferences file holds both the stored config and the pull bookkeeping read by AdUtil.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
    }

    /**
     * Stores one slot, "s" of type 1, with two sources on channels 32 and 57; each weight goes
     * into the "devide" field.
     */
    private void config(float baidu, float toutiao) {
        // The channel number also fills the code, so the two sources get the codes c32 and c57.
        String source = "{\"channel\":\"%d\",\"devide\":\"%s\",\"appid\":\"a\",\"id\":\"c%d\"}";
        prefs().edit().putString("fenvezo_poly_config_new", "{\"result\":{\"Slots\":[{\"type\":\"1\",\"adroiid\":\"s\",\"config\":["
                + String.format(source, 32, baidu, 32) + "," + String.format(source, 57, toutiao, 57) + "]}]}}").commit();
    }

    @Test
    public void chooseAdSlotPicksByWeightAndSkipsTriedSources() {
        // With weights 0.25 and 0.75, 2000 draws should give the first source about 500 picks, and
        // the test accepts anything from 400 to 600.
        config(0.25f, 0.75f);
        int baidu = 0;
        for (int i = 0; i < 2000; i++) {
            com.fenvezo.polyunion.report.AdConfig source = AdUtil.chooseAdSlot(context, "s", AdConfig.AD_TYPE_BANNER, new ArrayList<Integer>());
            if (source.getSdkSource() == AdConfig.SDK_SOURCE_BAIDU) {
                baidu++;
            }
        }
        assertTrue(String.valueOf(baidu), baidu > 400 && baidu < 600);
        // A source already in the tried list is skipped, so only the second one is left.
        assertEquals("toutiao", AdUtil.chooseAdSlot(context, "s", AdConfig.AD_TYPE_BANNER,
                new ArrayList<>(Arrays.asList(AdConfig.SDK_SOURCE_BAIDU))).getSdkName());
        // Once both sources have been tried there is nothing left to choose, and the result is
        // null.
        assertNull(AdUtil.chooseAdSlot(context, "s", AdConfig.AD_TYPE_BANNER,
                new ArrayList<>(Arrays.asList(AdConfig.SDK_SOURCE_BAIDU, AdConfig.SDK_SOURCE_TOUTIAO))));
        // a slot of another type, or another id, has no source
        assertNull(AdUtil.chooseAdSlot(context, "s", AdConfig.AD_TYPE_SPLASH, new ArrayList<Integer>()));
        assertNull(AdUtil.chooseAdSlot(context, "t", AdConfig.AD_TYPE_BANNER, new ArrayList<Integer>()));
    }

    @Test
    public void configPullsStopAfterThreeFailuresOrOneSuccessUntilTheNextDay() {
        // Fresh preferences allow a pull.
        assertTrue(AdUtil.canPullConfig(context));
        for (int i = 0; i < 3; i++) {
            // Three failed pulls use up the day's attempts.
            AdUtil.recordPull(context, false);
        }
        assertFalse(AdUtil.canPullConfig(context));
        // Moving the last pull time 25 hours back starts a new day, and pulls are allowed again.
        prefs().edit().putLong("polyconfigpulltime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertTrue(AdUtil.canPullConfig(context));

        AdUtil.recordPull(context, true);
        // With the success flag set, no further pull is allowed that day.
        prefs().edit().putBoolean("polyconfigissuccess", true).commit();
        assertFalse(AdUtil.canPullConfig(context));
    }

    @Test
    public void theSdkCheckAnswersSuccessFailureOrNoNetwork() {
        AtomicReference<String> answer = new AtomicReference<>();
        AdView.LoadCallback callback = new AdView.LoadCallback() {
            public void onSuccess(int code) {
                answer.set("success " + code);
            }

            public void onFailure(int code) {
                answer.set("failure " + code);
            }

            public void onNetworkFailed() {
                answer.set("network");
            }
        };
        // The server's answer depends on the source code: tt_ok succeeds and tt_refused fails,
        // both with code 7.
        AdUtil.requestSdkAd(context, "poly_app_1", "s", new com.fenvezo.polyunion.report.AdConfig("a", "tt_ok", "s", 1, 57, "toutiao", "", "", ""), callback);
        Loads.until(() -> answer.get() != null);
        assertEquals("success 7", answer.get());
        answer.set(null);
        AdUtil.requestSdkAd(context, "poly_app_1", "s", new com.fenvezo.polyunion.report.AdConfig("a", "tt_refused", "s", 1, 57, "toutiao", "", "", ""), callback);
        Loads.until(() -> answer.get() != null);
        assertEquals("failure 7", answer.get());
        answer.set(null);
        // With no active network, the callback answers at once without a request, so the assert
        // needs no wait.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdUtil.requestSdkAd(context, "poly_app_1", "s", new com.fenvezo.polyunion.report.AdConfig("a", "tt_ok", "s", 1, 57, "toutiao", "", "", ""), callback);
        assertEquals("network", answer.get());
    }

    @Test
    public void idPlaceholdersTakeTheCheckedIds() {
        AdUtil.checkJson = "";
        // With no check result stored, the placeholder stays as it is.
        assertEquals("u?a=androidid_sub", AdUtil.replaceIdPlaceholders("u?a=androidid_sub"));
        AdUtil.checkJson = "{\"ids\":[{\"type\":1,\"id\":\"I\"},{\"type\":3,\"id\":\"A\"},{\"type\":3,\"id\":\"B\"}]}";
        // Type 1 fills imei_sub and type 3 fills androidid_sub. Of the two type 3 entries the
        // later one, B, wins, and placeholders with no entry are left empty.
        assertEquals("u?i=I&m=&a=B&c=", AdUtil.replaceIdPlaceholders("u?i=imei_sub&m=mac_sub&a=androidid_sub&c=chipid_sub"));
    }
}
