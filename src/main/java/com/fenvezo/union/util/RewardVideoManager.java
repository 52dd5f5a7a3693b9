package com.fenvezo.union.util;

import com.fenvezo.union.RewardVideoListener;

/**
 * Hands the video to play and its listener from RewardVideoView to RewardVideoActivity, and
 * lets one reward video play at a time.
 */
public class RewardVideoManager {
    private static final RewardVideoManager INSTANCE = new RewardVideoManager();
    private static volatile boolean playing = false;
    private RewardVideoListener rewardListener;
    private RewardVideoModel videoModel;

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public static boolean canPlay() {
        return !playing;
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public RewardVideoListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardListener(RewardVideoListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public RewardVideoModel getVideoModel() {
        return videoModel;
    }

    public void setVideoModel(RewardVideoModel videoModel) {
        this.videoModel = videoModel;
    }
}
