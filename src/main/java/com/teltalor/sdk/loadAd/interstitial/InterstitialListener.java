/*
 * Interstitial events from InterstitialAd; onShow and onExposure always come together from a
 * single show.
 */
package com.teltalor.sdk.loadAd.interstitial;

import com.teltalor.sdk.loadAd.model.AdError;

/** 插屏回调。 */
public interface InterstitialListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShow();

    void onShowError(String fail);

    void onADClick();

    void onAdClose();

    void onExposure();
}
