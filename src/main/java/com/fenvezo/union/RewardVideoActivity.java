/*
 * Full-screen player for the reward video held by the RewardVideoManager singleton, built in code
 * from a VideoView, a title overlay and a close button. The model and listener are read once in
 * onCreate; without either the activity finishes at once and reports nothing. The playing flag set
 * in onCreate is cleared again in finish, which also sends the skip, close tracking and dismiss
 * events.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvezo.union.util.AdUtils;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.RewardVideoManager;
import com.fenvezo.union.util.RewardVideoModel;

/**
 * Plays the reward video RewardVideoManager holds. Shown: onAdShow and the impression; the end
 * of the video: onPlayCompleted; a tap on the video: onAdClick and the landing page; the close
 * button: onAdSkip before the end, then onAdDismiss and the close tracking.
 */
public class RewardVideoActivity extends Activity {
    private RewardVideoModel model;
    private RewardVideoListener listener;
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = RewardVideoManager.getInstance().getVideoModel();
        listener = RewardVideoManager.getInstance().getRewardListener();
        // Finishing here with model still null makes the finish override skip every callback and
        // the playing-flag reset.
        if (model == null || listener == null) {
            finish();
            return;
        }
        RewardVideoManager.setPlaying(true);
        // Marks the owning view's video as played before playback begins.
        model.view.setVideoIsPlayed(true);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        video.setVideoPath(model.videoPath);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Read in finish to tell a skip from a close after the end.
                completed = true;
                listener.onPlayCompleted();
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(model.title + "\n" + model.description);
        root.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // onAdShow and the show tracking are sent right after start, not when the first frame
        // appears.
        video.start();
        listener.onAdShow();
        AdUtils.track(model.trackingUrls(1));
    }

    private void click() {
        // optString gives "" when the material has no landing_url; the click is still tracked and
        // reported, but no page opens.
        String landingUrl = model.material.optString("landing_url");
        AdUtils.track(model.material.optJSONArray("click_log_url"));
        listener.onAdClick(landingUrl);
        if (AdUtils.isNotEmpty(landingUrl)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void finish() {
        // Back presses and the close button both end up here; isFinishing is true after the first
        // call, so the events fire only once.
        if (model != null && !isFinishing()) {
            if (!completed) {
                listener.onAdSkip();
            }
            AdUtils.track(model.trackingUrls(10));
            listener.onAdDismiss();
            // Cleared before super.finish so the manager stops counting a video as playing.
            RewardVideoManager.setPlaying(false);
        }
        super.finish();
    }
}
