/*
 * Immutable init settings made through the nested Builder: chain appId, isDebug and
 * customController, then call build, which copies the builder's fields into a new config. A field
 * left unset keeps its Java default, so appId stays 0 and TosinSDK.init rejects it.
 * customController starts as a plain CustomController.
 */
package com.teltalor.sdk.initsdk.init;

/** SDK 初始化配置。 */
public class TosinInitConfig {
    private final long appId;
    private final boolean debug;
    private final CustomController customController;

    private TosinInitConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        customController = builder.customController;
    }

    public long getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public CustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private long appId;
        private boolean debug;
        /**
         * Starts as a default instance, so getCustomController returns non-null unless the host
         * passes null to customController.
         */
        private CustomController customController = new CustomController();

        public Builder appId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder customController(CustomController customController) {
            this.customController = customController;
            return this;
        }

        public TosinInitConfig build() {
            return new TosinInitConfig(this);
        }
    }
}
