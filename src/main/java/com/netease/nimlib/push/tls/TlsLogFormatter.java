/*
 * Adds the "[TLS] " prefix; for example, "probe start" becomes "[TLS] probe start".
 */
package com.netease.nimlib.push.tls;

/** The TLS parts' log lines carry one prefix, so they can be found together. */
public final class TlsLogFormatter {
    private TlsLogFormatter() {
    }

    public static String format(String message) {
        return "[TLS] " + message;
    }
}
