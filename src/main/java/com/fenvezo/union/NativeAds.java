/*
 * Holds the ad array delivered for one native slot and exposes the first ad's fields through typed
 * getters. Tracking, refresh and release are delegated to a NativeAdsBridge created in the
 * constructor. The bridge's dispatcher stores the array through setNativeAdsData and then calls
 * the listener; until a non-empty array has been set, the getters return empty values. The array
 * getters merge a single-value field into its list, so callers get one list that includes the
 * primary value.
 */
package com.fenvezo.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.Logger;

import org.json.JSONArray;

public final class NativeAds {
    public static final int LANDING_PAGE_TYPE = 1;
    public static final int APP_DOWNLOAD_TYPE = 2;
    private Context context;
    private NativeAdsBridge bridge;
    /**
     * Starts empty and non-null; the getters read only index 0.
     */
    private JSONArray adsData = new JSONArray();
    /**
     * Becomes true once a non-empty array is set and is not cleared afterwards.
     */
    private boolean hasAdsData = false;
    public Handler handler;

    public NativeAds(Context context, String slotId) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.bridge = new NativeAdsBridge(context, this, slotId);
        AdUtils.initialize(context);
    }

    /**
     * Called by the bridge's dispatcher; an empty array reports onAdFailed straight to the
     * listener on the calling thread, while a non-empty one makes the getters return data.
     */
    protected void setNativeAdsData(JSONArray ads) {
        this.adsData = ads;
        if (this.adsData.length() > 0) {
            this.hasAdsData = true;
        } else {
            try {
                this.bridge.listener.onAdFailed("no ad returned!!");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * A missing key makes getString throw, which is logged and returned as an empty string; the
     * same happens before any data arrives.
     */
    private String getStringValue(String key) {
        try {
            if (this.hasAdsData)
                return this.adsData.getJSONObject(0).getString(key) != null ?
                    this.adsData.getJSONObject(0).getString(key) : "";
        } catch (Exception e) {
            Logger.debug(e);
        }
        return "";
    }

    /**
     * Returns 0 for a missing or non-integer value, or when there is no data.
     */
    private int getIntValue(String key) {
        try {
            if (this.hasAdsData)
                return this.adsData.getJSONObject(0).getInt(key);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return 0;
    }

    public String getAccount() {
        return getStringValue("account");
    }

    public int getAdType() {
        return getIntValue("type");
    }

    /**
     * Sizes the icon at two thirds of the bitmap's pixel size, read as dp. Example: a 60x30 bitmap
     * on a density 2.0 screen gives 40 dp by 20 dp, so 80x40 px.
     */
    public ImageView getAdIcon(Context ctx) {
        Bitmap bitmap = AdUtils.getAdLogoBitmap();
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);
        int w = dip2px(ctx, (float) (bitmap.getWidth() / 1.5));
        int h = dip2px(ctx, (float) (bitmap.getHeight() / 1.5));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        return imageView;
    }

    public String getAppName() {
        return getStringValue("appname");
    }

    public String getId() {
        return getStringValue("id");
    }

    public String getTitle() {
        return getStringValue("title");
    }

    /**
     * Returns the stored titles array with title appended if absent, or a one-element array when
     * titles is missing, empty or unreadable; returns null when no data has been set. The stored
     * array is changed in place, so repeated calls do not add title again.
     */
    public JSONArray getTitles() {
        JSONArray titles = null;
        String title = getTitle();
        try {
            if (this.hasAdsData) {
                titles = this.adsData.getJSONObject(0).getJSONArray("titles");
                if ((titles != null) && (titles.length() > 0)) {
                    for (int i = 0; (i < titles.length()) &&
                        (!title.equals(titles.getString(i))); i++)
                        if (i == titles.length() - 1)
                            titles.put(title);
                } else {
                    titles = new JSONArray();
                    titles.put(title);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
            titles = new JSONArray();
            titles.put(title);
        }
        return titles;
    }

    public String getDesc1() {
        return getStringValue("desc1");
    }

    /**
     * Same merge as getTitles, with desc1 merged into descs.
     */
    public JSONArray getDescs() {
        JSONArray descs = null;
        String desc = getDesc1();
        try {
            if (this.hasAdsData) {
                descs = this.adsData.getJSONObject(0).getJSONArray("descs");
                if ((descs != null) && (descs.length() > 0)) {
                    for (int i = 0; (i < descs.length()) &&
                        (!desc.equals(descs.getString(i))); i++)
                        if (i == descs.length() - 1)
                            descs.put(desc);
                } else {
                    descs = new JSONArray();
                    descs.put(desc);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
            descs = new JSONArray();
            descs.put(desc);
        }
        return descs;
    }

    public String getDesc2() {
        return getStringValue("desc2");
    }

    public String getImgUrl() {
        return getStringValue("imgurl");
    }

    public String getLogoUrl() {
        return getStringValue("logourl");
    }

    /**
     * Same merge as getTitles, with logourl merged into logourls.
     */
    public JSONArray getLogoUrls() {
        String logoUrl = getLogoUrl();
        JSONArray logoUrls = null;
        try {
            if (this.hasAdsData) {
                logoUrls = this.adsData.getJSONObject(0).getJSONArray("logourls");
                if ((logoUrls != null) && (logoUrls.length() > 0)) {
                    for (int i = 0; (i < logoUrls.length()) &&
                        (!logoUrl.equals(logoUrls.getString(i))); i++)
                        if (i == logoUrls.length() - 1)
                            logoUrls.put(logoUrl);
                } else {
                    logoUrls = new JSONArray();
                    logoUrls.put(logoUrl);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
            logoUrls = new JSONArray();
            logoUrls.put(logoUrl);
        }
        return logoUrls;
    }

    /**
     * Returns the named array of the first ad, or null when the key is absent or no data has been
     * set.
     */
    public JSONArray getStandardInfo(String key) {
        JSONArray info = null;
        try {
            if (this.hasAdsData)
                info = this.adsData.getJSONObject(0).getJSONArray(key);
        } catch (Exception e) {
            Logger.error(e);
        }
        return info;
    }

    /**
     * Same merge as getTitles, with imgurl merged into extra_url.
     */
    public JSONArray getExtraImgs() {
        JSONArray extraImgs = null;
        String imgUrl = getImgUrl();
        try {
            if (this.hasAdsData) {
                extraImgs = this.adsData.getJSONObject(0).getJSONArray("extra_url");
                if ((extraImgs != null) && (extraImgs.length() > 0)) {
                    for (int i = 0; (i < extraImgs.length()) &&
                        (!imgUrl.equals(extraImgs.getString(i))); i++)
                        if (i == extraImgs.length() - 1)
                            extraImgs.put(imgUrl);
                } else {
                    extraImgs = new JSONArray();
                    extraImgs.put(imgUrl);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
            extraImgs = new JSONArray();
            extraImgs.put(imgUrl);
        }
        return extraImgs;
    }

    /**
     * w is read as a string and parsed; a missing or non-numeric value gives 0, and getHeight
     * works the same way on h.
     */
    public int getWidth() {
        try {
            return Integer.parseInt(getStringValue("w"));
        } catch (Exception e) {
            Logger.debug(e);
        }
        return 0;
    }

    public int getHeight() {
        try {
            return Integer.parseInt(getStringValue("h"));
        } catch (Exception e) {
            Logger.debug(e);
        }
        return 0;
    }

    public void setListener(NativeAdsListener listener) {
        if (this.bridge == null)
            return;
        this.bridge.listener = listener;
    }

    /**
     * Tracking uses the first ad's id, and the work is passed through the bridge to its core.
     */
    public void setAdImpression(View view) {
        if ((this.adsData == null) || (this.bridge == null))
            return;
        Logger.debug("setAdImpression");
        this.bridge.recordImpression(this.context, getId(), view);
    }

    public String setAdClick(View view) {
        if ((this.adsData == null) || (this.bridge == null))
            return "";
        Logger.debug("setAdClick");
        return this.bridge.recordClick(this.context, getId(), view);
    }

    /**
     * Passes the refresh to the bridge's core and then runs AdUtils.initialize again.
     */
    public void reFresh() {
        if ((this.adsData == null) || (this.bridge == null))
            return;
        this.bridge.refresh();
        AdUtils.initialize(this.context);
    }

    public void setAdSize(String slotId, int width, int height) {
        if (this.bridge == null)
            return;
        NativeAdsBridge.setAdSize(slotId, width, height);
    }

    /**
     * Drops listener posts still queued on this handler before releasing the bridge; afterwards
     * the bridge's tracking calls do nothing and setAdClick returns an empty string.
     */
    public void onDestroyAd() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.bridge == null)
            return;
        this.bridge.release();
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 1.5 dp at density
     * 3.0 gives 4.5 + 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5F);
    }
}
