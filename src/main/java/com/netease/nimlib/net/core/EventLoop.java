/*
 * Runs a channel's work now or after a delay, and tells callers whether they are already on the
 * loop.
 */
package com.netease.nimlib.net.core;

/** The thread a channel's work runs on. */
public interface EventLoop {
    void execute(Runnable task);

    boolean inEventLoop();

    void schedule(Runnable task, long delayMillis);
}
