/*
 * A single probe attempt. It records the schedule time and network type when created, so the
 * controller can discard it if it is stale. On execute it reserves a link from TlsLinkCache and
 * runs a TlsSocketProber with the configured timeouts. It then reports the result and releases the
 * reservation through onProbeFinished.
 */
package com.netease.nimlib.push.tls;

import android.os.SystemClock;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkEndpoint;
import com.netease.nimlib.report.TlsProbeReporter;
import com.netease.nimlib.util.NetworkTypeUtil;

public class TlsScheduledTask {

    private static final String TAG = "TlsScheduledTask";

    /**
     * From elapsedRealtime at construction; ProbeRunnable compares it with its own clock reading
     * to enforce the max delay.
     */
    private final long scheduledTime;

    /**
     * Read at construction; the task is skipped if the policy reports a different type at run
     * time.
     */
    private final int networkType;

    private final TlsProbeConfig probeConfig;

    private final TlsProbeContext probeContext;

    private final String probeHost;

    private final String probeTag;

    public TlsScheduledTask(TlsProbeContext probeContext, TlsProbeConfig probeConfig) {
        this(probeContext, probeConfig, SystemClock.elapsedRealtime(),
                NetworkTypeUtil.getNetworkType(SdkContext.getContext()));
    }

    TlsScheduledTask(TlsProbeContext probeContext, TlsProbeConfig probeConfig,
                     long scheduledTime, int networkType) {
        this.scheduledTime = scheduledTime;
        this.networkType = networkType;
        this.probeContext = probeContext;
        // A null config falls back to defaultConfig, which is enabled with 60000 ms for both
        // timeout values.
        this.probeConfig = probeConfig == null ? defaultConfig() : probeConfig;

        // A null context gives empty host and tag; execute returns early in that case anyway.
        this.probeHost = probeContext == null ? "" : probeContext.getProbeHost();
        this.probeTag = probeContext != null ? probeContext.getProbeTag() : "";
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void execute() {
        if (probeContext == null) {
            NimLog.d(TAG, TlsLogFormatter.format("skip tls probe as no probeContext"));
            return ;
        }

        NimLog.d(TAG, TlsLogFormatter.format("execute tls probe task: " + this));

        TlsProbeReport report = new TlsProbeReport();
        report.setTraceId(probeContext.getTraceId());
        report.setProbeInfo(probeHost, probeTag);

        // Reserving removes the head link from the cache, so each execute consumes at most one
        // link.
        TlsLinkCache.Reservation reservation = TlsLinkCache.getInstance()
                .reserveCurrentLink();
        TlsLink link = reservation.getLink();
        TlsProbeResult probeResult = fetchAddress(link);
        NimLog.d(TAG, TlsLogFormatter.format("tls probe address fetch result: " + probeResult
                + ", address=" + (link == null ? null : link.getAddress())));
        // A null link means an empty reservation; it holds no key, so returning without
        // onProbeFinished leaves nothing held. fetchAddress succeeds whenever the link is
        // non-null.
        if (!probeResult.isSuccess() || link == null) {
            NimLog.d(TAG, TlsLogFormatter.format("skip tls socket probe as address fetch failed"));
            return ;
        }
        // A duplicate reservation also holds no key, so skipping onProbeFinished here is
        // consistent with the cache.
        if (!reservation.getProbe()) {
            NimLog.d(TAG, TlsLogFormatter.format("skip tls socket probe as same host and port is probing"));
            return ;
        }

        LinkEndpoint endpoint = buildEndpoint(link);
        // If the prober throws, success stays false, the finally block reports a failure and
        // releases the key, and the exception goes on to ProbeRunnable, which logs it.
        boolean success = false;

        TlsProbeResult result = null;
        try {
            NimLog.d(TAG, TlsLogFormatter.format("tls probe start with address: " + link.getAddress()));
            TlsProbeReporter.onProbeStart(endpoint);
            result = new TlsSocketProber(new TlsProbeTimeouts(probeConfig))
                    .probe(link, report);
            NimLog.d(TAG, TlsLogFormatter.format("tls probe socket result: " + result));

            success = result != null && result.isSuccess();
            // success is computed before reporting, so an exception while reporting does not undo
            // a successful probe.
            reportResult(endpoint, link.getTargetHost(), result, report);
        } finally {
            TlsLinkCache.getInstance().onProbeFinished(reservation, success);
        }
    }

    /**
     * Checks only for null: no link gives code -103, and any link gives code 0.
     */
    private TlsProbeResult fetchAddress(TlsLink link) {
        if (link == null) {
            return TlsProbeResult.create(-103,
                    "tlslink cache has no available address");
        }
        return TlsProbeResult.create(0,
                "fetch tls address success from tlslink cache", null);
    }

    /**
     * A null result is replaced by a -999 failure, and any success is reported as code 0 whatever
     * code the result carries.
     */
    private void reportResult(LinkEndpoint endpoint, String targetHost,
                              TlsProbeResult result, TlsProbeReport report) {
        if (result == null) {
            result = TlsProbeResult.create(-999,
                    "tls probe result is null");
        }

        String resultDescription = report.buildDescription(result);
        boolean success = result.isSuccess();
        int code = success ? 0 : result.getCode();
        NimLog.d(TAG, TlsLogFormatter.format("report tls probe result: target=" + endpoint
                + ", code=" + code
                + ", success=" + success
                + ", descriptionLength=" + (resultDescription == null ? 0 : resultDescription.length())));
        TlsProbeReporter.reportProbeResult(endpoint, targetHost, code,
                resultDescription, success);
    }

    private LinkEndpoint buildEndpoint(TlsLink link) {
        LinkEndpoint endpoint = new LinkEndpoint(link.protocol, link.host, link.port);
        // probeContext is non-null here because execute returned early otherwise.
        endpoint.setTraceId(probeContext.getTraceId());
        return endpoint;
    }

    @Override
    public String toString() {
        return "TlsScheduledTask{" +
                "scheduledTime=" + scheduledTime +
                ", networkType=" + networkType +
                ", probeConfig=" + probeConfig +
                ", probeContext=" + probeContext +
                '}';
    }

    private static TlsProbeConfig defaultConfig() {
        return new TlsProbeConfig(true, 60000L,
                60000L);
    }

    /**
     * Adapts TlsProbeConfig to the prober's TimeoutPolicy, reading the config on each call.
     */
    private static class TlsProbeTimeouts implements TlsSocketProber.TimeoutPolicy {

        private final TlsProbeConfig config;

        private TlsProbeTimeouts(TlsProbeConfig config) {
            this.config = config;
        }

        @Override
        public long getConnectTimeout() {
            return config.getConnectTimeout();
        }

        @Override
        public long getReadTimeout() {
            return config.getReadTimeout();
        }
    }

}
