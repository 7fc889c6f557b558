/*
 * Writes a probe's start and result as info lines under one tag. The endpoint prints through its
 * toString, so its type, address and any trace id appear in every line.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkEndpoint;

/** Reports TLS probes to the IM SDK's event log. */
public final class TlsProbeReporter {
    private static final String TAG = "TlsProbeReporter";

    private TlsProbeReporter() {
    }

    public static void onProbeStart(LinkEndpoint endpoint) {
        NimLog.info(TAG, "probe start: " + endpoint);
    }

    public static void reportProbeResult(LinkEndpoint endpoint, String targetHost, int code, String description, boolean success) {
        NimLog.info(TAG, "probe result: " + endpoint + ", target=" + targetHost + ", code=" + code
                + ", success=" + success + ", " + description);
    }
}
