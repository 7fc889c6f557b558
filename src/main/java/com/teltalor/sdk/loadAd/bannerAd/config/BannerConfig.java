/*
 * Mutable banner settings read by BannerAd: codeId picks the ad slot, and width and height are
 * written into the shown view's layout params.
 */
package com.teltalor.sdk.loadAd.bannerAd.config;

/** Banner 配置：代码位与期望宽高（px）。 */
public class BannerConfig {
    private String codeId;
    private int width;
    private int height;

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
}
