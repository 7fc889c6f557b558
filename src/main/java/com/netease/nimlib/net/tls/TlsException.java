/*
 * Unchecked TLS failure carrying its stage code. The message is the code name, a colon and a
 * space, then the text, for example HANDSHAKE_FAILED: timeout.
 */
package com.netease.nimlib.net.tls;

/** A TLS link's failure, with its code. */
public class TlsException extends RuntimeException {
    private final TlsErrorCode code;

    public TlsException(TlsErrorCode code, String message) {
        this(code, message, null);
    }

    public TlsException(TlsErrorCode code, String message, Throwable cause) {
        super(code + ": " + message, cause);
        this.code = code;
    }

    public TlsErrorCode getCode() {
        return code;
    }
}
