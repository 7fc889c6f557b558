/*
 * Decides whether a TLS probe should be scheduled for a context and the current endpoint, then
 * hands it to TlsLinkManager. The checks run in this order: non-null context, AB config present
 * and enabled, network connected, current endpoint TCP, app not in background, and cache
 * needsRefresh. Any exception is logged and swallowed, so the caller never sees it.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.abtest.AbTestManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.network.NetworkMonitor;
import com.netease.nimlib.push.PushCore;
import com.netease.nimlib.push.net.lbs.LinkEndpoint;

/**
 * Triggers TLS probes.
 */
public class TlsLinkProbeTrigger {

    private static final String TAG = "TlsLinkProbeTrigger";

    public static void trigger(TlsProbeContext probeContext, LinkEndpoint endpoint) {
        try {
            if (probeContext == null) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as context is null"));
                return ;
            }

            TlsProbeConfig config = AbTestManager.getInstance().getTlsProbeConfig();
            if (config == null || !config.isEnabled()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as AB disabled, context=" + probeContext
                        + ", config=" + config));
                return ;
            }

            if (!NetworkMonitor.isNetworkConnected()) {
                NimLog.e(TAG, TlsLogFormatter.format("skip TLS probe as isNetworkConnected false, context=" + probeContext));
                return ;
            }

            // Only probe while the current link is TCP.
            if (!isTcpLink(endpoint)) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as current link is not TCP, context=" + probeContext
                        + ", link=" + endpoint + ", linkType=" + (endpoint == null ? null : endpoint.getType())));
                return ;
            }

            PushCore pushCore = PushCore.getInstance();
            // A null PushCore does not block the probe; only a known background state does.
            if (pushCore != null && !pushCore.isForeground()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as app is background, context=" + probeContext));
                return ;
            }

            // needsRefresh is false after a success on the current config, or once a loaded config
            // has no links left; before any load it is true, so the first probe goes ahead.
            if (!TlsLinkCache.getInstance().needsRefresh()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as no available tlslink in memory, context=" + probeContext));
                return ;
            }

            NimLog.d(TAG, TlsLogFormatter.format("trigger TLS probe, context=" + probeContext + ", config=" + config));
            TlsLinkManager.getInstance().submitProbe(probeContext, config);
        } catch (Throwable tr) {
            NimLog.e(TAG, TlsLogFormatter.format("ignore TLS probe trigger exception, context=" + probeContext), tr);
        }
    }

    /**
     * A null endpoint counts as not TCP.
     */
    private static boolean isTcpLink(LinkEndpoint endpoint) {
        return endpoint != null && endpoint.getType() == LinkEndpoint.Type.TCP;
    }

}
