/*
 * Fetches a slot's native ads on the shared AdView pool, keeps each returned material by id, and
 * answers through a dispatcher made per request. Later impression and click calls look the
 * material up by id to send its tracking URLs, so they only work for ids some earlier request
 * returned. Materials are written on pool threads and read from the calling thread, so access to
 * the map is synchronized.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAdsBridge;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Requests a slot's native ads (from construction and on each refresh) and answers through the
 * bridge's dispatcher with {"nativeAds": [material, ...]}; reports each ad's impression once and
 * each click to the ad's tracking urls.
 */
public class NativeAdImpl {
    static final String AD_SERVER = "https://ads.example/search.shtml";
    private final NativeAdsBridge bridge;
    private final String slotId;
    /**
     * Keyed by each material's "id"; entries are never removed, so ids from older requests still
     * resolve.
     */
    private final Map<String, JSONObject> materials = new HashMap<>();
    /**
     * add returns false for a repeated id, which limits impression tracking to one send per ad.
     */
    private final Set<String> impressions = new HashSet<>();

    public NativeAdImpl(NativeAdsBridge bridge, String slotId) {
        this.bridge = bridge;
        this.slotId = slotId;
        // The first request starts during construction, on a pool thread.
        refresh();
    }

    public void refresh() {
        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
    }

    void request() {
        // A new dispatcher for each request carries that request's single success or failure.
        NativeAdsBridge.CallbackDispatcher dispatcher = bridge.newCallbackDispatcher();
        try {
            Context context = bridge.getContext();
            // The 2 given to the request builder here differs from the 0 AdView passes for report
            // parameters.
            String reply = AdUtils.postJson(context, AD_SERVER, DeviceIdProvider.buildRequestJson(context, 2, slotId));
            JSONObject json = new JSONObject(reply);
            if (!json.optBoolean("success")) {
                dispatcher.sendAdFailed("request ad failed,error_code:  " + json.optString("error_code"));
                return;
            }
            JSONArray ads = json.optJSONArray("ads");
            JSONArray nativeAds = new JSONArray();
            // A missing "ads" array leaves nativeAds empty and ends in the "no ad returned!!"
            // failure.
            for (int i = 0; ads != null && i < ads.length(); i++) {
                // Entries without native_material are skipped, neither stored nor sent.
                JSONObject material = ads.getJSONObject(i).optJSONObject("native_material");
                if (material != null) {
                    synchronized (materials) {
                        // A later material with the same id replaces the earlier one in the map.
                        materials.put(material.optString("id"), material);
                    }
                    nativeAds.put(material);
                }
            }
            if (nativeAds.length() == 0) {
                dispatcher.sendAdFailed("no ad returned!!");
            } else {
                dispatcher.sendAdReady(new JSONObject().put("nativeAds", nativeAds));
            }
        } catch (Exception e) {
            Logger.error(e);
            // Network, parse and JSON errors all end in the same failure message.
            dispatcher.sendAdFailed("no ad returned!!");
        }
    }

    private JSONObject material(String adId) {
        synchronized (materials) {
            return materials.get(adId);
        }
    }

    public void setImpression(Context ctx, String adId, View view) {
        JSONObject material = material(adId);
        // Unknown ids and repeated impressions send nothing.
        if (material != null && impressions.add(adId)) {
            AdUtils.track(material.optJSONArray("impression_log_url"));
        }
    }

    /**
     * Reports the click and opens the ad's landing page; returns its url ("" for an unknown ad).
     */
    public String setClick(Context ctx, String adId, View view) {
        JSONObject material = material(adId);
        if (material == null) {
            return "";
        }
        // Click tracking goes out before the landing page opens, even if opening it fails.
        AdUtils.track(material.optJSONArray("click_log_url"));
        String landingUrl = material.optString("landing_url");
        if (AdUtils.isNotEmpty(landingUrl)) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return landingUrl;
    }
}
