/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

/** Shows a plain view in the container at once, and dismisses it SHOW_MILLIS later. */
public class SplashAD {
    public static final long SHOW_MILLIS = 3000;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener) {
        StandIn.answer(posId, () -> {
            View view = StandIn.view(activity, "gdt ad " + posId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClicked();
                }
            });
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            StandIn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADDismissed();
                }
            }, SHOW_MILLIS);
        }, () -> listener.onNoAD(AdError.noId()));
    }
}
