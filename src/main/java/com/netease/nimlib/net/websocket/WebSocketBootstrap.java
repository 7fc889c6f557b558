package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

public final class WebSocketBootstrap {

    private final SparseArray<Object> options = new SparseArray<>();
    private final com.netease.nimlib.net.common.DefaultEventLoop executor;

    private com.netease.nimlib.net.core.channel.EventLoopGroup eventLoop;
    private long timeout;

    public WebSocketBootstrap() {
        executor = new com.netease.nimlib.net.common.DefaultEventLoop();
    }

    public <T> WebSocketBootstrap setOption(
            int option,
            T value) {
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

    public WebSocketBootstrap setEventLoop(com.netease.nimlib.net.core.channel.EventLoopGroup eventLoop) {
        this.eventLoop = eventLoop;
        return this;
    }

    public WebSocketBootstrap setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public com.netease.nimlib.net.core.channel.ChannelFuture connect(com.netease.nimlib.push.net.lbs.LinkAddress address, WebSocketOpenListener listener) {
        WebSocketChannel channel = new WebSocketChannel(executor, listener);
        return channel.pipeline().connect(address, options, eventLoop, timeout);
    }

    public void release() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
