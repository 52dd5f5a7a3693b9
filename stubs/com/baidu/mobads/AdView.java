/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import standin.StandIn;

/** A banner: a plain view that reports ready, then shown once on screen; a tap is a click. */
public class AdView extends RelativeLayout {
    private static String appSid = "";
    private final String adPlaceId;
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(final AdViewListener listener) {
        this.listener = listener;
        StandIn.answer(adPlaceId, () -> {
            View ad = StandIn.view(getContext(), "baidu ad " + adPlaceId + " (" + appSid + ")");
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(new JSONObject());
                }
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            listener.onAdReady(AdView.this);
            StandIn.whenShown(ad, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(new JSONObject());
                }
            });
        }, () -> listener.onAdFailed("ad place id is empty"));
    }

    public void destroy() {
        removeAllViews();
    }
}
