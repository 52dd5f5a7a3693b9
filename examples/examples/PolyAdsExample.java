/*
 * Example (examples/, see README): the poly ad SDK used as an app developer would, in one
 * Activity: a banner, a popup interstitial and a native ad list, from the sources the fetched
 * config chooses. Start it with: mvn -q -Pstart test -Dactivity=examples.PolyAdsExample
 */
package examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.AdView;
import com.fenvezo.polyunion.view.NativeAd;
import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

/**
 * One Activity shows three ad kinds: a 200-pixel-tall banner slot above an event log and a list
 * that native ads fill, with the ads created one second after onCreate by loadAds.
 */
public class PolyAdsExample extends Activity {
    /**
     * Created on the main thread, so the delayed loadAds runs there too; onDestroy clears its
     * queue.
     */
    private final Handler handler = new Handler();
    private TextView events;
    private FrameLayout bannerContainer;
    /**
     * Backs the ListView; native responses are appended to it as they arrive.
     */
    private ArrayAdapter<NativeAdsResponse> nativeAds;
    /**
     * banner, interstitial and nativeAd all stay null until loadAds runs.
     */
    private AdView banner;
    private AdView interstitial;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the config the ads below choose their sources from.
        AdView.onPreload(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        layout.addView(bannerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        events = new TextView(this);
        layout.addView(events);
        // Rows use the platform two-line layout; super.getView fills text1 with the item's
        // toString, which the next line overwrites with the title.
        nativeAds = new ArrayAdapter<NativeAdsResponse>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);
                NativeAdsResponse ad = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(ad.getmTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(ad.getmDesc());
                // Runs on every bind, recycled rows included, so the ad is handed the row that
                // currently shows it.
                ad.registerNativeClickableView(row);
                return row;
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(nativeAds);
        layout.addView(list);
        setContentView(layout);
        // Ads are created 1000 ms after onPreload was started; if the Activity is destroyed first,
        // onDestroy removes this runnable and nothing is created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        }, 1000);
    }

    /**
     * Builds a listener that writes each ad event to the log prefixed by name, e.g. "banner
     * failed: " plus the message; onAdSwitch is not logged and onAdClick drops its message.
     */
    private AdViewListener log(final String name) {
        return new AdViewListener() {
            public void onAdReady() {
                event(name + " ready");
            }

            public void onAdFailed(String msg) {
                event(name + " failed: " + msg);
            }

            public void onAdDismissed() {
                event(name + " dismissed");
            }

            public void onAdClick(String msg) {
                event(name + " click");
            }

            public void onAdShow() {
                event(name + " show");
            }

            public void onAdSwitch() {
            }

            public void onAdShowFailed() {
                event(name + " show failed");
            }
        };
    }

    /**
     * Appends one line per event to the on-screen log.
     */
    private void event(String text) {
        events.append(text + "\n");
    }

    private void loadAds() {
        // The banner is sized 720 x 200 and placed in the container reserved for it in onCreate.
        banner = new AdView(this, AdConfig.AD_TYPE_BANNER, "poly_banner");
        banner.setAdSize(720, 200);
        banner.setListener(log("banner"));
        bannerContainer.addView(banner);

        // The interstitial is never added to the layout; it is shown through
        // showInterstialAdByPopup right after its listener is set.
        interstitial = new AdView(this, AdConfig.AD_TYPE_INTERSTITIAL, "poly_interstitial");
        interstitial.setAdSize(600, 400);
        interstitial.setListener(log("interstitial"));
        interstitial.showInterstialAdByPopup();

        // The count is set on the class, before the NativeAd is built.
        NativeAd.setNativeCount(3);
        nativeAd = new NativeAd(this, "poly_native");
        nativeAd.setAdSize(640, 320);
        nativeAd.setListener(new NativeAdsListener() {
            public void onAdReady(ArrayList<NativeAdsResponse> responses) {
                event("native ready: " + responses.size());
                // ArrayAdapter.addAll notifies the ListView, so each batch appears as new rows
                // after the existing ones.
                nativeAds.addAll(responses);
            }

            public void onAdFailed(String reason) {
                event("native failed: " + reason);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // loadAds assigns all three ads in one pass, so a null banner means the delayed load never
        // ran.
        if (banner != null) {
            banner.onDestroyAd();
            interstitial.onDestroyAd();
            nativeAd.onDestroy();
        }
        super.onDestroy();
    }
}
