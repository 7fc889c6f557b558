/*
 * Builds WebSocket connections. One DefaultEventLoop made per bootstrap serves as the pipeline
 * event loop for every channel this bootstrap creates. connect passes the shared options, event
 * loop group and timeout to each new channel's pipeline. release shuts that shared executor down.
 */
package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

import com.netease.nimlib.net.common.DefaultEventLoop;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.net.core.channel.EventLoopGroup;
import com.netease.nimlib.push.net.lbs.LinkAddress;

public final class WebSocketBootstrap {

    private final SparseArray<Object> options = new SparseArray<>();
    /**
     * Shared by all channels from this bootstrap, so shutting it down in release affects every one
     * of them.
     */
    private final DefaultEventLoop executor;

    private EventLoopGroup eventLoop;
    private long timeout;

    public WebSocketBootstrap() {
        executor = new DefaultEventLoop();
    }

    public <T> WebSocketBootstrap setOption(
            int option,
            T value) {
        // A null value removes the option instead of storing null.
        if (value == null) {
            synchronized (options) {
                options.remove(option);
            }
        } else {
            synchronized (options) {
                options.put(option, value);
            }
        }
        return this;
    }

    public WebSocketBootstrap setEventLoop(EventLoopGroup eventLoop) {
        this.eventLoop = eventLoop;
        return this;
    }

    public WebSocketBootstrap setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public ChannelFuture connect(LinkAddress address, WebSocketOpenListener listener) {
        // The listener is told when the WebSocket opens, after the pipeline has seen
        // channelActive.
        WebSocketChannel channel = new WebSocketChannel(executor, listener);
        return channel.pipeline().connect(address, options, eventLoop, timeout);
    }

    public void release() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
