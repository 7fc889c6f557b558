// Part of the SY ad SDK stand-in: fills a request for an initialised SDK and a slot with a plain ad,
// priced by the stand-in's auction (splash 800, reward video 1500, in RMB cents per mille).
package com.sy.adsdk.api;

import com.sy.adsdk.SYAdSdk;
import com.sy.adsdk.api.ad.AdError;
import com.sy.adsdk.api.ad.SYRewardVideoAd;
import com.sy.adsdk.api.ad.SYSplashAd;
import com.sy.adsdk.api.listener.SYRewardVideoAdLoaderListener;
import com.sy.adsdk.api.listener.SYSplashAdLoaderListener;

public class SYAdManager {
    public void loadSplashAd(SYAdLoadParams params, SYSplashAdLoaderListener listener) {
        AdError error = check(params);
        if (error != null) listener.onSplashLoadFail(error);
        else listener.onSplashLoadSuccess(new SYSplashAd(params.slotId, 800));
    }

    public void loadRewardAd(SYAdLoadParams params, SYRewardVideoAdLoaderListener listener) {
        AdError error = check(params);
        if (error != null) listener.onRewardLoadFail(error);
        else listener.onRewardLoadSuccess(new SYRewardVideoAd(params.slotId, 1500));
    }

    private AdError check(SYAdLoadParams params) {
        if (!SYAdSdk.isInit()) return new AdError(40001, "sdk not initialised");
        if (params.slotId == null || params.slotId.isEmpty()) return new AdError(40002, "no slot id");
        return null;
    }
}
