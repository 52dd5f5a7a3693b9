/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.StandIn;

public class TTBannerAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    private final View view;
    private final TTNativeAd ad;
    private AdInteractionListener listener;

    TTBannerAd(Context context, AdSlot slot) {
        ad = new TTNativeAd(context, slot, 0);
        view = StandIn.view(context, ad.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, ad.getInteractionType());
                }
            }
        });
        StandIn.whenShown(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(view, ad.getInteractionType());
                }
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    /** One banner only: nothing slides. */
    public void setSlideIntervalTime(int millis) {
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        ad.setDownloadListener(listener);
    }

    /** The stand-in shows no dislike icon, so no reason is ever picked. */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }
}
