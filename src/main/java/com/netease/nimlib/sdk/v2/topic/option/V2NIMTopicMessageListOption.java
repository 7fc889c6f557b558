/*
 * Immutable time window and paging direction for a topic-reply query, fixed at construction. The
 * getters return the values unchanged, and nothing checks that beginTime comes before endTime.
 */
package com.netease.nimlib.sdk.v2.topic.option;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;

/** A query of a topic's replies: the time window (0 leaves a side open) and the paging direction. */
public class V2NIMTopicMessageListOption {
    private final long beginTime;

    private final long endTime;

    private final V2NIMQueryDirection direction;

    public V2NIMTopicMessageListOption(long beginTime, long endTime, V2NIMQueryDirection direction) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.direction = direction;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public V2NIMQueryDirection getDirection() {
        return direction;
    }
}
