/*
 * Read-only view of a topic: its ids and name, the root message's ids and time, a server
 * extension, and its create and update times.
 */
package com.netease.nimlib.sdk.v2.topic;

/** A topic: a thread of replies to a root message in a conversation. */
public interface V2NIMTopic {
    long getTopicId();

    String getConversationId();

    String getTopicName();

    /** The root message's client id. */
    String getMessageClientId();

    String getMessageServerId();

    long getMessageTime();

    String getServerExtension();

    long getCreateTime();

    long getUpdateTime();
}
