// Stand-in for the drama SDK's config.
package com.bytedance.sdk.djx;

public class DJXSdkConfig {
    private DJXPrivacyController privacyController;

    public DJXPrivacyController getPrivacyController() {
        return privacyController;
    }

    public void setPrivacyController(DJXPrivacyController privacyController) {
        this.privacyController = privacyController;
    }

    /**
     * debug and newUser are ignored and build returns an empty config in this stub, while the
     * SDK's builder carries both settings into its config.
     */
    public static class Builder {
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder newUser(boolean newUser) {
            return this;
        }

        public DJXSdkConfig build() {
            return new DJXSdkConfig();
        }
    }
}
