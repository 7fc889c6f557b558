/*
 * Reads one request's app id and slot id from serverExtra into a plain holder, whose checks report
 * whether either id is usable.
 */
package com.sy.adsdk.adapter.topon;

import java.util.Map;

/**
 * 一次 TopOn 请求的参数：TopOn 后台为该广告源配置的 app_id 与 slot_id（serverExtra）。
 */
public class FGToponRequestInfo {
    public String appId;
    public String adCodeId;

    /**
     * Values of any type are taken through toString, and a null serverExtra leaves both fields
     * null.
     */
    public static FGToponRequestInfo from(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        FGToponRequestInfo info = new FGToponRequestInfo();
        if (serverExtra != null) {
            info.appId = string(serverExtra.get(FGToponConstant.KEY_APP_ID));
            info.adCodeId = string(serverExtra.get(FGToponConstant.KEY_SLOT_ID));
        }
        return info;
    }

    /**
     * Null and the empty string both fail, while whitespace-only text passes.
     */
    public boolean isAppInfoValid() {
        return appId != null && !appId.isEmpty();
    }

    public boolean isAdCodeValid() {
        return adCodeId != null && !adCodeId.isEmpty();
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }
}
