/*
 * The socket operations a channel needs: start a connect, finish it once the selector reports it,
 * report whether the socket is usable, and write with a promise.
 */
package com.netease.nimlib.net.core;

import com.netease.nimlib.net.core.channel.ChannelFuture;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/** The socket under a channel. */
public interface NetSocket {
    boolean connect(SocketAddress address) throws Exception;

    boolean isActive();

    void finishConnect() throws Exception;

    /** Writes the buffer's remaining bytes and completes the promise. */
    void write(ByteBuffer buffer, ChannelFuture promise);
}
