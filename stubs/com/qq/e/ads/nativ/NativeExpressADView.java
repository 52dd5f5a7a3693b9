/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandIn;

/** A template ad: render() puts a plain view in, exposed once on screen; a tap is a click. */
public class NativeExpressADView extends FrameLayout {
    private final NativeADDataRef data;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeADDataRef data, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.data = data;
        this.listener = listener;
    }

    public NativeADDataRef getBoundData() {
        return data;
    }

    public void render() {
        removeAllViews();
        View ad = StandIn.view(getContext(), data.getTitle());
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
        addView(ad);
        listener.onRenderSuccess(this);
        StandIn.whenShown(this, new Runnable() {
            @Override
            public void run() {
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
