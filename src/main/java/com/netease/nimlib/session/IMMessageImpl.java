/*
 * Immutable stored message, a client uuid and a time, filled from the message table's first two
 * selected columns.
 */
package com.netease.nimlib.session;

/** A message as the local message store keeps it. */
public class IMMessageImpl {
    private final String uuid;

    private final long time;

    public IMMessageImpl(String uuid, long time) {
        this.uuid = uuid;
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTime() {
        return time;
    }
}
