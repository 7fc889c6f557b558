/*
 * Mutable feed settings that keep Java defaults (null codeId, zero sizes and count) until set;
 * FeedAd sends codeId to its loader, and a null one goes as an empty string.
 */
package com.teltalor.sdk.loadAd.nativeAd.config;

/** 信息流配置：代码位、期望宽高（px）与广告条数。 */
public class FeedConfig {
    private String codeId;
    private int width;
    private int height;
    private int adNum;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAdNum() {
        return adNum;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
