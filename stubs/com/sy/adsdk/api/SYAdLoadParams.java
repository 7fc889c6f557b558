// Stand-in for the SY ad SDK's load parameters: the slot and extras.
package com.sy.adsdk.api;

import java.util.HashMap;
import java.util.Map;

public class SYAdLoadParams {
    final String slotId;
    final Map<String, String> ext;

    private SYAdLoadParams(String slotId, Map<String, String> ext) {
        this.slotId = slotId;
        this.ext = ext;
    }

    public static class Builder {
        private String slotId;
        private final Map<String, String> ext = new HashMap<>();

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder putExt(String key, String value) {
            ext.put(key, value);
            return this;
        }

        public SYAdLoadParams build() {
            return new SYAdLoadParams(slotId, ext);
        }
    }
}
