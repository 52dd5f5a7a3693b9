/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * Ad n of a request: its title names the code id, its image has the requested size, and the
 * first ad of a batch downloads an app (interaction type 4) while the others open a page (3).
 */
public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    final Context context;
    final AdSlot slot;
    final int n;

    TTNativeAd(Context context, AdSlot slot, int n) {
        this.context = context;
        this.slot = slot;
        this.n = n;
    }

    public String getTitle() {
        return "TT ad " + slot.codeId + " #" + n;
    }

    public String getDescription() {
        return "TT stand-in ad " + (n + 1) + " of " + slot.adCount;
    }

    public String getSource() {
        return "TT";
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(slot.width, slot.height, StandIn.imageUrl("tt", slot.codeId, n)));
    }

    public TTImage getIcon() {
        return new TTImage(60, 60, StandIn.imageUrl("tt-icon", slot.codeId, n));
    }

    public int getInteractionType() {
        return n == 0 ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** 3: one large image. */
    public int getImageMode() {
        return 3;
    }

    public View getAdView() {
        return StandIn.view(context, getTitle());
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /** The stand-in downloads nothing: the listener hears that the download is idle. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /**
     * A click on a click view reports onAdClicked, on a creative view onAdCreativeClick; the
     * container's first showing reports onAdShow.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        for (int i = 0; clickViews != null && i < clickViews.size(); i++) {
            clickViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        for (int i = 0; creativeViews != null && i < creativeViews.size(); i++) {
            creativeViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTNativeAd.this);
                }
            });
        }
        StandIn.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
