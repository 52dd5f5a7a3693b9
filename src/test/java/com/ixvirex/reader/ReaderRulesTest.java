/*
 * Checks two list rules of FenvezoAd, with the slot id chosen through shared preferences: a loaded
 * ad takes out the list's first entry and is added at the end, so the size stays the same, while a
 * failed load leaves the list untouched. Both tests reuse ReaderJobsTest.set and the server
 * started once for the class.
 */
package com.ixvirex.reader;

import android.app.Activity;
import android.widget.TextView;

import com.ixvirex.reader.ad.AdItem;
import com.ixvirex.reader.ad.FenvezoAd;
import com.ixvirex.reader.utils.SharedPreUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The rules the ad helpers rest on: the creative button's label by interaction type, and a new
 * ad replacing the list's first entry while a failure leaves the list alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void aDownloadAdIsLabelledAndReplacesTheFirstEntry() {
        // fz_native2 is expected to answer with a download ad, whose creative button gets the
        // download label checked below.
        ReaderJobsTest.set(SharedPreUtils.KEY_FENVEZO_AD_SLOT_ID, "fz_native2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdItem first = new AdItem(null, null);
        AdItem second = new AdItem(null, null);
        List<AdItem> list = new ArrayList<>(Arrays.asList(first, second));
        new FenvezoAd(activity).getAd(list);
        Loads.until(() -> list.get(0) != first);
        // With [first, second] the result is [second, new ad]: first is removed and the new ad
        // appended, keeping size 2.
        assertEquals(2, list.size());
        assertSame(second, list.get(0));
        assertEquals("点击下载", ((TextView) list.get(1).adView.findViewById(R.id.btn_native_creative)).getText().toString());
    }

    @Test
    public void aFailedLoadLeavesTheListAlone() {
        ReaderJobsTest.set(SharedPreUtils.KEY_FENVEZO_AD_SLOT_ID, "fz_unknown");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdItem first = new AdItem(null, null);
        List<AdItem> list = new ArrayList<>(Arrays.asList(first));
        new FenvezoAd(activity).getLastAd(list);
        // A failure changes nothing to poll for, so settle waits until the looper has gone quiet
        // instead.
        Loads.settle();
        assertEquals(Arrays.asList(first), list);
    }
}
