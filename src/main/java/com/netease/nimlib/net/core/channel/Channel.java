/*
 * A connection as the pipeline sees it: its socket, pipeline, event loop and selection key, plus
 * setup, reading, writing and closing. ChannelPipeline.connect calls initialize and then the
 * socket's connect on the loop, and ChannelPipeline.close runs doClose on the loop.
 */
package com.netease.nimlib.net.core.channel;

import android.util.SparseArray;

import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.NetSocket;

import java.nio.channels.SelectionKey;

/** A connection: its socket, pipeline and loop. */
public interface Channel {
    NetSocket socket();

    ChannelPipeline pipeline();

    EventLoop eventLoop();

    boolean isOpen();

    void beginRead();

    void initialize(SparseArray<Object> options, long timeout) throws Exception;

    void close();

    ChannelFuture write(Object message);

    SelectionKey selectionKey();

    /** Closes the socket and completes the future; run on the channel's loop. */
    void doClose(ChannelFuture future);
}
