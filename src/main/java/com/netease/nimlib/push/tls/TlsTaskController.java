/*
 * Runs TlsScheduledTasks on a small bounded thread pool, wrapping each in a ProbeRunnable. The
 * wrapper drops a task that waited longer than the policy's max delay, or whose network type
 * changed since it was scheduled. When the pool and queue are full, the rejection handler discards
 * the oldest queued task and retries the new one; after shutdown it drops the new task instead.
 * The package-private constructor takes an executor and policy in place of the defaults.
 */
package com.netease.nimlib.push.tls;

import android.os.SystemClock;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.NetworkTypeUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Control TLS probe task execution and TTL behavior.
 */
public class TlsTaskController {

    private static final String TAG = "TlsTaskController";

    private final ExecutorService executor;

    private final SchedulePolicy policy;

    public TlsTaskController() {
        this(createExecutor(), new DefaultSchedulePolicy());
    }

    TlsTaskController(ExecutorService executor, SchedulePolicy policy) {
        this.executor = executor;
        this.policy = policy;
    }

    public void submit(TlsScheduledTask scheduledTask) {
        if (scheduledTask == null) {
            NimLog.e(TAG, TlsLogFormatter.format("skip schedule tls probe as task is null"));
            return ;
        }

        executor.execute(new ProbeRunnable(scheduledTask, policy));
    }

    /**
     * 2 core threads, up to 4 threads, queue of 2; threads beyond the core are created only when
     * the queue is full. Example: with 4 running and 2 queued, a seventh submit reaches the
     * handler, which drops the oldest queued task and requeues the new one.
     */
    private static ExecutorService createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                2, 4,
                30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2),
                new ProbeThreadFactory(),
                (r, e) -> {
                    if (e.isShutdown()) {
                        NimLog.e(TAG, TlsLogFormatter.format("drop tls probe as scheduler is shutdown: "
                                + r));
                        return ;
                    }

                    NimLog.e(TAG, TlsLogFormatter.format("drop oldest queued tls probe: "
                            + e.getQueue().poll() + ", incoming=" + r));
                    try {
                        // If another thread fills the freed slot first, this execute is rejected
                        // again and re-enters the handler; any throwable is logged.
                        e.execute(r);
                    } catch (Throwable t) {
                        NimLog.e(TAG, TlsLogFormatter.format("resubmit tls probe failed after dropping oldest"), t);
                    }
                });
        // Lets idle core threads exit after 30 seconds, so an idle pool can shrink to zero
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public void shutdown() {
        try {
            executor.shutdown();
        } catch (Throwable tr) {
            NimLog.e(TAG, TlsLogFormatter.format("Exception in shutdown"), tr);
        }
    }

    interface SchedulePolicy {

        long getMaxDelay();

        int getNetworkType();

    }

    /**
     * Max delay is 60 seconds, and the network type is read fresh on each call.
     */
    private static class DefaultSchedulePolicy implements SchedulePolicy {

        @Override
        public int getNetworkType() {
            return NetworkTypeUtil.getNetworkType(SdkContext.getContext());
        }

        @Override
        public long getMaxDelay() {
            return 60 * 1000L;
        }

    }

    private static class ProbeThreadFactory implements ThreadFactory {

        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TlsProbe#" + count.getAndIncrement());
            try {
                thread.setPriority(Thread.NORM_PRIORITY);
            } catch (Throwable tr) {
                NimLog.e(TAG, TlsLogFormatter.format("set tls probe thread priority failed"), tr);
            }
            return thread;
        }

    }

    private static class ProbeRunnable implements Runnable {

        private final TlsScheduledTask task;

        private final SchedulePolicy policy;

        private ProbeRunnable(TlsScheduledTask task, SchedulePolicy policy) {
            this.task = task;
            this.policy = policy;
        }

        @Override
        public void run() {
            try {
                long now = SystemClock.elapsedRealtime();
                long maxDelay = policy.getMaxDelay();
                long delay = now - task.getScheduledTime();
                if (delay > maxDelay) {
                    NimLog.e(TAG, TlsLogFormatter.format("Skipping " + task
                            + " due to excessive delay: " + now + " - "
                            + task.getScheduledTime() + " > " + maxDelay));
                    return ;
                }

                int networkType = policy.getNetworkType();
                if (networkType != task.getNetworkType()) {
                    NimLog.e(TAG, TlsLogFormatter.format("Skipping " + task
                            + " due to network type changed: " + task.getNetworkType()
                            + " -> " + networkType));
                    return ;
                }

                task.execute();
            } catch (Throwable tr) {
                NimLog.e(TAG, TlsLogFormatter.format("Exception in scheduleTask"), tr);
            }
        }

        @Override
        public String toString() {
            return "ProbeRunnable{" +
                    "task=" + task +
                    '}';
        }
    }

}
