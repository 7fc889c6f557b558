/*
 * Plain mutable holder; until it is set, codeId is null and videoMuted is 0.
 */
package com.teltalor.sdk.loadAd.model;

/** 一次广告加载的参数：第三方广告位 id 与视频是否静音（1 = 静音）。 */
public class LoadAd {
    private String codeId;
    private int videoMuted;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getVideoMuted() {
        return videoMuted;
    }

    public void setVideoMuted(int videoMuted) {
        this.videoMuted = videoMuted;
    }
}
