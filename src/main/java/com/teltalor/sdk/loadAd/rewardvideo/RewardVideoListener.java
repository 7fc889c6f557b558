/*
 * Rewarded video callbacks; RewardVideoAd maps onReward to onRewardVerify, and sends errors to
 * onLoadFail or onADShowError depending on whether showAd has run.
 */
package com.teltalor.sdk.loadAd.rewardvideo;

import com.teltalor.sdk.loadAd.model.AdError;

/** 激励视频回调。 */
public interface RewardVideoListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onADShow();

    void onADShowError(String fail);

    void onAdClose();

    void onADClick();

    void onExposure();

    void onVideoComplete();

    void onRewardVerify();
}
