/*
 * Reports how a TLS handshake ended: success, or failure with its cause.
 */
package com.netease.nimlib.net.tls;

/** The outcome of a TLS socket's handshake. */
public interface TlsSocketListener {
    void onHandshakeSuccess();

    void onHandshakeFailed(Throwable cause);
}
