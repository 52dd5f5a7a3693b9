/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.StandIn;

/** Shows a plain view in the container at once, and dismisses it SHOW_MILLIS later. */
public class SplashAd {
    public static final long SHOW_MILLIS = 3000;

    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    final String adPlaceId, final boolean canClick) {
        StandIn.answer(adPlaceId, () -> {
            View view = StandIn.view(context, "baidu ad " + adPlaceId);
            if (canClick) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
            }
            container.addView(view);
            listener.onAdPresent();
            StandIn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDismissed();
                }
            }, SHOW_MILLIS);
        }, () -> listener.onAdFailed("ad place id is empty"));
    }

    public void destroy() {
    }
}
