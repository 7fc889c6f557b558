/*
 * A plain mutable record with no logic of its own; each setter stores its value as given.
 */
package com.teltalor.magic.core.model;

/** 按标签缓存的广告数据，带过期时间。 */
public class AdCache {
    /**
     * Write-only here: it has a setter but no getter.
     */
    private int id;
    private String tagId;
    private String data;
    /**
     * time and expire are raw longs that nothing in this class compares, so callers decide what
     * counts as expired.
     */
    private long time;
    private long expire;

    public void setId(int id) {
        this.id = id;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
