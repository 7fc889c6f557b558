/*
 * Mutable content video setting that holds only the code slot id.
 */
package com.teltalor.sdk.loadAd.video.config;

/** 内容视频配置：代码位。 */
public class VideoConfig {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
