/*
 * Process-wide entry point that owns a TlsTaskController and wraps each submitted probe context
 * and config in a TlsScheduledTask. reset shuts down the current controller's executor and drops
 * the instance, so the next getInstance builds a fresh controller.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.log.NimLog;

/**
 * Schedules TLS probe tasks.
 */
public class TlsLinkManager {

    private static final String TAG = "TlsLinkManager";

    private static TlsLinkManager instance;

    private final TlsTaskController taskController;

    public static synchronized TlsLinkManager getInstance() {
        if (null == instance) {
            instance = new TlsLinkManager();
        }
        return instance;
    }

    /**
     * ExecutorService.shutdown lets tasks already queued still run; later submits to the old
     * executor reach the rejection handler, which drops them.
     */
    public static synchronized void reset() {
        TlsLinkManager manager = instance;
        if (manager != null) {
            manager.shutdown();
        }

        instance = null;
    }

    public TlsLinkManager() {
        // Start LBS listener before creating the scheduler.
        TlsLinkCache.getInstance();
        taskController = new TlsTaskController();
    }

    public void submitProbe(TlsProbeContext probeContext, TlsProbeConfig probeConfig) {
        NimLog.d(TAG, TlsLogFormatter.format("submit tls probe task: " + probeContext + ", config=" + probeConfig));
        taskController.submit(new TlsScheduledTask(probeContext, probeConfig));
    }

    public void shutdown() {
        NimLog.d(TAG, TlsLogFormatter.format("shutdown tls link manager"));
        taskController.shutdown();
    }

}
