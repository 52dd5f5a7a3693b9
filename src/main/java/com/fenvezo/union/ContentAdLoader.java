/*
 * Loads a mixed feed of content items and ads for one slot. A background request fetches content
 * and ads in one JSON response, while an optional native ad is fetched separately through
 * NativeAds. The constructor and reload both call initNativeAds before submitting requestRunnable
 * to AdView.MTHREADPOOL. A successful content response and each native ad outcome post a runnable
 * to the main handler. The first of these only sets contentReady and the second calls
 * notifyListener, which merges the lists for the ContentAds listener. A slot config, when present,
 * supplies the positions that ads take in the merged list; without it ads are spread evenly.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.union.core.NativeMaterial;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.CacheCleaner;
import com.fenvezo.union.util.ConfigLoader;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.LogReporter;
import com.fenvezo.union.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentAdLoader
{
    /**
     * Set by getAndSet at the start of requestRunnable and cleared at its end, so a run started
     * while another is in flight returns at once instead of issuing a parallel request.
     */
    AtomicBoolean requestRunning = new AtomicBoolean(false);
    private boolean requesting;
    Context context;
    String slotId;
    private JSONObject config;
    ArrayList<String> keywords;
    private String nativeSlotId;
    private NativeAds nativeAds;
    ArrayList<ContentResponse> contentItems;
    ArrayList<ContentResponse> adItems;
    private ContentResponse nativeAdResponse;
    /**
     * Session id from the last successful response, sent with the next request; null until a first
     * response has been parsed.
     */
    private String sessionId;
    /**
     * Shared by the log timestamps and the parsing of each item's update_time, so a server value
     * in any other pattern leaves that item's time at 0.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Rebuilt for each parsed ad with one entry holding the ad's id, or its index when the id is
     * missing, plus the impression and click URLs read by NativeMaterial.
     */
    JSONArray reportData = new JSONArray();
    /**
     * Main-looper handler; the join runnables from requestRunnable and from the native ad listener
     * both run here, so their reads and writes of contentReady never overlap.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ContentAds contentAds;

    public ContentAdLoader(Context context, ContentAds contentAds, String slotId,
                           ArrayList<String> keywords) {
        this.context = context;
        this.slotId = slotId;
        this.contentAds = contentAds;
        this.keywords = keywords;

        // May be null; a null config skips the native ad and makes notifyListener spread ads
        // evenly instead of using configured positions.
        this.config = ConfigLoader.getSlotConfig(this.context, this.slotId);
        initNativeAds();
        AdView.MTHREADPOOL.execute(this.requestRunnable);
    }

    /**
     * Polls every 5000 ms on the ContentAds handler until CacheCleaner reports finished and the
     * log queue is empty, then stops the cleaner; removeCallbacks drops any pending copy before it
     * is posted again.
     */
    Runnable cleanupRunnable = new Runnable()
    {
        public void run() {
            if ((CacheCleaner.getInstance(contentAds.getContext().getApplicationContext())
                    .isFinished()) && (LogReporter.getInstance().isQueueEmpty()))
            {
                CacheCleaner.getInstance(contentAds.getContext()
                        .getApplicationContext()).stop();
                Logger.logInfo("Nimbus write runable has removed now!!");
            }
            else
            {
                contentAds.handler.removeCallbacks(this);
                contentAds.handler.postDelayed(this, 5000L);
            }
        }
    };

    Runnable requestRunnable = new Runnable()
    {
        public void run() {

            // getAndSet checks and claims the flag in one atomic step, so two pool threads cannot
            // both get past this point.
            if (requestRunning.getAndSet(true)) {
                return;
            }
            requesting = true;
            JSONObject requestJson = DeviceIdProvider.buildContentRequest(context, slotId, keywords,
                    sessionId);
            Logger.logDebug("ContentAd Req: " + requestJson);

            String httpUrl = "https://api.contentads.example/content/search.shtml";
            String res= AdUtils.requestJson(context, httpUrl, requestJson);


            String response = res.replaceAll("[\\t\\n\\r]"," ");
            try {
                // Logging is best effort: any failure here, such as a body that is not a JSON
                // object, is only logged and the parse below still runs.
                if (AdView.logSwitch) {
                    if (AdUtils.isNotEmpty(response)) {
                        LogReporter.getInstance().addLog(new JSONObject()

                                .put("time", dateFormat.format(Long.valueOf(System.currentTimeMillis())))
                                .put("type", "内容").put("request json", requestJson)
                                .put("response json", new JSONObject(response)).toString());
                    } else {
                        LogReporter.getInstance().addLog(new JSONObject()
                                .put("time", dateFormat.format(Long.valueOf(System.currentTimeMillis())))
                                .put("type", "内容").put("request json", requestJson)
                                .put("response json", new JSONObject()).toString());
                    }
                    // The cleaner is started only while it is not running, and cleanupRunnable
                    // then polls until the log queue drains before stopping it.
                    if (!CacheCleaner.isRunning()) {
                        AdView.MTHREADPOOL.execute(CacheCleaner.getInstance(contentAds.getContext()
                                .getApplicationContext()));

                        contentAds.handler.postDelayed(cleanupRunnable, 5000L);
                    }
                }
            } catch (Exception e1) {
                Logger.logError(e1);
            }
            try {
                JSONObject responseJson = new JSONObject(response);

                Logger.logDebug("response>>>:" + responseJson);

                if (responseJson.optBoolean("success"))
                {
                    // Fresh lists replace those of the previous response, so notifyListener merges
                    // only the latest successful response.
                    contentItems = new ArrayList();
                    adItems = new ArrayList();
                    JSONArray contentArray = responseJson.optJSONArray("content_items");
                    if ((contentArray != null) &&
                            (contentArray.length() > 0)) {
                        for (int i = 0; (contentArray != null) &&
                                (contentArray.length() > 0) && (i < contentArray.length()); i++)
                        {

                            JSONObject item = contentArray.getJSONObject(i);
                            ContentResponse contentResponse = new ContentResponse(context);
                            JSONObject monitorUrls = item.optJSONObject("monitor_urls");
                            JSONArray clickUrls = new JSONArray();
                            if (monitorUrls != null) {
                                clickUrls = monitorUrls.optJSONArray("click");
                            }
                            String title = item.optString("title");
                            String source = item.optString("source");
                            int recommend = item.optInt("recommend");
                            String detailUrl = item.optString("detail_url");
                            JSONArray imageUrls = item.optJSONArray("image_urls");
                            String updateTime = item.optString("update_time");
                            int isTop = item.optInt("is_top");
                            int commentCounts = item.optInt("comment_counts");

                            contentResponse.setIsAd(false);
                            contentResponse.setContentClickUrls(clickUrls);
                            contentResponse.setTitle(title);
                            contentResponse.setSource(source);
                            contentResponse.setRecommend(recommend);
                            contentResponse.setDetailUrl(detailUrl);
                            contentResponse.setImageUrls(imageUrls);
                            // Stays 0 when update_time is missing or does not match dateFormat;
                            // the parse error is only logged.
                            long updateTimeMillis = 0L;
                            try {
                                updateTimeMillis = dateFormat.parse(updateTime).getTime();
                            } catch (Exception e2) {
                                Logger.logError(e2);
                            }
                            contentResponse.setUpdateTime(updateTimeMillis);
                            contentResponse.setTop(isTop);
                            contentResponse.setCommentCounts(commentCounts);
                            contentItems.add(contentResponse);
                        }
                    }

                    // Kept for the next request; optString gives an empty string when the key is
                    // absent.
                    sessionId = responseJson.optString("session_id");
                    // Unlike the optJSONArray used for content_items, this throws when "ads" is
                    // absent, so such a response ends in the outer catch with onAdFailed and no
                    // join post.
                    JSONArray adsArray = responseJson.getJSONArray("ads");

                    Logger.logDebug("ContentAds  adsListArray:    "+adsArray);
                    if ((adsArray != null) && (adsArray.length() > 0)) {
                        new JSONArray();
                        for (int i = 0; i < adsArray.length(); i++)
                        {
                            ContentResponse adResponse = new ContentResponse(context);

                            JSONObject adJson = new JSONObject(adsArray.get(i).toString());
                            // The response-level ad_source is copied into each ad object so
                            // NativeMaterial.parse sees it alongside the ad's own fields.
                            adJson.put("ad_source", responseJson.optInt("ad_source"));
                            NativeMaterial material = new NativeMaterial();
                            material.parse(adJson);
                            reportData = new JSONArray();
                            reportData.put(new JSONObject().put("id", adJson.optString("id", "" + i))
                                    .put("impression", material.getImpressionUrls())
                                    .put("click", material.getClickUrls()));

                            String imageUrl = adJson.optString("image_url", "");
                            // image_url is appended to ext_image_url unless it is already listed;
                            // with no ext list the result holds image_url alone.
                            JSONArray imageUrls = appendIfAbsent(imageUrl,
                                    adJson.optJSONArray("ext_image_url"));

                            adResponse.setIsAd(true);
                            adResponse.setImpressionUrls(adJson.optJSONArray("impression_log_url"));
                            adResponse.setClickMonitorUrls(adJson.optJSONArray("click_monitor_url"));
                            adResponse.setTitle(adJson.optString("title", ""));
                            // Ads carry -1 for recommend and top, 0 comments and the load time as
                            // update time, where content items carry server values.
                            adResponse.setSource("");
                            adResponse.setRecommend(-1);
                            adResponse.setDetailUrl(adJson.optString("click_url"));
                            adResponse.setImageUrls(imageUrls);
                            adResponse.setUpdateTime(System.currentTimeMillis());
                            adResponse.setTop(-1);
                            adResponse.setCommentCounts(0);

                            adResponse.setTitles(adJson.optJSONArray("titles"));
                            adResponse.setDescription(adJson.optString("description"));
                            adResponse.setDescriptions(adJson.optJSONArray("descriptions"));
                            adResponse.setLogoUrl(adJson.optString("logo_url"));
                            adResponse.setLogoUrls(adJson.optJSONArray("logo_urls"));
                            adResponse.setAppName(adJson.optString("app_name", ""));
                            adResponse.setInteractionType(adJson.optInt("interaction_type"));
                            adResponse.setAppInstallUrls(adJson.optJSONArray("app_install"));
                            adResponse.setAppInstallStartUrls(adJson.optJSONArray("app_install_start"));
                            adResponse.setAppDownloadStartUrls(adJson.optJSONArray("app_download_start"));
                            adResponse.setAppDownloadUrls(adJson.optJSONArray("app_download"));
                            adResponse.setAppActiveUrls(adJson.optJSONArray("app_active"));
                            adResponse.setAppOpenUrls(adJson.optJSONArray("app_open"));
                            adResponse.setAppPackage(adJson.optString("app_pkg"));


                            adItems.add(adResponse);
                        }
                        hasAds = true;
                        requesting = false;
                        awaitingAds = false;
                    }
                    // Join point: if the native side has already answered, or initNativeAds found
                    // no native slot, contentReady is already true and the merge runs now;
                    // otherwise this only marks content as ready and the native callback merges
                    // later.
                    handler.post(new Runnable() {
                        public void run() {
                            if (contentReady) {
                                notifyListener();
                            }
                            contentReady = true;
                        }

                    });
                } else {
                    // A non-success response reports failure directly without posting to the join,
                    // so a native ad result that arrives later only sets contentReady.
                    String errorCode = responseJson.optString("error_code");
                    contentAds.getListener().onAdFailed("request content ad failed,error_code:  " + errorCode + "  searchId: " + responseJson.optString("search_id"));
                }

            } catch (Exception e) {
                // Any parse error, including a body that is not JSON, lands here; requestRunning
                // is still cleared below.
                contentAds.getListener().onAdFailed("no content ad returned!!");
                e.printStackTrace();
            }
            // Cleared last, so a reload issued while this request is in flight is turned away by
            // the guard at the top.
            requestRunning.set(false);
        }
    };


    /**
     * Returns existing with title appended when no element equals it, or a new one-element array
     * when existing is null or empty; a non-empty array is changed in place. Example: [a, b] with
     * c: i=0 and i=1 do not match, at i=1 (the last index) c is put, then i=2 reads c and the loop
     * ends, giving [a, b, c]. With a, the loop stops at i=0 and nothing is added.
     */
    public JSONArray appendIfAbsent(String title,JSONArray existing) {
        JSONArray titles = null;
        try {
            if ((existing == null) || (existing.length() <= 0)) {
                titles = new JSONArray();
                titles.put(title);
            } else {
                titles = existing;
                for (int i = 0; (i < existing.length()) &&
                        (!title.equals(existing.getString(i))); i++)
                    if (i == existing.length() - 1)
                        existing.put(title);
            }
        } catch (Exception e) {
            Logger.logError(e);
            titles = new JSONArray();
            titles.put(title);
        }
        return titles;
    }


    private boolean awaitingAds = true;
    private boolean hasAds = true;
    /**
     * Join flag: the first of the two result callbacks sets it, the second finds it set and calls
     * notifyListener; reload clears it.
     */
    boolean contentReady = false;
    /**
     * Set only by the native listener's onAdReady; notifyListener inserts nativeAdResponse only
     * while this is true.
     */
    boolean nativeAdReady = false;

    public void initNativeAds()
    {
        // A native ad is used only when the slot config has a non-empty fenvezo_id. Otherwise
        // contentReady is set at once, so the content response alone completes the join.
        if (this.config != null) {
            this.nativeSlotId = config.optString("fenvezo_id");

            if (AdUtils.isNotEmpty(this.nativeSlotId)) {
                this.nativeAds = new NativeAds(this.context, this.nativeSlotId);
                this.nativeAds.setListener(new NativeAdsListener() {
                    // The data argument is not read; the ad's fields are read back through the
                    // NativeAds getters, which look at the first ad of the stored array.
                    public void onAdReady(JSONObject data) {

                        nativeAdReady = true;
                        nativeAdResponse = new ContentResponse(context);
                        nativeAdResponse.setIsAd(true);
                        nativeAdResponse.setTitle(nativeAds.getTitle());
                        nativeAdResponse.setSource("");
                        nativeAdResponse.setRecommend(-1);
                        nativeAdResponse.setImageUrls(nativeAds.getExtraImgs());
                        nativeAdResponse.setUpdateTime(System.currentTimeMillis());
                        nativeAdResponse.setTop(-1);
                        nativeAdResponse.setCommentCounts(0);
                        nativeAdResponse.setTitles(nativeAds.getTitles());
                        nativeAdResponse.setDescription(nativeAds.getDesc1());
                        nativeAdResponse.setDescriptions(nativeAds.getDescs());
                        nativeAdResponse.setLogoUrl(nativeAds.getLogoUrl());
                        nativeAdResponse.setLogoUrls(nativeAds.getLogoUrls());
                        nativeAdResponse.setAppName(nativeAds.getAppName());
                        nativeAdResponse.setNativeAds(nativeAds);
                        // Same join as on the content side: whichever of the two posts runs second
                        // calls notifyListener.
                        handler.post(new Runnable() {
                            public void run() {
                                if (contentReady) {
                                    notifyListener();
                                }
                                contentReady = true;
                            }

                        });
                    }

                    // A failed native ad still takes part in the join, so the content list is
                    // delivered without it and nativeAdReady stays false.
                    public void onAdFailed(String reason) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (contentReady) {
                                    notifyListener();
                                }
                                contentReady = true;
                            }

                        });
                    }

                });
                return;
            }
            this.contentReady = true;
        }
        else this.contentReady = true;

    }


    /**
     * Resets the join and the native ad, then issues a new content request; contentItems and
     * adItems keep the previous response until a new successful one replaces them.
     */
    public void reload() {

        this.contentReady = false;
        this.nativeAdReady = false;
        this.nativeAds = null;
        this.nativeAdResponse = null;
        // A config that failed to load earlier is retried here, so a reload can move from even
        // spreading to configured positions.
        if (this.config == null) {
            this.config = ConfigLoader.getSlotConfig(this.context, this.slotId);
        }
        initNativeAds();
        AdView.MTHREADPOOL.execute(this.requestRunnable);

    }

    /**
     * Runs on the main thread once both sides have joined. With a config it places ads at
     * configured 1-based positions; without one it interleaves the shorter list evenly into the
     * longer.
     */
    public void notifyListener() {

        if (this.config != null) {
            try {
                if ((this.contentItems != null) &&
                        (this.adItems != null)) {
                    // Both indices come from strings; a missing or non-numeric value makes
                    // parseInt throw and ends in the catch below with "sdk error".
                    int totalCounts = Integer.parseInt(this.config.optString("total_counts"));
                    int selfdIndex = Integer.parseInt(this.config.optString("fenvezo_ad_index"));
                    // In the branch with ads this must be present: a null array throws in the loop
                    // below and the catch reports "sdk error".
                    JSONArray dspAdIndex = this.config.optJSONArray("dsp_ad_index");
                    if ((this.adItems.size() <= 0) && (this.contentItems.size() <= 0)) {
                        this.contentAds.getListener().onAdFailed("news list size 0");
                    } else if (this.adItems.size() <= 0) {
                        // No DSP ads: the native ad, if ready and given a positive index, is
                        // inserted at that index minus one; otherwise the content list goes out as
                        // it is.
                        if ((this.nativeAdReady) && (this.nativeAdResponse != null) &&
                                (selfdIndex > 0))
                        {
                            // Example: content [c0, c1, c2] with index 2 gives i=0 c0, i=1 the
                            // native ad, i=2 c1 (shifted back by flag), i=3 c2, so [c0, N, c1,
                            // c2]. An index past size+1 never matches; the last get then throws,
                            // is logged, and the list stays content only.
                            ArrayList arr = new ArrayList();
                            boolean flag = false;
                            for (int i = 0; i < this.contentItems.size() + 1; i++)
                                if (i == selfdIndex - 1) {
                                    arr.add(this.nativeAdResponse);
                                    flag = true;
                                } else {
                                    try {
                                        arr.add(this.contentItems
                                                .get(flag == true ? i - 1 : i));
                                    } catch (Exception e1) {
                                        Logger.logError(e1);
                                    }
                                }
                            // Fails when the result holds at most one item, for example a single
                            // content item whose native index was out of range, leaving [c0].
                            if (arr.size() <= 1)
                                this.contentAds.getListener().onAdFailed("news list size 0");
                            else
                                this.contentAds.getListener().onAdReady(arr);
                        } else {
                            this.contentAds.getListener().onAdReady(this.contentItems);
                        }
                    } else if (this.contentItems.size() <= 0) {
                        // Ads alone are not delivered in config mode; empty content fails here.
                        this.contentAds.getListener().onAdFailed("news list size 0");
                    } else {


                        // 1-based positions in the merged list that are reserved for ads
                        ArrayList<Integer> arrayList = new ArrayList();
                        // A positive native index is reserved first, followed by every
                        // dsp_ad_index value; otherwise only the DSP positions are reserved.
                        if (selfdIndex > 0) {
                            for (int j = 0; j < dspAdIndex.length() + 1; j++)
                                if (j == 0)
                                    arrayList.add(Integer.valueOf(selfdIndex));
                                else
                                    arrayList.add(Integer.valueOf(dspAdIndex.getInt(j - 1)));
                        } else {
                            for (int j = 0; j < dspAdIndex.length(); j++) {
                                arrayList.add(
                                        Integer.valueOf(dspAdIndex.getInt(j)));
                            }
                        }
                        // The ready native ad is put at the front, and reserved positions are
                        // filled in ascending order, so it lands at the lowest reserved position,
                        // which need not be the native index.
                        LinkedList<ContentResponse> deque = new LinkedList<>();
                        deque.addAll(this.adItems);
                        int totalLen = 0;
                        if ((this.nativeAdReady) && (this.nativeAdResponse != null)) {
                            totalLen = this.contentItems.size() + this.adItems.size() + 1;
                            deque.addFirst(this.nativeAdResponse);
                        } else {
                            totalLen = this.contentItems.size() + this.adItems.size();
                        }
                        ArrayList<ContentResponse> realContentList = new ArrayList();
                        int adPos = 0;
                        // Walks merged positions 1 to totalLen: a reserved position takes the next
                        // ad while any remain, every other position takes the next content item.
                        // Example: content c0 to c3, ads a0 and a1, no native ad, reserved {2, 5}:
                        // c0, a0, c1, c2, a1, c3. Ads beyond the reserved positions are left out.
                        for (int j = 0; j < totalLen; j++)
                            if ((arrayList.contains(Integer.valueOf(j + 1))) &&
                                    (deque.size() > adPos)) {
                                realContentList.add(deque.get(adPos));
                                adPos++;
                            } else {
                                int newsPos = j - adPos;
                                // Stops at the first non-reserved position with no content left;
                                // any remaining ads and positions are dropped.
                                if (newsPos > (this.contentItems.size() - 1))
                                    break;
                                realContentList.add(this.contentItems.get(newsPos));
                            }
                        this.contentAds.getListener().onAdReady(realContentList);
                    }
                } else {
                    this.contentAds.getListener().onAdFailed("sdk error");
                }
            } catch (Exception e2) {
                Logger.logError(e2);
                this.contentAds.getListener().onAdFailed("sdk error");
            }

        } else
            try{
                // No config: no positions are configured and no native ad was set up, since
                // initNativeAds skipped it.
                if ((this.contentItems != null) &&
                        (this.adItems != null))
                {


                    ArrayList<ContentResponse> mixedList = new ArrayList();
                    // Checked before the swap, so empty content fails even when ads exist.
                    if (this.contentItems.size() <= 0)
                        this.contentAds.getListener().onAdFailed("news list size 0");
                    else if (this.adItems.size() <= 0) {
                        this.contentAds.getListener().onAdReady(this.contentItems);
                    } else {
                        // the longer list becomes the base list, the shorter one is spread evenly into it
                        if (this.contentItems.size() < this.adItems.size()) {
                            // The swap is written back to the fields, so after this call
                            // contentItems holds whichever list was longer.
                            ArrayList<ContentResponse> tmp = this.contentItems;
                            this.contentItems = this.adItems;
                            this.adItems = tmp;
                        }
                        int totalCount = this.contentItems.size() + this.adItems.size();
                        // Integer division: one short-list item follows every cnt base items.
                        // Example: 5 content items and 2 ads give cnt 2 and [c0, c1, a0, c2, c3,
                        // a1, c4]; base items left once the short list runs out are appended in
                        // order.
                        int cnt = this.contentItems.size() / this.adItems.size();
                        int pos = 0;
                        for (int k = 0; k < totalCount; k++) {
                            int i2 = k - pos;
                            // i2 counts the base items placed so far; an ad goes in when exactly
                            // cnt base items have passed since the previous one and ads remain.
                            if ((i2 - pos * cnt != cnt) || (this.adItems.size() <= pos)) {
                                mixedList.add(this.contentItems.get(i2));
                            } else {
                                mixedList.add(this.adItems.get(pos));
                                pos++;
                            }
                        }
                        this.contentAds.getListener().onAdReady(mixedList);
                    }
                } else {
                    this.contentAds.getListener().onAdFailed("sdk error...");
                }
            }catch (Exception e){
                Logger.logError(e);
                this.contentAds.getListener().onAdFailed("sdk error...");
            }

    }
}
