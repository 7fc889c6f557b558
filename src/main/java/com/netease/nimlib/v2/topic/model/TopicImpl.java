/*
 * An immutable V2NIMTopic value that TopicDataSerializer.parseData fills from a stored record.
 * Ids, times and the extension come straight from the record's tagged fields, while the name and
 * root message come out of the packed JSON in field 6, which is also kept whole in data.
 */
package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;

public class TopicImpl implements V2NIMTopic {
    private final String conversationId;

    private final long topicId;

    private final String topicName;

    private final int type;

    /**
     * The client id, server id and time describe the topic's root message and are unpacked from
     * the JSON in data.
     */
    private final String messageClientId;

    /**
     * Kept as a long; parseData sets it to 0 when the stored text is missing or not a number.
     */
    private final long messageServerId;

    private final long messageTime;

    private final String serverExtension;

    private final long createTime;

    private final long updateTime;

    /** The topic as packed by TopicDataSerializer. */
    private final String data;

    public TopicImpl(String conversationId, long topicId, String topicName, int type, String messageClientId,
                     long messageServerId, long messageTime, String serverExtension, long createTime,
                     long updateTime, String data) {
        this.conversationId = conversationId;
        this.topicId = topicId;
        this.topicName = topicName;
        this.type = type;
        this.messageClientId = messageClientId;
        this.messageServerId = messageServerId;
        this.messageTime = messageTime;
        this.serverExtension = serverExtension;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.data = data;
    }

    @Override
    public long getTopicId() {
        return topicId;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public String getTopicName() {
        return topicName;
    }

    @Override
    public String getMessageClientId() {
        return messageClientId;
    }

    /**
     * Renders the long as text, so a stored 0 comes back as "0", never as null or empty.
     */
    @Override
    public String getMessageServerId() {
        return String.valueOf(messageServerId);
    }

    /**
     * The numeric form, for callers that compare or store the id without parsing it.
     */
    public long getMessageServerIdLong() {
        return messageServerId;
    }

    @Override
    public long getMessageTime() {
        return messageTime;
    }

    @Override
    public String getServerExtension() {
        return serverExtension;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public String getData() {
        return data;
    }
}
