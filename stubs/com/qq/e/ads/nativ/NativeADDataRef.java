/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/** Ad n of a position id: one large image (pattern type 1) opening a page. */
public class NativeADDataRef {
    private final String posId;
    private final int n;

    NativeADDataRef(String posId, int n) {
        this.posId = posId;
        this.n = n;
    }

    public String getTitle() {
        return "gdt ad " + posId + " #" + n;
    }

    public String getDesc() {
        return "gdt stand-in ad " + (n + 1);
    }

    public String getImgUrl() {
        return StandIn.imageUrl("gdt", posId, n);
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    public String getIconUrl() {
        return StandIn.imageUrl("gdt-icon", posId, n);
    }

    public int getAdPatternType() {
        return 1;
    }

    public boolean isAPP() {
        return false;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
