/*
 * Provides the IM link's timeouts through one shared instance. Both the whole-setup limit and the
 * socket-connect limit are fixed at 10000 ms, which is 10 seconds.
 */
package com.netease.nimlib;

/** Timeouts of the IM link, in milliseconds. */
public final class LinkTimeoutConfig {
    private static final LinkTimeoutConfig INSTANCE = new LinkTimeoutConfig();

    private LinkTimeoutConfig() {
    }

    public static LinkTimeoutConfig getInstance() {
        return INSTANCE;
    }

    /** How long the whole link setup may take. */
    public long getTimeoutMillis() {
        return 10000;
    }

    /** How long a socket connect may take. */
    public long getConnectTimeout() {
        return 10000;
    }
}
