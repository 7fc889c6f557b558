/*
 * Adapts a TlsSocket to the NIO channel interface. Each channel owns its own NioEventLoop,
 * ChannelPipeline, TlsSocket and close future. Most calls delegate to the socket or the pipeline,
 * while handleRead and handleException turn read buffers and errors into pipeline events.
 * initialize sets up the socket and then registers it with the loop's selector. doClose tears down
 * once: it closes the socket, completes the futures, cancels the selection key, fires
 * channelInactive only on an active-to-inactive change, and shuts down the loop.
 */
package com.netease.nimlib.net.tls;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.NetSocket;
import com.netease.nimlib.net.core.channel.ChannelException;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.net.core.channel.ChannelPipeline;
import com.netease.nimlib.net.core.channel.NioChannel;
import com.netease.nimlib.net.core.nio.NioEventLoop;
import com.netease.nimlib.push.tls.TlsLogFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public class TlsChannel implements NioChannel {

    private final TlsSocket tlsSocket;
    private final NioEventLoop eventLoop;

    /**
     * Volatile so that a key stored by one thread is seen by another thread that reads it in
     * doClose.
     */
    private volatile SelectionKey selectionKey;

    private final ChannelPipeline pipeline;

    /**
     * Completed by doClose on success or failure; once it is done, further doClose calls only log.
     */
    private final ChannelFuture channelFuture;

    public TlsChannel(TlsSocket.Factory channelFactory, TlsSocketListener listener) {
        // Each channel gets its own loop, so shutting it down in doClose affects only this
        // channel.
        eventLoop = new NioEventLoop();
        pipeline = new ChannelPipeline(this, eventLoop);
        tlsSocket = new TlsSocket(this, channelFactory, listener);
        channelFuture = new ChannelFuture(this);
    }

    @Override
    public NetSocket socket() {
        return getTlsSocket();
    }

    @Override
    public ChannelPipeline pipeline() {
        return pipeline;
    }

    public TlsSocket getTlsSocket() {
        return tlsSocket;
    }

    @Override
    public EventLoop eventLoop() {
        return eventLoop;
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
        // Registration follows socket setup, and the resulting key is stored in selectionKey.
        register();
    }

    @Override
    public void close() {
        NimLog.info("TlsChannel",
                TlsLogFormatter.format("close"));
        // Closing goes through the pipeline rather than calling doClose directly.
        pipeline.close();
    }

    @Override
    public ChannelFuture write(Object message) {
        return pipeline.write(message);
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
    public void doClose(ChannelFuture future) {
        if (channelFuture.isDone()) {
            NimLog.error("TlsChannel",
                    TlsLogFormatter.format("doClose when closeFuture isDone " + future));
            return;
        }
        // Captured before closing, so channelInactive fires only when the socket really goes from
        // active to inactive.
        boolean wasActive = tlsSocket.isActive();
        try {
            tlsSocket.close();
            channelFuture.setSuccess(null);
            future.setSuccess(null);
        } catch (Throwable t) {
            // Both futures fail with the same wrapped exception. The finally block still cancels
            // the key, fires inactive and shuts the loop down, and the return keeps that cleanup
            // from running twice.
            try {
                ChannelException e =
                        new ChannelException("Throwable in TlsChannel doClose", t);
                channelFuture.setFailure(e);
                future.setFailure(e);
            } finally {
                SelectionKey key = selectionKey;
                if (key != null) {
                    key.cancel();
                }
                if (wasActive && !tlsSocket.isActive()) {
                    pipeline.fireChannelInactive();
                }
                eventLoop.shutdown();
            }
            return;
        }

        // On the success path, the same cleanup order applies: key cancelled, inactive event if
        // state changed, then loop shutdown.
        SelectionKey key = selectionKey;
        if (key != null) {
            key.cancel();
        }
        if (wasActive && !tlsSocket.isActive()) {
            pipeline.fireChannelInactive();
        }
        eventLoop.shutdown();
    }

    /**
     * 处理读包
     */
    void handleRead(ByteBuffer buffer) {
        // The test is on position, not remaining. A buffer with 12 bytes written sits at position
        // 12 and is forwarded unflipped, while position 0 means nothing arrived.
        if ((buffer == null) || (buffer.position() <= 0)) {
            return;
        }
        pipeline.fireChannelRead(buffer);
        pipeline.fireChannelReadComplete();
    }

    /**
     * 异常处理
     */
    void handleException(Throwable t) {
        // Every error reaches the pipeline, but only connection errors close a still-open channel;
        // other errors leave it open.
        pipeline.fireExceptionCaught(t);
        if (isConnectionError(t) && isOpen()) {
            close();
        }
    }

    /**
     * 立即执行一次 select
     */
    void flush() throws IOException {
        eventLoop.selectNow();
    }

    /**
     * 判断是否为读写等连接类错误（包括 cause 链中的 IOException）
     */
    private boolean isConnectionError(Throwable t) {
        // Example: a RuntimeException whose cause is a SocketException counts through the cause
        // walk, but a TlsException with any code other than READ_FAILED or WRITE_FAILED returns
        // false without checking its cause.
        if (t instanceof IOException) {
            return true;
        }

        if (t instanceof TlsException) {
            TlsErrorCode code = ((TlsException) t).getCode();
            return code == TlsErrorCode.READ_FAILED
                    || code == TlsErrorCode.WRITE_FAILED;
        }

        // A null throwable ends here with false.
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
        // One retry is allowed. The first CancelledKeyException triggers selectNow, which lets the
        // selector drop cancelled keys, and a second one is rethrown.
        boolean selectorRebuilt = false;
        while (true) {
            try {
                selectionKey = tlsSocket.register(eventLoop.selector(), this);
                return;
            } catch (CancelledKeyException e) {
                // 已取消的 key 可能仍在缓存中，先 selectNow 再重试一次
                if (!selectorRebuilt) {
                    eventLoop.selectNow();
                    selectorRebuilt = true;
                } else {
                    throw e;
                }
            }
        }
    }
}
