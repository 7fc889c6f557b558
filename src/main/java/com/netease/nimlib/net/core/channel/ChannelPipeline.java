/*
 * Sits between a channel and its handlers. The fire methods pass events to every handler in
 * insertion order, while connect, close and write hand work to the channel on its event loop.
 * connect records its future so that later activity, an exception or inactivity can complete it.
 * Because a ChannelFuture keeps only its first outcome, the earliest of these events decides the
 * connect.
 */
package com.netease.nimlib.net.core.channel;

import android.util.SparseArray;

import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.util.EventLoopUtil;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel's events and operations. Connect runs on the loop and completes when the channel turns
 * active, or fails on an exception or after the timeout; reads reach the handlers flipped, ready to be
 * read; writes take a byte[] or a buffer being filled (flipped here).
 */
public class ChannelPipeline {
    private final Channel channel;
    private final EventLoop eventLoop;
    /**
     * Copy-on-write, so a handler can be added while an event is being delivered; the delivery
     * loop sees a snapshot.
     */
    private final List<ChannelHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Events complete only the latest connect's future and leave earlier futures as they are.
     */
    private volatile ChannelFuture connectFuture;

    public ChannelPipeline(Channel channel, EventLoop eventLoop) {
        this.channel = channel;
        this.eventLoop = eventLoop;
    }

    public ChannelPipeline addLast(ChannelHandler handler) {
        handlers.add(handler);
        return this;
    }

    public EventLoop eventLoop() {
        return eventLoop;
    }

    /**
     * Returns before the connect happens; the caller awaits or checks the returned future.
     */
    public ChannelFuture connect(LinkAddress address, SparseArray<Object> options, EventLoopGroup group, long timeout) {
        ChannelFuture future = new ChannelFuture(channel);
        connectFuture = future;
        eventLoop.execute(() -> {
            try {
                // initialize runs first so that the socket exists when connect is called.
                channel.initialize(options, timeout);
                channel.socket().connect(new InetSocketAddress(address.host, address.port));
            } catch (Throwable t) {
                // Any setup or connect exception fails the future through fireExceptionCaught, and
                // the channel is then closed.
                fireExceptionCaught(t);
                channel.close();
            }
        });
        // A timeout of zero or less sets no timer. For example, with 10000 a channel that is not
        // active after ten seconds fails with "connect timed out after 10000ms" and is closed.
        if (timeout > 0) {
            eventLoop.schedule(() -> {
                // If the connect has already succeeded or failed, the timer does nothing.
                if (future.isDone()) return;
                future.setFailure(new ChannelException("connect timed out after " + timeout + "ms", null));
                channel.close();
            }, timeout);
        }
        return future;
    }

    public void fireChannelActive() {
        // Marking success does nothing if the timer or an exception has already failed the future.
        if (connectFuture != null) connectFuture.setSuccess(null);
        for (ChannelHandler handler : handlers) handler.channelActive(channel);
    }

    public void fireChannelRead(Object message) {
        // Duplicating before the flip leaves the caller's position and limit untouched. For
        // example, a buffer filled up to position 12 reaches the handlers as bytes 0 to 12.
        ByteBuffer buffer = ((ByteBuffer) message).duplicate();
        buffer.flip();
        // Each handler gets its own duplicate, so one handler consuming bytes does not move
        // another's position; the bytes themselves are shared.
        for (ChannelHandler handler : handlers) handler.channelRead(channel, buffer.duplicate());
    }

    public void fireChannelReadComplete() {
        for (ChannelHandler handler : handlers) handler.channelReadComplete(channel);
    }

    public void fireExceptionCaught(Throwable cause) {
        if (connectFuture != null) connectFuture.setFailure(cause);
        for (ChannelHandler handler : handlers) handler.exceptionCaught(channel, cause);
    }

    public void fireChannelInactive() {
        // Going inactive before the channel turns active fails the connect; after a success it
        // changes nothing.
        if (connectFuture != null) connectFuture.setFailure(new ChannelException("channel closed", null));
        for (ChannelHandler handler : handlers) handler.channelInactive(channel);
    }

    public ChannelFuture close() {
        ChannelFuture future = new ChannelFuture(channel);
        // A close made from the loop thread runs at once; one made from another thread is queued
        // on the loop.
        EventLoopUtil.execute(eventLoop, () -> channel.doClose(future));
        return future;
    }

    public ChannelFuture write(Object message) {
        ChannelFuture promise = new ChannelFuture(channel);
        ByteBuffer buffer;
        if (message instanceof byte[]) {
            // A byte[] is wrapped whole, from 0 to its length, with no flip.
            buffer = ByteBuffer.wrap((byte[]) message);
        } else {
            // Any other message must be a ByteBuffer being filled. Its written part is sent, and
            // the caller's indices stay untouched.
            buffer = ((ByteBuffer) message).duplicate();
            buffer.flip();
        }
        EventLoopUtil.execute(eventLoop, () -> {
            try {
                channel.socket().write(buffer, promise);
            } catch (Throwable t) {
                // Exceptions from the socket fail this write's promise instead of reaching the
                // handlers.
                promise.setFailure(t);
            }
        });
        return promise;
    }
}
