/*
 * An immutable outcome built only through create, where only code 0 counts as success.
 * TlsSocketProber uses -101 for a failed TCP connect or socket and -102 for a failed handshake.
 */
package com.netease.nimlib.push.tls;

/** The outcome of a TLS probe step: code 0 on success, a negative code otherwise. */
public class TlsProbeResult {
    private final int code;

    private final String message;

    private final Throwable cause;

    private TlsProbeResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static TlsProbeResult create(int code, String message) {
        return new TlsProbeResult(code, message, null);
    }

    public static TlsProbeResult create(int code, String message, Throwable cause) {
        return new TlsProbeResult(code, message, cause);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // The cause is printed only when one was given, so results without a cause stay short in
        // logs.
        return "TlsProbeResult{code=" + code + ", message=" + message + (cause == null ? "" : ", cause=" + cause) + '}';
    }
}
