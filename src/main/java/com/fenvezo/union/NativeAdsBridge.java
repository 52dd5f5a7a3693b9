/*
 * Connects a NativeAds object to its NativeAdImpl core: the core is built with this bridge,
 * tracking and refresh calls pass through to it, and results come back through CallbackDispatcher.
 * The dispatcher stores the ad array in NativeAds and posts the listener callback to the main
 * thread; release drops the core, so later tracking and refresh calls do nothing.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fenvezo.union.core.NativeAdImpl;
import com.fenvezo.union.util.DeviceIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdsBridge
{
    Context context;
    NativeAdImpl adCore;
    public Handler handler = new Handler(Looper.getMainLooper());
    public NativeAds nativeAds;
    public NativeAdsListener listener;

    public NativeAdsBridge(Context ctx, NativeAds nativeAds, String slotId)
  {
    this.context = ctx;
    this.nativeAds = nativeAds;
    this.adCore = new NativeAdImpl(this, slotId);
  }

  public Context getContext() {
    return this.context;
  }

  /**
   * Each call returns a new dispatcher bound to this bridge.
   */
  public CallbackDispatcher newCallbackDispatcher()
  {
    return new CallbackDispatcher();
  }

  public static void setAdSize(String slotId, int width, int height)
  {
    DeviceIdProvider.setAdSize(slotId, width, height);
  }

  public void refresh() {
    if (this.adCore != null)
      this.adCore.refresh();
  }

  public void recordImpression(Context ctx, String adId, View view) {
    if (this.adCore != null)
      this.adCore.setImpression(ctx, adId, view);
  }

  public String recordClick(Context ctx, String adId, View view) {
    if (this.adCore != null)
      return this.adCore.setClick(ctx, adId, view);
    return "";
  }

  public void release()
  {
    this.adCore = null;
  }

  public class CallbackDispatcher
          implements Handler.Callback
  {
    public CallbackDispatcher()
    {
    }

    /**
     * Wraps the data in a Bundle and calls handleMessage directly, so the parse runs on the
     * caller's thread and only the listener call is posted.
     */
    public void sendAdReady(JSONObject data)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putString("rq_data", data.toString());
      bundle.putString("method", "onAdReady");
      message.obj = bundle;
      handleMessage(message);
    }

    public void sendAdFailed(String reason)
    {
      Message message = Message.obtain();
      Bundle bundle = new Bundle();
      bundle.putString("rq_data", reason);
      bundle.putString("method", "onAdFailed");
      message.obj = bundle;
      handleMessage(message);
    }

    /**
     * onAdReady stores the data's "nativeAds" array and then posts onAdReady(null), so the
     * listener gets no data and must read it from NativeAds; a parse failure becomes onAdFailed
     * carrying the exception text.
     */
    @Override
    public boolean handleMessage(Message message)
    {
      Bundle bundle = (Bundle)message.obj;
      String method = bundle.getString("method");
      final String data = bundle.getString("rq_data");
      if ((method != null) && (method.equals("onAdReady"))) {
        try {
          nativeAds.setNativeAdsData(new JSONObject(data)
                  .getJSONArray("nativeAds"));
        } catch (JSONException e) {
          e.printStackTrace();
          sendAdFailed(String.valueOf(e));
          return false;
        }
        nativeAds.handler.post(new Runnable() {
          public void run() {
            listener.onAdReady(null);
          }
        });
      }
      else if ((method != null) && (method.equals("onAdFailed")))
        nativeAds.handler.post(new Runnable() {
          public void run() {
            listener.onAdFailed(data);
          }
        });
      return false;
    }
  }
}
