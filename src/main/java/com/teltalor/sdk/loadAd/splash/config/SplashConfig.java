/*
 * Mutable splash setting; SplashAd sends a null codeId as an empty string.
 */
package com.teltalor.sdk.loadAd.splash.config;

/** 开屏配置：代码位。 */
public class SplashConfig {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
