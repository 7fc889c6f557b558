/*
 * Immutable record of one probe's host, occasion tag and trace id. These are the same three values
 * TlsProbeReport takes through setTraceId and setProbeInfo, and toString prints them for logs.
 */
package com.netease.nimlib.push.tls;

/** Why a TLS probe runs: the host of the current link, a tag for the occasion and the trace id. */
public class TlsProbeContext {
    private final String probeHost;

    private final String probeTag;

    private final String traceId;

    public TlsProbeContext(String probeHost, String probeTag, String traceId) {
        this.probeHost = probeHost;
        this.probeTag = probeTag;
        this.traceId = traceId;
    }

    public String getProbeHost() {
        return probeHost;
    }

    public String getProbeTag() {
        return probeTag;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String toString() {
        return "TlsProbeContext{host=" + probeHost + ", tag=" + probeTag + ", traceId=" + traceId + '}';
    }
}
