/*
 * Callback pair reporting a native ad load's success or failure.
 */
package com.fenvezo.union;

import org.json.JSONObject;

public abstract interface NativeAdsListener
{
  public abstract void onAdFailed(String reason);

  public abstract void onAdReady(JSONObject data);
}
