/*
 * The stage of a TLS link that failed: the TCP connect, the handshake, a read or a write.
 */
package com.netease.nimlib.net.tls;

public enum TlsErrorCode {
    TCP_CONNECT_FAILED,
    HANDSHAKE_FAILED,
    READ_FAILED,
    WRITE_FAILED
}
