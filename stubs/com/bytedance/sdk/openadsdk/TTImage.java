/*
 * Plain stand-in (stubs/, see README) for the TT (toutiao) ad SDK, which ad services are not
 * rebuilt for: only the members the app calls. See TTAdNative for how loads answer.
 */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int width;
    private final int height;
    private final String url;

    public TTImage(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    public boolean isValid() {
        return url != null && width > 0 && height > 0;
    }
}
