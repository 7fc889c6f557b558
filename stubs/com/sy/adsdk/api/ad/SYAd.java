// Part of the SY ad SDK stand-in: what its ads share, a slot and a price; valid until shown or destroyed.
package com.sy.adsdk.api.ad;

public abstract class SYAd {
    final String slotId;
    private final double ecpm;
    boolean used;

    SYAd(String slotId, double ecpm) {
        this.slotId = slotId;
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    public boolean isValid() {
        return !used;
    }

    public void destroy() {
        used = true;
    }
}
