/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

/** Each loadAD puts a plain view in: received, exposed once on screen; a tap is a click. */
public class BannerView extends FrameLayout {
    private final String posId;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.answer(posId, () -> {
            removeAllViews();
            View ad = StandIn.view(getContext(), "gdt ad " + posId);
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClicked();
                }
            });
            addView(ad);
            listener.onADReceiv();
            StandIn.whenShown(ad, new Runnable() {
                @Override
                public void run() {
                    listener.onADExposure();
                }
            });
        }, () -> listener.onNoAD(AdError.noId()));
    }

    public void destroy() {
        removeAllViews();
    }
}
