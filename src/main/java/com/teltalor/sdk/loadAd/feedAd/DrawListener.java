/*
 * Draw feed callbacks: either a list of ready views or an AdError, followed by show, exposure,
 * click, video progress and show error events.
 */
package com.teltalor.sdk.loadAd.feedAd;

import com.teltalor.sdk.loadAd.model.AdError;
import com.teltalor.sdk.loadAd.model.NativeAdView;
import java.util.List;

/** Draw 视频流回调：加载到的广告 view 及其展示、点击与视频事件。 */
public interface DrawListener {
    void onLoadSuccess(List<NativeAdView> views);

    void onLoadFail(AdError error);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onADShow();

    void onADShowError(String fail);

    void onExposure();

    void onADClick();
}
