/*
 * A plain mutable record of a creative file with no behavior; values are stored as given.
 */
package com.teltalor.magic.core.model;

/** 广告素材文件：URL 与本地路径。 */
public class AdData {
    /**
     * Only settable; no getter reads it back.
     */
    private int id;
    private String url;
    private String path;
    /**
     * A raw timestamp whose meaning is left to callers.
     */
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
