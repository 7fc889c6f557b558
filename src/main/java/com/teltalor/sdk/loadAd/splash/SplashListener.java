/*
 * Splash events from SplashAd: the load result, then show and exposure, click, show failure or
 * dismiss.
 */
package com.teltalor.sdk.loadAd.splash;

import com.teltalor.sdk.loadAd.model.AdError;

/** 开屏回调。 */
public interface SplashListener {
    void onLoadSuccess();

    void onLoadFail(AdError err);

    void onShow();

    void onExposure();

    void onClicked();

    void onShowFail(String fail);

    void onDismiss();
}
