/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobad.feeds;

import android.view.View;
import android.webkit.WebView;

import standin.StandIn;

/** One native ad of a place id: an image ad opening a page. */
public class NativeResponse {
    public enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    private final String adPlaceId;
    private final int n;

    NativeResponse(String adPlaceId, int n) {
        this.adPlaceId = adPlaceId;
        this.n = n;
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    public String getTitle() {
        return "baidu ad " + adPlaceId + " #" + n;
    }

    public String getDesc() {
        return "baidu stand-in ad " + (n + 1);
    }

    public String getBrandName() {
        return "baidu";
    }

    public String getImageUrl() {
        return StandIn.imageUrl("baidu", adPlaceId, n);
    }

    public String getIconUrl() {
        return StandIn.imageUrl("baidu-icon", adPlaceId, n);
    }

    public String getBaiduLogoUrl() {
        return StandIn.imageUrl("baidu-logo", adPlaceId, 0);
    }

    public WebView getWebView() {
        return null;
    }

    public boolean isDownloadApp() {
        return false;
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
