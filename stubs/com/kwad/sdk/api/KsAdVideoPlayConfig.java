// Stand-in for the Kuaishou video play config; the stand-in's player has no settings.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public static class Builder {
        /**
         * This setter, like videoAutoPlayType, is ignored in this stub, unlike Kuaishou's builder,
         * which keeps it.
         */
        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
