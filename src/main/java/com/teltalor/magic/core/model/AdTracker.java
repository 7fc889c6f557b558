/*
 * A plain mutable record of a report waiting to be retried; no retry logic lives here.
 */
package com.teltalor.magic.core.model;

/** 待重试的上报：URL、UA、已尝试次数与首次时间。 */
public class AdTracker {
    /**
     * Set-only, with no getter.
     */
    private int id;
    private String url;
    private String userAgent;
    /**
     * Callers raise the counter themselves through setCounter, and nothing here increments or caps
     * it.
     */
    private int counter;
    private long time;

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
