/*
 * Callbacks a pipeline fires to its handlers in the order the handlers were added. Every method
 * does nothing by default, so a handler overrides only what it needs.
 */
package com.netease.nimlib.net.core.channel;

import java.nio.ByteBuffer;

/** What a channel's user hears: each read comes as a buffer ready to be read. */
public interface ChannelHandler {
    default void channelActive(Channel channel) {
    }

    default void channelRead(Channel channel, ByteBuffer message) {
    }

    default void channelReadComplete(Channel channel) {
    }

    default void exceptionCaught(Channel channel, Throwable cause) {
    }

    default void channelInactive(Channel channel) {
    }
}
