// Stand-in for the SY ad SDK (an ad service that can't be had): init needs an app id; its manager
// fills a request for an initialised SDK with a plain ad (SYAdManager).
package com.sy.adsdk;

import android.content.Context;

import com.sy.adsdk.api.SYAdManager;

public final class SYAdSdk {
    private static String appId;

    private SYAdSdk() {
    }

    public static void init(Context context, String appId, InitCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onFail("app id is empty");
            return;
        }
        SYAdSdk.appId = appId;
        callback.onSuccess();
    }

    public static boolean isInit() {
        return appId != null;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    public static SYAdManager getAdManger() {
        return new SYAdManager();
    }

    public interface InitCallback {
        void onSuccess();

        void onFail(String message);
    }
}
