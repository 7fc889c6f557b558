/*
 * Mutable draw feed settings; DrawAd sends codeId to its loader, and a null codeId goes as an
 * empty string.
 */
package com.teltalor.sdk.loadAd.bannerAd.config;

/** Draw 视频流配置：代码位与广告条数。 */
public class DrawConfig {
    private String codeId;
    private int adNum;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getAdNum() {
        return adNum;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
