/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.StandIn;

/**
 * A plain view with a skip button: shown, it reports onAdShow and, SHOW_MILLIS later,
 * onAdTimeOver unless it was skipped first.
 */
public class TTSplashAd {
    public static final long SHOW_MILLIS = 3000;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean ended = false;

    TTSplashAd(Context context, AdSlot slot) {
        final TTNativeAd ad = new TTNativeAd(context, slot, 0);
        view = new FrameLayout(context);
        View image = StandIn.view(context, ad.getTitle());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, ad.getInteractionType());
            }
        });
        view.addView(image);
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended) {
                    ended = true;
                    listener.onAdSkip();
                }
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        StandIn.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, ad.getInteractionType());
                StandIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ended) {
                            ended = true;
                            listener.onAdTimeOver();
                        }
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
