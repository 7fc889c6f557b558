/*
 * A plain mutable record of one log line; the setters store values unchanged.
 */
package com.teltalor.magic.core.model;

/** 一条 SDK 日志。 */
public class AdLog {
    /**
     * Set-only, with no getter.
     */
    private int id;
    private String content;
    /**
     * Stored as given; this class never fills it.
     */
    private long time;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
