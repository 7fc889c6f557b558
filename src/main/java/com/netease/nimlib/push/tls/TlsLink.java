package com.netease.nimlib.push.tls;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/** A TLS link, from its entry "host:port"; the TLS peer (SNI) is the host. */
public class TlsLink extends LinkAddress {
    public TlsLink(String entry) {
        super(entry.substring(0, Math.max(entry.lastIndexOf(':'), 0)), parsePort(entry));
    }

    public String getTargetHost() {
        return host;
    }

    private static int parsePort(String entry) {
        try {
            return Integer.parseInt(entry.substring(entry.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
