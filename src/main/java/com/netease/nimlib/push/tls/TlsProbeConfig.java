/*
 * An immutable on/off switch and two timeouts in milliseconds, fixed at construction. The getters
 * share their names with TlsSocketProber.TimeoutPolicy's methods, and toString prints all three
 * fields for logs.
 */
package com.netease.nimlib.push.tls;

/** Whether TLS probing is on, and its timeouts in milliseconds. */
public class TlsProbeConfig {
    private final boolean enabled;

    private final long connectTimeout;

    private final long readTimeout;

    public TlsProbeConfig(boolean enabled, long connectTimeout, long readTimeout) {
        this.enabled = enabled;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String toString() {
        return "TlsProbeConfig{enabled=" + enabled + ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout + '}';
    }
}
