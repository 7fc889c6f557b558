// Stand-in for TopOn's splash impression listener.
package com.anythink.splashad.unitgroup.api;

import com.anythink.core.api.AdError;

public interface CustomSplashEventListener {
    void onSplashAdClicked();

    void onSplashAdShow();

    void onSplashAdDismiss();

    void onSplashAdShowFail(AdError error);
}
