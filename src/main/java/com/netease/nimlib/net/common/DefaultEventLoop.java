/*
 * Runs tasks on one daemon thread owned by a single-thread scheduled executor. execute and
 * schedule hand work to that executor, and after shutdown both drop new work without reporting it.
 */
package com.netease.nimlib.net.common;

import com.netease.nimlib.net.core.EventLoop;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** An event loop on one thread of its own; once shut down, it drops what it is given. */
public class DefaultEventLoop implements EventLoop {
    private volatile Thread thread;
    /**
     * The thread factory records the thread it creates so inEventLoop can compare against it. The
     * thread is a daemon so it does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        thread = new Thread(runnable, "nim-event-loop");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException stopped) {
            // The loop was shut down: the work is dropped.
        }
    }

    @Override
    public boolean inEventLoop() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void schedule(Runnable task, long delayMillis) {
        try {
            executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            // The loop was shut down: the work is dropped.
        }
    }

    public void shutdown() {
        // shutdownNow also discards queued and delayed tasks and interrupts the task that is
        // running.
        executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }
}
