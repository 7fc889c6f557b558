/*
 * Reports the QUIC library as never loaded; isLibraryLoaded always returns false.
 */
package com.netease.nimlib.quic;

/** The QUIC link; its native library is not part of this app. */
public final class QuicClient {
    private QuicClient() {
    }

    public static boolean isLibraryLoaded() {
        return false;
    }
}
