/*
 * One-shot outcome of a channel operation, backed by a latch with a count of one. Whichever of
 * setSuccess or setFailure is called first completes it, later calls are ignored, and await blocks
 * until completion or timeout.
 */
package com.netease.nimlib.net.core.channel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The outcome of a channel operation; the first outcome set wins. */
public class ChannelFuture {
    private final Channel channel;
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Null on success; it is written before the latch counts down, so a waiter woken by await sees
     * it.
     */
    private volatile Throwable cause;

    public ChannelFuture(Channel channel) {
        this.channel = channel;
    }

    public Channel channel() {
        return channel;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public boolean isSuccess() {
        return isDone() && cause == null;
    }

    public Throwable cause() {
        return cause;
    }

    public synchronized void setSuccess(Object result) {
        // The result argument is not kept; success simply means done with no cause.
        if (!isDone()) done.countDown();
    }

    public synchronized void setFailure(Throwable failure) {
        if (isDone()) return;
        cause = failure;
        done.countDown();
    }

    /** Waits until done; false when the time ran out. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return done.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
