/*
 * Holds everything one reward video needs to play: its file path, texts, decoded images, tracking
 * and end-card JSON, and the RewardVideoView that loaded it. All fields are final and set once in
 * the constructor. trackingUrls picks the urls for one event out of adTracking.
 */
package com.fenvezo.union.util;

import android.graphics.Bitmap;

import com.fenvezo.union.core.RewardVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One loaded reward video, as RewardVideoActivity plays it.
 */
public class RewardVideoModel {
    public final String videoPath;
    public final String description;
    public final String title;
    public final int interactionType;
    public final int adSource;
    public final JSONObject material;
    public final Bitmap image;
    public final Bitmap logo;
    public final Bitmap firstFrame;
    public final Bitmap endImage;
    public final Bitmap endIcon;
    /** [{tracking_event, tracking_url: [...]}]: 1 impression, 10 close, 11 error, 888/999 (un)mute. */
    public final JSONArray adTracking;
    public final JSONArray playPercentages;
    public final JSONObject endCardInfo;
    public final RewardVideoView view;

    /**
     * Stores every argument by reference as given, with no copies and no null checks, so the JSON
     * and Bitmap objects stay shared with whoever built the model.
     */
    public RewardVideoModel(String videoPath, String description, String title, int interactionType, int adSource,
                            JSONObject material, Bitmap image, Bitmap logo, Bitmap firstFrame, Bitmap endImage,
                            Bitmap endIcon, JSONArray adTracking, JSONArray playPercentages, JSONObject endCardInfo,
                            RewardVideoView view) {
        this.videoPath = videoPath;
        this.description = description;
        this.title = title;
        this.interactionType = interactionType;
        this.adSource = adSource;
        this.material = material;
        this.image = image;
        this.logo = logo;
        this.firstFrame = firstFrame;
        this.endImage = endImage;
        this.endIcon = endIcon;
        this.adTracking = adTracking;
        this.playPercentages = playPercentages;
        this.endCardInfo = endCardInfo;
        this.view = view;
    }

    /** The tracking urls of one event. */
    public JSONArray trackingUrls(int event) {
        // A linear scan where the first matching entry wins and later entries for the same event
        // are ignored. The result is null when adTracking is null or no entry matches. optInt
        // gives 0 when tracking_event is missing, so asking for event 0 matches such entries.
        for (int i = 0; adTracking != null && i < adTracking.length(); i++) {
            JSONObject tracking = adTracking.optJSONObject(i);
            if (tracking != null && tracking.optInt("tracking_event") == event) {
                // Null when the matching entry has no tracking_url array, which AdUtils.track
                // treats as an empty list.
                return tracking.optJSONArray("tracking_url");
            }
        }
        return null;
    }
}
