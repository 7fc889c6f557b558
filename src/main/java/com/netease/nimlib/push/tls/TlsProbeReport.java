/*
 * Collects a probe's trace id, host, tag and timed steps, then renders them as one line. Each
 * addStep appends ", name=Nms" in call order, and buildDescription places the steps between the
 * tag and the result, for example "..., probeTag=g, connect=12ms, result=...". Fields that were
 * never set print as null.
 */
package com.netease.nimlib.push.tls;

/** What a TLS probe reports: its trace, why it ran and how long each step took. */
public class TlsProbeReport {
    private final StringBuilder steps = new StringBuilder();

    private String traceId;

    private String probeHost;

    private String probeTag;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setProbeInfo(String probeHost, String probeTag) {
        this.probeHost = probeHost;
        this.probeTag = probeTag;
    }

    void addStep(String step, long costMillis) {
        steps.append(", ").append(step).append('=').append(costMillis).append("ms");
    }

    public String buildDescription(TlsProbeResult result) {
        return "traceId=" + traceId + ", probeHost=" + probeHost + ", probeTag=" + probeTag + steps + ", result=" + result;
    }
}
