/*
 * Mutable rewarded video settings, set through the setters or through the Builder.
 */
package com.teltalor.sdk.loadAd.rewardvideo.config;

/** 激励视频配置：代码位、用户 id 与透传数据。 */
public class RewardVideoConfig {
    private String codeId;
    private String userId;
    private String extraData;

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

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public static class Builder {
        /**
         * The builder fills a single config object and build returns that same instance, so a
         * later codeId call on the builder also changes a config that was already built.
         */
        private final RewardVideoConfig config = new RewardVideoConfig();

        public Builder codeId(String codeId) {
            config.setCodeId(codeId);
            return this;
        }

        public RewardVideoConfig build() {
            return config;
        }
    }
}
