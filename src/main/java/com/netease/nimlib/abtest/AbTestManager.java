/*
 * Builds the TLS probe settings afresh from the A/B preferences on every call. The enabled flag
 * comes from ABTestConfigHelper. The connect and receive timeouts are each read with a default of
 * 60000 when the key is absent, then passed through clampProbeTimeout.
 */
package com.netease.nimlib.abtest;

import com.netease.nimlib.biz.ABTestPreferences;
import com.netease.nimlib.push.tls.TlsProbeConfig;

/** Hands out the A/B settings that a feature reads as a whole. */
public class AbTestManager {
    private static final AbTestManager INSTANCE = new AbTestManager();

    public static AbTestManager getInstance() {
        return INSTANCE;
    }

    public TlsProbeConfig getTlsProbeConfig() {
        return new TlsProbeConfig(ABTestConfigHelper.isTlsProbeEnabled(),
                ABTestConfigHelper.clampProbeTimeout(ABTestPreferences.getPreferences().getLong("K_TLS_PROBE_CONNECT_TIMEOUT", 60000)),
                ABTestConfigHelper.clampProbeTimeout(ABTestPreferences.getPreferences().getLong("K_TLS_PROBE_RECEIVE_TIMEOUT", 60000)));
    }
}
