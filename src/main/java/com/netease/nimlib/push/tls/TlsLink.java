/*
 * Parses a "host:port" entry into a TLS link whose host is also the name the handshake checks. The
 * split is at the last colon. "h:443" gives host "h" and port 443. "h" alone gives host "" and
 * port -1, which isValid rejects.
 */
package com.netease.nimlib.push.tls;

import android.text.TextUtils;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkEndpoint;
import com.netease.nimlib.sdk.IPVersion;

/** A TLS link, from its entry "host:port"; the TLS peer (SNI) is the host. */
public class TlsLink extends LinkAddress {
    public final LinkEndpoint.Type protocol = LinkEndpoint.Type.TLS;

    private boolean connected;

    private IPVersion ipVersion;

    public TlsLink(String entry) {
        super(entry.substring(0, Math.max(entry.lastIndexOf(':'), 0)), parsePort(entry));
    }

    public String getTargetHost() {
        return host;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(host);
    }

    public String getAddress() {
        return describe();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setIpVersion(IPVersion ipVersion) {
        this.ipVersion = ipVersion;
    }

    private static int parsePort(String entry) {
        try {
            // Text after the last colon that is not a whole number gives -1, and so does an empty
            // port as in "h:".
            return Integer.parseInt(entry.substring(entry.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
