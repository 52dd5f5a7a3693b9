/*
 * Plain stand-in (stubs/, see README) for the baidu ad SDK, which ad services are not rebuilt
 * for: only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its ad place id; an empty id fails.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView view);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
