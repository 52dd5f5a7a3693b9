/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import standin.StandIn;

/** Loaded, it shows in a dialog holding a plain view: a tap is a click, closing dismisses. */
public class InterstitialAd {
    private final String adPlaceId;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answer(adPlaceId, () -> {
            ready = true;
            listener.onAdReady();
        }, () -> listener.onAdFailed("ad place id is empty"));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        Dialog dialog = new Dialog(activity);
        View view = StandIn.view(activity, "baidu ad " + adPlaceId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(InterstitialAd.this);
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed();
            }
        });
        dialog.show();
        listener.onAdPresent();
    }

    public void destroy() {
        ready = false;
    }
}
