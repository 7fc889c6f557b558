/*
 * Mutable interstitial settings; InterstitialAd reads codeId and sends a null one as an empty
 * string.
 */
package com.teltalor.sdk.loadAd.interstitial.config;

/** 插屏配置：代码位与用户 id。 */
public class InterstitialConfig {
    private String codeId;
    private String userId;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
