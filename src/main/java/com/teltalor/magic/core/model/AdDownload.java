/*
 * A plain mutable download record without logic; every field is set and read back as given.
 */
package com.teltalor.magic.core.model;

/** 下载记录：URL、本地路径与状态。 */
public class AdDownload {
    /**
     * Only settable; no getter exposes it.
     */
    private int id;
    private String url;
    private String path;
    /**
     * A bare int with no constants defined here, so its values take their meaning from the code
     * that sets them.
     */
    private int status;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
