/*
 * Loads one rewarded video ad in the background and launches a separate activity to play it. The
 * constructor fixes the shared screen orientation and queues requestTask on AdView's thread pool.
 * That task posts the ad request, optionally logs it, downloads the video, images and end-card
 * art, and builds the tracking list, then posts to the handler to set ready and call onAdReady.
 * Request, parse and download failures are reported through the reward listener's onAdFailed.
 * play() checks readiness, expiry and one-time use, stores a RewardVideoModel holding the loaded
 * data on RewardVideoManager and starts the proxy RewardVideoActivity.
 */
package com.fenvezo.union.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.CacheCleaner;
import com.fenvezo.union.util.DeviceIdProvider;
import com.fenvezo.union.util.LogReporter;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.RewardVideoManager;
import com.fenvezo.union.util.RewardVideoModel;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardVideoView extends RelativeLayout {

    public RewardVideoView(Activity activity, AdView adView,String adSlot) {
        super(activity);
        this.activity = activity;
        this.adSlot = adSlot;
        this.adView = adView;
        this.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.WHITE);

        // 0 = portrait, 1 = landscape; any other value means the current screen orientation is used
        if (adView.cur_ori == 0 || adView.cur_ori == 1) {
            DeviceIdProvider.screenOrientation = this.adView.cur_ori;
        } else {
            getScreenOri();
        }
        // Loading runs off the calling thread; the fields it fills are meant to be read only after
        // ready has been set through the handler.
        AdView.MTHREADPOOL.execute(this.requestTask);
    }

    /**
     * Created with the view, so it runs posted work on the constructing thread's looper; the ready
     * flag and onAdReady are delivered through it.
     */
    Handler handler = new Handler();
    NativeMaterial dataHolder = new NativeMaterial();
    Bitmap firstFrame = null;
    String title = "";
    String description = "";
    int interactionType = -1;
    /**
     * Stays false until every download in requestTask has finished, so isAdValid and play() refuse
     * an ad that is still loading or has failed.
     */
    boolean ready = false;

    private Activity activity;
    private String adSlot;
    private int adSource;
    JSONArray adTracking;
    JSONObject playTracker;
    Bitmap imageBitmap, logoBitmap;
    private String videoUrl,localVideoPath;
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    AdView adView;
    private int videoDuration;
    private boolean videoPlayed;
    /**
     * Set when the first ad passes the type check, before any download, so the expiry in isAdValid
     * also counts download time.
     */
    private long loadTime;
    Bitmap endImage,endIcon;
    private JSONObject endCardInfo;
    private JSONArray playPercentages;


    /**
     * Re-posts itself every 5 seconds on adView's handler until the cache cleaner has finished and
     * the log reporter is idle, then stops the cleaner; removing pending callbacks first keeps a
     * single copy queued.
     */
    Runnable cleanupTask = new Runnable() {

       @Override
       public void run() {

          try {
             if (CacheCleaner.getInstance(adView.getContext().getApplicationContext()).isFinished() && (LogReporter.getInstance().isIdle())) {
                CacheCleaner.getInstance(adView.getContext().getApplicationContext()).stop();
                Logger.info("Acme write runable has removed now!!");

             } else {
                adView.mHandler.removeCallbacks(this);
                adView.mHandler.postDelayed(this, 5000);
             }
          } catch (Exception e) {
             Logger.error(e);
          }

       }
    };

    Runnable requestTask = new Runnable() {
        public void run() {
            try {

                JSONObject videoRq = DeviceIdProvider.buildRequestJson(adView.getMyContext(), 6,adSlot);
                Logger.debug("videoRq: " + videoRq);
                String videoResp = AdUtils.postJson(adView.getMyContext().getApplicationContext(), "https://ads.acme.example/search.shtml", videoRq);
                // A failed request gives "", which fails to parse below and reaches the outer
                // catch, which reports "no ad returned!!".
                videoResp = videoResp.replaceAll("[\\t\\n\\r]", " ");

                // Logging sits in its own try so that a logging error, such as a non-JSON response
                // failing to parse here, does not stop the ad load itself.
                try {

                   if (AdView.logSwitch) {

                      if (AdUtils.isNotEmpty(videoResp)) {
                         LogReporter.getInstance().write(
                               new JSONObject()
                                     .put("time", timeFormat.format(System.currentTimeMillis()))
                                     .put("type", "视频广告")
                                     .put("request json", videoRq)
                                     .put("response json", new JSONObject(videoResp))
                                     .toString()
                         );
                      } else {
                         LogReporter.getInstance().write(
                               new JSONObject()
                                     .put("time", timeFormat.format(System.currentTimeMillis()))
                                     .put("type", "视频广告")
                                     .put("request json", videoRq)
                                     .put("response json", new JSONObject())
                                     .toString()
                         );
                      }

                      // Starts the cache cleaner only when it is not already running and schedules
                      // cleanupTask to stop it once its work is done.
                      if (!CacheCleaner.isRunning() && adView != null) {
                         AdView.MTHREADPOOL.execute(CacheCleaner.getInstance(adView.getContext().getApplicationContext()));
                         adView.mHandler.postDelayed(cleanupTask, 5000);
                      }


                   }
                } catch (Exception e) {
                    Logger.error(e);
                }


                final JSONObject videoJson = new JSONObject(videoResp);
                Logger.debug("video response>>>"+videoJson);

                // Success with a non-empty ads array leads to loading; success with no ads and an
                // unsuccessful response each report a different message carrying error_code and
                // ad_return_empty_reason.
                if (videoJson.optBoolean("success")) {
                    JSONArray ads = videoJson.getJSONArray("ads");
                    if (ads != null && ads.length() > 0) {

                       // Only the first ad is used; any type other than 7 is reported as a wrong
                       // slot, and loading stops with ready still false.
                       if (((JSONObject)ads.get(0)).optInt("type") != 7){
                          adView.getRewardListener().onAdFailed("please check you adslot,it's not video type!!");
                          return;
                       }


                       loadTime = System.currentTimeMillis();
                        JSONObject nativeMaterial = (JSONObject)((JSONObject) ads.get(0)).get("native_material");
                        adSource = videoJson.optInt("ad_source");
                        // ad_source is copied into the material so the JSON later handed to
                        // RewardVideoModel through dataHolder carries it too.
                        nativeMaterial.put("ad_source",adSource);
                        dataHolder.setData(nativeMaterial);

                        videoUrl = nativeMaterial.optString("video_url");
                        File sourceFolder = new File(activity.getFilesDir().getAbsolutePath()+File.separator+"fenvezo.video.sources");
                        String fileName = AdUtils.getFileName(videoUrl);

                        // Saves the video to the fenvezo.video.sources folder under the app's
                        // files directory, named from the URL; on failure loading stops with
                        // onAdFailed.
                        if(!AdUtils.downloadFile(new URL(videoUrl), sourceFolder.getAbsolutePath(), fileName)){
                            adView.getRewardListener().onAdFailed("download video source failed!");
                            return;
                        }

                        // Rebuilt from the same folder and file name as the download target, so it
                        // points at the file just saved.
                        localVideoPath = activity.getFilesDir().getAbsolutePath()+File.separator
                                +"fenvezo.video.sources"+File.separator+AdUtils.getFileName(videoUrl);

                        String logoUrl = nativeMaterial.optString("logo_url");
                        String imageUrl = nativeMaterial.optString("image_url");

                        // Image and logo are optional; an empty URL leaves that bitmap null.
                        if (AdUtils.isNotEmpty(imageUrl)) {
                            imageBitmap = AdUtils.downloadBitmap(imageUrl);
                        }

                        if (AdUtils.isNotEmpty(logoUrl)) {
                            logoBitmap = AdUtils.downloadBitmap(logoUrl);
                        }


                        title = nativeMaterial.optString("title");
                        description = nativeMaterial.optString("description");
                        interactionType = nativeMaterial.optInt("interaction_type");
                        videoDuration = nativeMaterial.optInt("video_duration");

                        // getFrameAtTime takes microseconds, so 1000 asks for the frame near 1 ms
                        // into the video; below API level 14 the main image stands in for the
                        // first frame.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            if (AdUtils.isNotEmpty(localVideoPath)) {
                                retriever.setDataSource(localVideoPath);
                            } else {
                                retriever.setDataSource(videoUrl, new HashMap());
                            }
                            firstFrame = retriever.getFrameAtTime(1000);
                            retriever.release();
                        }else{
                            firstFrame = imageBitmap;
                        }

                        //Parse adTrackingArray
                        adTracking = nativeMaterial.optJSONArray("ad_tracking");
                        playTracker = nativeMaterial.optJSONObject("ad_playtracker");
                        // playPercentages stays null when the material has no ad_playtracker.
                        if(playTracker != null) playPercentages = playTracker.optJSONArray("playpercentage");

                        // Guarantees a list for addTrackers and the impression entry even when
                        // ad_tracking is absent.
                        if(adTracking == null) adTracking = new JSONArray();

                        addTrackers();

                        // Pairs event 1 with impression_log_url; it is appended after the player
                        // entries, so the list order is the ad_tracking entries, then events 888,
                        // 999, 10 and 11, then 1.
                        JSONObject impression = new JSONObject()
                                .put("tracking_event", 1)
                                .put("tracking_url", nativeMaterial.optJSONArray("impression_log_url"));


                        endCardInfo = nativeMaterial.optJSONObject("video");

                        if(endCardInfo != null){
                            // End-card image and icon are fetched only when the material has a
                            // video object.
                            endImage = AdUtils.downloadBitmap(endCardInfo.optString("endimgurl",null));
                            endIcon = AdUtils.downloadBitmap(endCardInfo.optString("endiconurl",null));
                        }


                        adTracking.put(impression);

                        // Posted so ready and onAdReady happen on the handler's thread after every
                        // field above is set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ready = true;
                                adView.getRewardListener().onAdReady();
                            }
                        });


                    } else {
                        String code = videoJson.optString("error_code");
                        String reason = videoJson.optString("ad_return_empty_reason","no reason");
                        adView.getRewardListener().onAdFailed("no ad returned,error_code: "+" "+code+" reason: "+reason);
                    }
                } else {
                    String code = videoJson.optString("error_code");
                    String reason = videoJson.optString("ad_return_empty_reason","no reason");
                    adView.getRewardListener().onAdFailed("request ad failed,error_code: "+" "+code+" reason: "+reason);
                }
            } catch (Exception e) {
                // Any exception thrown above, including an unparsable response, ends here with one
                // generic message.
                if (adView != null) adView.getRewardListener().onAdFailed("no ad returned!!");
                Logger.error(e);
            }
        }
    };

    /**
     * Appends one entry per player event, pairing 888 with unmute, 999 with mute, 10 with
     * videoclose and 11 with error URLs; a missing array leaves that entry without tracking_url,
     * because org.json's put with null removes the key. Does nothing without playTracker.
     */
    private void addTrackers(){
        try{
            if(playTracker != null){

                JSONObject unmuteJson = new JSONObject()
                        .put("tracking_event", 888)
                        .put("tracking_url", playTracker.optJSONArray("unmute"));

                JSONObject muteJson = new JSONObject()
                        .put("tracking_event", 999)
                        .put("tracking_url", playTracker.optJSONArray("mute"));

                JSONObject closeJson = new JSONObject()
                        .put("tracking_event",10)
                        .put("tracking_url",playTracker.optJSONArray("videoclose"));

                JSONObject errorJson = new JSONObject()
                        .put("tracking_event",11)
                        .put("tracking_url",playTracker.optJSONArray("error"));

                adTracking.put(unmuteJson);
                adTracking.put(muteJson);
                adTracking.put(closeJson);
                adTracking.put(errorJson);

            }
        }catch (Exception e){
            Logger.error(e);
        }

    }

    public int mode = 1;

    /**
     * Once true, play() logs and returns without showing this ad again.
     */
    public void setVideoIsPlayed(boolean played){
        videoPlayed = played;
    }

    /**
     * Checks run in order: ready and not expired, not yet played, screen on, then
     * RewardVideoManager.canPlay(); only the last two call onAdFailed.
     */
    public void play() {

        if(!isAdValid()){
            return;
        }

        if (videoPlayed){
            Logger.error("can not play current RewardVideo again");
            return;
        }

        if (!AdUtils.isScreenOn(activity)) {
            Logger.error("screen off,RewardVideo play error!");
            adView.getRewardListener().onAdFailed("screen off,RewardVideo play error!");
            return;
        }


        if (!RewardVideoManager.canPlay()) {
            Logger.error("There's already an RewardVideoAd Activity playing");
            adView.getRewardListener().onAdFailed("There's already an RewardVideoAd Activity playing.");
            return;
        }

        // Listener and model are both stored on the RewardVideoManager instance before the
        // activity is started.
        RewardVideoManager.getInstance().setRewardListener(adView.getRewardListener());

        JSONObject matInfo = dataHolder.getData();

        RewardVideoModel video = new RewardVideoModel(localVideoPath,description,title,interactionType,adSource,matInfo,imageBitmap,logoBitmap,firstFrame,endImage,endIcon,adTracking,playPercentages,endCardInfo,this);

        RewardVideoManager.getInstance().setVideoModel(video);

        // The activity is addressed by the proxy package name plus .RewardVideoActivity and
        // started with FLAG_ACTIVITY_NEW_TASK; if it is not declared, only an error is logged and
        // the listener gets no callback.
        if (activity != null && AdUtils.isRewardActivityDeclared(activity)) {
            Intent intent = new Intent();
            intent.setClassName(activity, AdView.getProxyPackName()+".RewardVideoActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            if(activity != null) Logger.error("No Activity found:com.fenvezo.union.RewardVideoActivity!!");
        }

    }

    /**
     * Any configuration orientation other than landscape or portrait leaves
     * DeviceIdProvider.screenOrientation unchanged.
     */
    private void getScreenOri() {
        int ori = getResources().getConfiguration().orientation;
        // 1 = landscape, 0 = portrait
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            DeviceIdProvider.screenOrientation = 1;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            DeviceIdProvider.screenOrientation = 0;
        }
    }

    /**
     * Ad source 1 expires 6 minutes (360000 ms) after loadTime and source 54 after 30 minutes;
     * other sources never expire. For example, source 1 checked 7 minutes after loading gives
     * 420000 >= 360000, so it is invalid.
     */
    public boolean isAdValid(){
        if(!ready){
            return false;
        }

        long currentTime = System.currentTimeMillis();

        if(adSource == 1){
            if(currentTime - loadTime >= 6*60*1000){
                Logger.warn("AdSource ID 0 video is expire");
                return false;
            }

        }else if(adSource == 54){
            if(currentTime - loadTime >= 30*60*1000){
                Logger.warn("AdSource ID 54 video is expire");
                return false;
            }
        }

        return true;
    }
}
