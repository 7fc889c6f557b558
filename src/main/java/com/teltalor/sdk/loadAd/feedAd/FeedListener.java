/*
 * Feed ad callbacks; every display event carries the ad View it concerns, and FeedAd passes its
 * loader's current view for that.
 */
package com.teltalor.sdk.loadAd.feedAd;

import android.view.View;
import com.teltalor.sdk.loadAd.model.AdError;
import com.teltalor.sdk.loadAd.model.NativeAdView;
import java.util.List;

/** 信息流回调：加载到的广告 view 及各 view 的展示、点击与关闭。 */
public interface FeedListener {
    void onLoadSuccess(List<NativeAdView> views);

    void onLoadFail(AdError err);

    void onExposure(View view);

    void onADClick(View view);

    void onAdClose(View view);

    void onADShow(View view);

    void onADShowError(View view, String fail);
}
