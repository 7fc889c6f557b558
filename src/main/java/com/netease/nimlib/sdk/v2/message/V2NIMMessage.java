/*
 * Immutable message with a client id and a creation time; toString joins them as "id@time", for
 * example "m1@1000".
 */
package com.netease.nimlib.sdk.v2.message;

/** A message as the V2 API hands it out. */
public class V2NIMMessage {
    private final String messageClientId;

    private final long createTime;

    public V2NIMMessage(String messageClientId, long createTime) {
        this.messageClientId = messageClientId;
        this.createTime = createTime;
    }

    public String getMessageClientId() {
        return messageClientId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return messageClientId + "@" + createTime;
    }
}
