package com.ixvirex.reader.ad;

/**
 * Invoked by FenvezoAd when a preloaded reward video plays to completion.
 */
public interface RewardVerifyCallback {

    void onRewardVerify();
}
