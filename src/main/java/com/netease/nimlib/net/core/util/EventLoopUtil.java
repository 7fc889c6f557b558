/*
 * Runs a task inline when the caller is already on the given loop, and otherwise queues it on that
 * loop.
 */
package com.netease.nimlib.net.core.util;

import com.netease.nimlib.net.core.EventLoop;

public final class EventLoopUtil {
    private EventLoopUtil() {
    }

    /** Runs the task now when on the loop, else on the loop. */
    public static void execute(EventLoop loop, Runnable task) {
        if (loop.inEventLoop()) task.run();
        else loop.execute(task);
    }
}
