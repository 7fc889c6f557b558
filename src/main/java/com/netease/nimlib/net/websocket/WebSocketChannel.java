/*
 * Channel over a NimWebSocket, driven by OkHttp WebSocketListener callbacks rather than a
 * selector. onOpen stores the WebSocket, fires channelActive, then notifies the open listener.
 * Binary frames become ByteBuffers fed into the pipeline, and onFailure and onClosed both close
 * the channel. doClose clears and closes the socket once, guarded by closeFuture, and posts
 * channelInactive to the event loop if the socket went inactive.
 */
package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.common.DefaultEventLoop;
import com.netease.nimlib.net.common.LinkException;
import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.NetSocket;
import com.netease.nimlib.net.core.channel.Channel;
import com.netease.nimlib.net.core.channel.ChannelException;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.net.core.channel.ChannelPipeline;
import com.netease.nimlib.net.core.util.EventLoopUtil;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketChannel implements Channel {

    private final NimWebSocket socket;
    private final ChannelPipeline pipeline;

    /**
     * Completed by the first doClose; after that, later closes only log.
     */
    private final ChannelFuture closeFuture;

    public WebSocketChannel(DefaultEventLoop executor, final WebSocketOpenListener listener) {
        // The bootstrap's executor becomes the pipeline's event loop, which eventLoop() returns.
        pipeline = new ChannelPipeline(this, executor);
        socket = new NimWebSocket(this, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                NimLog.info("WebSocketChannel", "onOpen " + webSocket + " "+response);
                // The WebSocket is stored before channelActive, so a handler that writes on
                // activation finds the socket open instead of a failed promise.
                WebSocketChannel.this.socket.setWebSocket(webSocket);
                pipeline().fireChannelActive();
                if (listener != null) {
                    listener.onOpen(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                NimLog.error("WebSocketChannel", "onFailure " + webSocket + " "+t+" "+ response);
                handleFailure(t, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // Text frames are only logged and never reach the pipeline.
                NimLog.error("WebSocketChannel", String.format("onMessage String %s %s", webSocket, text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                try {
                    NimLog.debug("WebSocketChannel", "onMessage ByteString " + webSocket + " "+bytes.size());
                    // After put, the position equals the frame size, and the buffer is passed
                    // without a flip.
                    ByteBuffer buffer = ByteBuffer.allocate(bytes.size());
                    buffer.put(bytes.toByteArray());
                    pipeline.fireChannelRead(buffer);
                    pipeline.fireChannelReadComplete();
                } catch (Exception e) {
                    // closeForce is false, so only an IOException closes the channel.
                    handleReadError(e, false);
                }

            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                NimLog.info("WebSocketChannel", "onClosing " + webSocket + " "+code+" "+reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                NimLog.info("WebSocketChannel", "onClosed " + webSocket + " "+code+" "+reason);
                // A completed close closes the channel through the pipeline; onClosing only logs.
                close();
            }
        });

        closeFuture = new ChannelFuture(this);
    }

    @Override
    public NetSocket socket() {
        return getSocket();
    }

    @Override
    public ChannelPipeline pipeline() {
        return pipeline;
    }

    public NimWebSocket getSocket() {
        return socket;
    }

    @Override
    public EventLoop eventLoop() {
        return pipeline.eventLoop();
    }

    @Override
    public boolean isOpen() {
        return socket.isOpen();
    }

    @Override
    public void beginRead() {

    }

    @Override
    public void initialize(SparseArray<Object> options, long timeout) throws Exception {
        getSocket().initialize(options, timeout);
    }

    @Override
    public void close() {
        NimLog.info("WebSocketChannel", "close");
        pipeline.close();
    }

    private void handleFailure(Throwable t, Response response) {
        NimLog.error("WebSocketChannel", "fail " + t + " " + response);
        // A null response becomes the text "null" through string concatenation.
        pipeline.fireExceptionCaught(new LinkException(LinkAddress.LinkType.WEBSOCKET, response+"", t));
        close();
    }

    @Override
    public ChannelFuture write(Object msg) {
        return pipeline.write(msg);
    }

    @Override
    public SelectionKey selectionKey() {
        // No selector is involved, so there is never a key.
        return null;
    }

    private void handleReadError(Throwable t, boolean closeForce) {
        NimLog.error("WebSocketChannel", "handleReadException " + t + " " + t);
        // readComplete is fired before the exception, then the channel closes if it is still open
        // and either forced or failing with an IOException.
        pipeline.fireChannelReadComplete();
        pipeline.fireExceptionCaught(t);
        if (isOpen() && (closeForce || t instanceof IOException)) {
            close();
        }
    }

    @Override
    public void doClose(ChannelFuture future) {
        if (closeFuture.isDone()) {
            NimLog.error("WebSocketChannel", "doClose when closeFuture isDone " + future);
            return;
        }

        // Captured before closing, so the inactive event fires only on a real active-to-inactive
        // change.
        boolean wasActive = socket.isActive();
        try {
            getSocket().closeWebSocket();
            closeFuture.setSuccess(null);
            future.setSuccess(null);
        } catch (Throwable t) {
            closeFuture.setFailure(new ChannelException("Throwable in NioSocketChannel doClose", t));
            // Both futures carry the same ChannelException.
            future.setFailure(closeFuture.cause());
        } finally {
            // This runs on both paths. The inactive event is handed to EventLoopUtil.execute with
            // the channel's event loop instead of being fired inline.
            if (wasActive && !getSocket().isActive()) {
                EventLoopUtil.execute(eventLoop(), new Runnable() {
                    @Override
                    public void run() {
                        pipeline.fireChannelInactive();
                    }
                });
            }
        }
    }
}
