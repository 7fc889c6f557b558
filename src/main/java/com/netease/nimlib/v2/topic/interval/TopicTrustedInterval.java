/*
 * A read-only span; an end's client id is null where that end is a query-window edge rather than a
 * message.
 */
package com.netease.nimlib.v2.topic.interval;

/** The time span of a topic whose replies the local store holds completely. */
public interface TopicTrustedInterval {
    String getConversationId();

    long getTopicId();

    long getBeginTime();

    String getBeginMessageClientId();

    long getEndTime();

    String getEndMessageClientId();
}
