/*
 * Shows HTML banner ads inside an AdView. requestRunnable is posted on the AdView's handler; it
 * fetches ads on the shared thread pool and adds each returned HTML snippet to adQueue.
 * switchRunnable also runs on that handler: it takes a snippet from the queue, shows it in the web
 * view with the ad icon and close button, and schedules itself again. When the queue is empty,
 * switchRunnable either triggers a request or backs off, steered by the shared fields requesting,
 * failCount and forceSwitch. The constructor starts the first request, startSwitching starts the
 * display loop, and destroy tears down the web view.
 */
package com.fenvezo.union.core;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdConstants;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.CacheCleaner;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.LogReporter;
import com.fenvezo.union.util.Logger;

import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "unused"})
public class HtmlBannerView {
    // One static formatter shared by all instances, used only for the time field of logged request
    // and response records.
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置时间格式为年-月-日时:分:秒

    private AdWebView webView;
    // Capacity is AdConstants.maxCount. add() throws IllegalStateException on a full queue, and
    // the catch around response parsing counts that as a failed request.
    BlockingQueue<AdSnippet> adQueue = new ArrayBlockingQueue<AdSnippet>(AdConstants.maxCount);
    // Milliseconds between snippet switches. At 0 or less, switchRunnable does not reschedule
    // itself after showing a snippet.
    public int switchInterval = 30000; //banner view switch interval
    // Static, so all instances share it. After this many consecutive failures, switchRunnable
    // stops requesting and waits 120 s.
    public static int maxFailures = 3;
    public int initialDelay = 1000;

    // Re-posts itself every 5 s until the CacheCleaner task reports finished and LogReporter is
    // idle, then stops the cleaner. Calling removeCallbacks before postDelayed keeps at most one
    // copy pending.
    Runnable cacheCleaner = new Runnable() {
        @Override
        public void run() {
            try {
                if (CacheCleaner.getInstance(adView.getContext().getApplicationContext()).isFinished()
                        && LogReporter.getInstance().isIdle()) {
                    CacheCleaner.getInstance(adView.getContext().getApplicationContext()).stop();
                    Logger.info("Sample write runable has removed now!!");
                } else {
                    adView.mHandler.removeCallbacks(this);
                    adView.mHandler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    };
    // Runs on the handler but hands the network call to MTHREADPOOL so the handler thread is not
    // blocked. The worker thread then clears requesting and updates failCount, which
    // switchRunnable reads.
    Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("requestThread requesting...");
            AdView.MTHREADPOOL.execute(new Runnable() {
                @Override
                public void run() {
                    // The 1 asks for the banner ad type.
                    JSONObject postJson = DeviceIdProvider.buildRequestJson(adView.getMyContext(), 1, slotId); //1: 横幅
                    Logger.debug("banner rq json:" + postJson.toString());
                    String jsonString = AdUtils.postJson(adView.getMyContext(), "https://ads.example/search.shtml", postJson);
                    // Tabs and line breaks become spaces before the response is logged and parsed.
                    jsonString = jsonString.replaceAll("[\\t\\n\\r]", " ");
                    try {
                        if (AdView.logSwitch) {
                            // A response that is not JSON is logged as an empty object, so the log
                            // record stays valid JSON.
                            if (AdUtils.isJson(jsonString)) {
                                LogReporter.getInstance().write(
                                        new JSONObject()
                                                .put("time", timeFormat.format(System.currentTimeMillis()))
                                                .put("type", "横幅广告")
                                                .put("request json", postJson)
                                                .put("response json", new JSONObject(jsonString))
                                                .toString()
                                );
                            } else {
                                LogReporter.getInstance().write(
                                        new JSONObject()
                                                .put("time", timeFormat.format(System.currentTimeMillis()))
                                                .put("type", "横幅广告")
                                                .put("request json", postJson)
                                                .put("response json", new JSONObject())
                                                .toString()
                                );
                            }
                            // Starts the cleaner task only if it is not already running, together
                            // with the 5 s poller that stops it.
                            if (!CacheCleaner.isRunning() && adView != null) {
                                AdView.MTHREADPOOL.execute(CacheCleaner.getInstance(adView.getContext().getApplicationContext()));
                                adView.mHandler.postDelayed(cacheCleaner, 5000);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    try {
                        JSONObject respJson = new JSONObject(jsonString);
                        Logger.debug("response>>>" + jsonString);
                        if (respJson.optBoolean("success")) {
                            JSONArray adArray = respJson.optJSONArray("ads");
                            // An empty list reports a failure and counts it. requesting is still
                            // cleared below, so a later switch tick can retry.
                            if (adArray.length() <= 0) {
                                String error_code = respJson.optString("error_code");
                                adView.getListener().onAdFailed("no ad returned,error_code:  " + error_code);
                                failCount++;
                            }
                            for (int i = 0; (adArray != null && i < adArray.length()); i++) {
                                // Stops at the first item that is not a banner. Items before it
                                // stay queued.
                                if (((JSONObject) adArray.get(i)).optInt("type") != 1) {
                                    adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");
                                    break;
                                }
                                // Double quotes become \" and line breaks become spaces, so <a
                                // href="x"> is stored as <a href=\"x\">.
                                String html = ((JSONObject) adArray.get(i)).getString("html_snippet")
                                        .replaceAll("\"", "\\\\\"").replaceAll("[\\t\\n\\r]", " ");
                                Logger.debug("add2AdQueue:" + html);
                                AdSnippet snip = new AdSnippet(html);
                                adQueue.add(snip);
                            }
                            requesting = false;
                        } else {
                            String error_code = respJson.optString("error_code");
                            adView.getListener().onAdFailed("request ad failed,error_code:  " + error_code);
                            requesting = false;
                            failCount++;
                        }
                    } catch (Exception e) {
                        if (adView != null) {
                            adView.getListener().onAdFailed("no ad returned!!");
                        }
                        requesting = false;
                        failCount++;
                        Logger.error(e);
                    }


                }
            });

        }
    };
    String slotId;
    AdView adView;
    // True from the moment a request is posted until the worker thread finishes with the response.
    // It keeps requests from overlapping.
    private boolean requesting = false;
    // Counts consecutive failed requests. A successful show resets it to 0.
    private int failCount = 0;
    public Runnable switchRunnable = new Runnable() {

        // Makes onAdReady fire only for the first snippet this runnable shows.
        boolean firstReady = true;

        @Override
        public void run() {
            try {
                // poll() returns null at once when the queue is empty, so the handler thread never
                // blocks.
                AdSnippet snippet = adQueue.poll();
                if (snippet != null) { // has ads to show
                    webView.snippet = snippet;
                    if (firstReady) {
                        adView.getListener().onAdReady();
                        firstReady = false;
                    }
                    webView.showSnippet(snippet);
                    adView.getListener().onAdSwitch();
                    adView.getListener().onAdShow();
                    addAdIcon(adView);
                    addCloseButton(adView);
                    // Resets the shared backoff counter, so the next empty tick waits only 1 s.
                    AdConstants.initState = 0;
                    forceSwitch = false;
                    failCount = 0;
                    if (switchInterval > 0) {
                        adView.mHandler.removeCallbacks(this);
                        adView.mHandler.postDelayed(this, switchInterval);
                    }
                } else {
                    // A request starts when canRequest allows it, none is in flight and failures
                    // are under maxFailures. startSwitching can also force one, which skips the
                    // canRequest and failure checks.
                    if ((AdUtils.canRequest(adView.getMyContext()) && !requesting && failCount < maxFailures)
                            || (forceSwitch && !requesting)) {
                        adView.mHandler.post(requestRunnable);
                        requesting = true;
                        if (forceSwitch) {
                            forceSwitch = false;
                        }
                    } else if (requesting) {
                    } else if (!requesting && failCount >= maxFailures) {
                        adView.mHandler.removeCallbacks(this);
                        failCount = 0;
                        adView.mHandler.postDelayed(this, 120000L);
                        return;
                    } else if (requesting || forceSwitch || switchInterval != 0) {
                    } else {
                        adView.mHandler.removeCallbacks(this);
                        return;
                    }
                    // The wait grows by 1 s for each empty tick, up to 30 s: starting from 0 it is
                    // 1000 ms, then 2000 ms and so on, capped at 30000 ms. initState is a static
                    // field in AdConstants, so other code can change it too.
                    AdConstants.initState += 1000;
                    adView.mHandler.removeCallbacks(this);
                    adView.mHandler.postDelayed(this, Math.min(AdConstants.initState, 30000));
                }
                Logger.debug("swithThread end running,id:" + Thread.currentThread());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };
    // Set by startSwitching. It lets the next empty tick request past the usual limits, and is
    // cleared after a show or once that request is posted.
    private boolean forceSwitch = false;
    private ImageView adIcon, closeButton;

    // The queue is new here, so the first request is always posted during construction, before
    // startSwitching is called.
    public HtmlBannerView(AdView adView, String slotId) {
        this.adView = adView;
        this.slotId = slotId;
        webView = new AdWebView(adView);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.addView(webView);

        if (adQueue.isEmpty()) {
            Logger.debug("requestThread requesting... & cause of AdView initialized");
            adView.mHandler.post(requestRunnable);
            requesting = true;
        }
        Logger.debug("AdView initialized");
    }

    // Created once. The asset's pixel size divided by 1.5 is used as dp: a 30×15 image gives a
    // 20×10 dp icon, pinned bottom-right.
    public void addAdIcon(final AdView adView) {
        if (adIcon == null) {
            Bitmap adicon = AdUtils.getAssetBitmap("adicon.png");
            adIcon = new ImageView(adView.getMyContext());
            adIcon.setClickable(false);
            adIcon.setFocusable(false);
            adIcon.setImageBitmap(adicon);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    DeviceIdProvider.dip2px(adView.getMyContext(), (float) (adicon.getWidth() / 1.5)),
                    DeviceIdProvider.dip2px(adView.getMyContext(), (float) (adicon.getHeight() / 1.5)));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(adIcon, iconParams);
            Logger.debug("banner adicon initialized");
        }
    }

    // Added only when AdView.canClose is set, as a 20 dp square at top-right. A click removes the
    // AdView from its parent and then calls onAdDismissed, even if the removal threw.
    public void addCloseButton(final AdView adView) {
        if (closeButton == null && AdView.canClose) {
            Bitmap closebtn = AdUtils.getAssetBitmap("icon_cancel.png");
            closeButton = new ImageView(adView.getMyContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(closebtn);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    (int) (20 * DeviceIdProvider.getDisplayMetrics(adView.getMyContext()).density),
                    (int) (20 * DeviceIdProvider.getDisplayMetrics(adView.getMyContext()).density)
            );
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(closeButton, closeParams);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (adView != null && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    adView.getListener().onAdDismissed();
                }
            });
            Logger.debug("banner close btn initialized");
        }
    }

    // Hides the web view, stops any load and destroys it.
    public void destroy() {
        Logger.debug("banner view ondestroy");
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        webView.destroy();
    }

    // Starts or restarts the display loop 200 ms from now, with forceSwitch set so the first empty
    // tick can request. removeCallbacks drops any earlier pending run.
    public void startSwitching() {
        forceSwitch = true;
        adView.mHandler.removeCallbacks(switchRunnable);
        adView.mHandler.postDelayed(switchRunnable, 200);
    }
}
