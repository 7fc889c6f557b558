package com.netease.nimlib.net.tls;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.channel.ChannelPipeline;
import com.netease.nimlib.net.core.channel.NioChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public class TlsChannel implements NioChannel {

    private final TlsSocket tlsSocket;
    private final com.netease.nimlib.net.core.nio.NioEventLoop pipeline;

    private volatile SelectionKey selectionKey;

    private final ChannelPipeline handler;

    private final com.netease.nimlib.net.core.channel.ChannelFuture channelFuture;

    public TlsChannel(TlsSocket.Factory channelFactory, TlsSocketListener listener) {
        pipeline = new com.netease.nimlib.net.core.nio.NioEventLoop();
        handler = new ChannelPipeline(this, pipeline);
        tlsSocket = new TlsSocket(this, channelFactory, listener);
        channelFuture = new com.netease.nimlib.net.core.channel.ChannelFuture(this);
    }

    @Override
    public com.netease.nimlib.net.core.NetSocket socket() {
        return getTlsSocket();
    }

    @Override
    public ChannelPipeline pipeline() {
        return handler;
    }

    public TlsSocket getTlsSocket() {
        return tlsSocket;
    }

    @Override
    public EventLoop eventLoop() {
        return pipeline;
    }

    @Override
    public boolean isOpen() {
        return tlsSocket.isOpen();
    }

    @Override
    public void beginRead() {
        tlsSocket.beginRead();
    }

    @Override
    public void read() {
        tlsSocket.read();
    }

    @Override
    public void forceFlush() {
        tlsSocket.forceFlush();
    }

    @Override
    public void initialize(SparseArray<Object> options, long timeout) throws Exception {
        tlsSocket.initialize(options,timeout);
        register();
    }

    @Override
    public void close() {
        NimLog.info("TlsChannel",
                com.netease.nimlib.push.tls.TlsLogFormatter.format("close"));
        handler.close();
    }

    @Override
    public com.netease.nimlib.net.core.channel.ChannelFuture write(Object message) {
        return handler.write(message);
    }

    @Override
    public SelectionKey selectionKey() {
        return selectionKey;
    }

    @Override
    public void setSelectionKey(SelectionKey key) {
        selectionKey = key;
    }

    @Override
    public void doClose(com.netease.nimlib.net.core.channel.ChannelFuture future) {
        if (channelFuture.isDone()) {
            NimLog.error("TlsChannel",
                    com.netease.nimlib.push.tls.TlsLogFormatter.format("doClose when closeFuture isDone " + future));
            return;
        }
        boolean wasActive = tlsSocket.isActive();
        try {
            tlsSocket.close();
            channelFuture.setSuccess(null);
            future.setSuccess(null);
        } catch (Throwable t) {
            try {
                com.netease.nimlib.net.core.channel.ChannelException e =
                        new com.netease.nimlib.net.core.channel.ChannelException("Throwable in TlsChannel doClose", t);
                channelFuture.setFailure(e);
                future.setFailure(e);
            } finally {
                SelectionKey key = selectionKey;
                if (key != null) {
                    key.cancel();
                }
                if (wasActive && !tlsSocket.isActive()) {
                    handler.fireChannelInactive();
                }
                pipeline.shutdown();
            }
            return;
        }

        SelectionKey key = selectionKey;
        if (key != null) {
            key.cancel();
        }
        if (wasActive && !tlsSocket.isActive()) {
            handler.fireChannelInactive();
        }
        pipeline.shutdown();
    }

    /**
     * 处理读包
     */
    void handleRead(ByteBuffer buffer) {
        if ((buffer == null) || (buffer.position() <= 0)) {
            return;
        }
        handler.fireChannelRead(buffer);
        handler.fireChannelReadComplete();
    }

    /**
     * 异常处理
     */
    void handleException(Throwable t) {
        handler.fireExceptionCaught(t);
        if (isConnectionError(t) && isOpen()) {
            close();
        }
    }

    /**
     * 立即执行一次 select
     */
    void flush() throws IOException {
        pipeline.selectNow();
    }

    /**
     * 判断是否为读写等连接类错误（包括 cause 链中的 IOException）
     */
    private boolean isConnectionError(Throwable t) {
        if (t instanceof IOException) {
            return true;
        }

        if (t instanceof TlsException) {
            TlsErrorCode code = ((TlsException) t).getCode();
            return code == TlsErrorCode.READ_FAILED
                    || code == TlsErrorCode.WRITE_FAILED;
        }

        t = (t == null ? null : t.getCause());
        while (t != null) {
            if (t instanceof IOException) {
                return true;
            }
            t = t.getCause();
        }

        return false;
    }

    private void register() throws IOException {
        boolean selectorRebuilt = false;
        while (true) {
            try {
                selectionKey = tlsSocket.register(pipeline.selector(), this);
                return;
            } catch (CancelledKeyException e) {
                // 已取消的 key 可能仍在缓存中，先 selectNow 再重试一次
                if (!selectorRebuilt) {
                    pipeline.selectNow();
                    selectorRebuilt = true;
                } else {
                    throw e;
                }
            }
        }
    }
}
