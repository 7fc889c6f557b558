/*
 * Drives channels from one daemon thread that blocks in select. execute queues a task and wakes
 * the selector, and each pass runs all queued tasks before handling the ready keys. schedule waits
 * on a separate timer thread and then queues the task, so delayed work still runs on the loop
 * thread. Each ready key's attachment must be a NioChannel, and dispatch hands connect, read and
 * write readiness to it. shutdown stops the timer and ends the loop, which then closes the
 * selector.
 */
package com.netease.nimlib.net.core.nio;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.core.EventLoop;
import com.netease.nimlib.net.core.channel.NioChannel;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An event loop on a selector of its own: it runs the tasks given to it and, for each ready key,
 * finishes the connect, reads or flushes the NioChannel attached to it.
 */
public class NioEventLoop implements EventLoop {
    private final Selector selector;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Timer timer = new Timer("nim-nio-timer", true);
    private final Thread thread;
    /**
     * Volatile, so the loop sees a shutdown from another thread once the selector is woken.
     */
    private volatile boolean running = true;

    public NioEventLoop() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            throw new IllegalStateException("no selector", e);
        }
        // The thread is assigned before it starts, so inEventLoop answers correctly from the first
        // task.
        thread = new Thread(this::loop, "nim-nio-loop");
        thread.setDaemon(true);
        thread.start();
    }

    public Selector selector() {
        return selector;
    }

    public int selectNow() throws IOException {
        return selector.selectNow();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
        // Wakes a blocked select so the task runs now rather than at the next I/O event.
        selector.wakeup();
    }

    @Override
    public boolean inEventLoop() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void schedule(Runnable task, long delayMillis) {
        // The timer thread only queues the task; the task itself runs on the loop thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMillis);
    }

    public void shutdown() {
        running = false;
        // Cancelling the timer drops delayed tasks that are not yet due.
        timer.cancel();
        selector.wakeup();
    }

    private void loop() {
        while (running) {
            try {
                selector.select();
                Runnable task;
                while ((task = tasks.poll()) != null) task.run();
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // The selector never clears its selected set, so the key is removed by hand;
                    // leaving it in would dispatch it again on the next pass.
                    keys.remove();
                    dispatch(key);
                }
            } catch (Throwable t) {
                // A failing task or channel is logged and the loop carries on, so one error does
                // not stop I/O for the other channels.
                NimLog.error("NioEventLoop", "loop error: " + t);
            }
        }
        try {
            selector.close();
        } catch (IOException ignored) {
            // The loop is over either way.
        }
    }

    private void dispatch(SelectionKey key) throws Exception {
        NioChannel channel = (NioChannel) key.attachment();
        try {
            // Connect readiness is handled first, then read and write in the same pass. The
            // isValid checks skip read and write on a key cancelled by an earlier step, for
            // example when a failed connect closes the channel.
            if (key.isConnectable()) channel.socket().finishConnect();
            if (key.isValid() && key.isReadable()) channel.read();
            if (key.isValid() && key.isWritable()) channel.forceFlush();
        } catch (CancelledKeyException ignored) {
            // The channel was closed meanwhile.
        }
    }
}
