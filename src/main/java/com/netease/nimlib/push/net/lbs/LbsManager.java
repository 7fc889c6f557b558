/*
 * Keeps the last successful LBS answer and passes every answer, failures included, to the
 * listeners. Only code 200 replaces the kept body, so after a failure getLastResponse still gives
 * the previous success, and it gives null before any success.
 */
package com.netease.nimlib.push.net.lbs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the link-balancing (LBS) server's last answer and hands each answer to its listeners. */
public class LbsManager {
    private static final LbsManager INSTANCE = new LbsManager();

    /**
     * Copy-on-write, so a listener may be added while a delivery is running; adding one twice
     * calls it twice.
     */
    private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    private volatile String lastResponse;

    public static LbsManager getInstance() {
        return INSTANCE;
    }

    public void addResponseListener(ResponseListener listener) {
        listeners.add(listener);
    }

    public String getLastResponse() {
        return lastResponse;
    }

    /** Called with each answer of the LBS request. */
    public void onResponse(int code, String response) {
        if (code == 200) {
            lastResponse = response;
        }
        for (ResponseListener listener : listeners) {
            listener.onResponse(code, response);
        }
    }

    public interface ResponseListener {
        void onResponse(int code, String response);
    }
}
