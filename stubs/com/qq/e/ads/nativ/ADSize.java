/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    /** The stand-in's template ads take their container's size. */
    public ADSize(int width, int height) {
    }
}
