/*
 * An immutable holder for one page of topic replies, whether more pages follow, and the message
 * the next page starts after, as assembled by TopicMessageListHelper.
 */
package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;

import java.util.List;

public class TopicMessageListResultImpl implements V2NIMTopicMessageListResult {
    private final List<V2NIMMessage> replyList;

    private final boolean hasMore;

    /**
     * When TopicMessageListHelper builds the result, this is null whenever hasMore is false.
     */
    private final V2NIMMessage anchorMessage;

    public TopicMessageListResultImpl(List<V2NIMMessage> replyList, boolean hasMore, V2NIMMessage anchorMessage) {
        // The list is stored by reference, not copied.
        this.replyList = replyList;
        this.hasMore = hasMore;
        this.anchorMessage = anchorMessage;
    }

    @Override
    public List<V2NIMMessage> getReplyList() {
        return replyList;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public V2NIMMessage getAnchorMessage() {
        return anchorMessage;
    }
}
