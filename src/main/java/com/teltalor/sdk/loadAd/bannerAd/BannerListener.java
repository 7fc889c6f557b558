/*
 * Banner events from BannerAd: the load result, then show, click, close or show error.
 */
package com.teltalor.sdk.loadAd.bannerAd;

import com.teltalor.sdk.loadAd.model.AdError;

/** Banner 回调。 */
public interface BannerListener {
    void onLoadSuccess();

    void onLoadFail(AdError error);

    void onAdClose();

    void onADShow();

    void onADShowError(String fail);

    void onADClick();
}
