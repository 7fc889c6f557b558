/*
 * One page of a topic's replies, with a flag for further pages and the anchor to pass on for the
 * next page.
 */
package com.netease.nimlib.sdk.v2.topic.result;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;

import java.util.List;

/** A page of a topic's messages and where the next page starts. */
public interface V2NIMTopicMessageListResult {
    List<V2NIMMessage> getReplyList();

    boolean hasMore();

    /** The message the next page continues from; null without more. */
    V2NIMMessage getAnchorMessage();
}
