/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

/** Shown in a full-screen or popup dialog holding a plain view. */
public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.answer(posId, () -> {
            listener.onADReceive();
        }, () -> listener.onNoAD(AdError.noId()));
    }

    public void show() {
        show(new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen));
    }

    public void showAsPopupWindow() {
        show(new Dialog(activity));
    }

    private void show(Dialog dialog) {
        View view = StandIn.view(activity, "gdt ad " + posId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
    }
}
