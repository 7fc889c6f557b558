/*
 * A single shared helper that starts the ad SDK: initSDK answers the mediation callback at once if
 * SYAdSdk is already up, and otherwise reads app_id from serverExtra and relays SYAdSdk's init
 * outcome to the same callback. It also reports the SDK's version and a fixed network name.
 */
package com.sy.adsdk.adapter.topon;

import android.content.Context;

import com.anythink.core.api.MediationInitCallback;
import com.sy.adsdk.SYAdSdk;

import java.util.Map;

/** 按 TopOn 下发的 app_id 初始化 SY 广告 SDK（已初始化时直接成功）。 */
public class FGToponInitHelper {
    public static final String AGG_SDK_NAME = "topon";
    private static final FGToponInitHelper INSTANCE = new FGToponInitHelper();

    public static FGToponInitHelper getInstance() {
        return INSTANCE;
    }

    public void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback) {
        // Without this check, every call would start SYAdSdk.init again.
        if (SYAdSdk.isInit()) {
            callback.onSuccess();
            return;
        }
        Object appId = serverExtra == null ? null : serverExtra.get(FGToponConstant.KEY_APP_ID);
        // Any value type is accepted and converted with toString, so a numeric 123 becomes "123";
        // a missing key or a null serverExtra passes null.
        SYAdSdk.init(context, appId == null ? null : appId.toString(), new SYAdSdk.InitCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    public String getNetworkVersion() {
        return SYAdSdk.getSdkVersion();
    }

    public String getNetworkName() {
        return "FGAdSDK";
    }
}
