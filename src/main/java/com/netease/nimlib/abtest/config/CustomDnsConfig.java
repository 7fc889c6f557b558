/*
 * Immutable holder for the custom DNS settings: whether they are enabled, plus features, timeout
 * and chances exactly as the caller passes them.
 */
package com.netease.nimlib.abtest.config;

/** The custom DNS setting of the A/B config; -1 where a value is not given. */
public class CustomDnsConfig {
    public final boolean enabled;
    public final int features;
    public final int timeout;
    public final int chances;

    public CustomDnsConfig(boolean enabled, int features, int timeout, int chances) {
        this.enabled = enabled;
        this.features = features;
        this.timeout = timeout;
        this.chances = chances;
    }
}
