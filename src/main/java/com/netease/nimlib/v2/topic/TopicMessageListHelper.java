/*
 * Shapes a topic's replies into result pages and records which time span the local store holds in
 * full. page trims a list that is in paging order to the limit, reverses it when the requested
 * sort runs the other way, and takes its anchor from findNextAnchor. mergeTrustedInterval turns
 * one cloud fetch into a span and folds in the span passed as previous.
 */
package com.netease.nimlib.v2.topic;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMSortOrder;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicMessageListOption;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;
import com.netease.nimlib.v2.topic.interval.TopicTrustedInterval;
import com.netease.nimlib.v2.topic.model.TopicMessageListResultImpl;
import com.netease.nimlib.v2.topic.model.TopicTrustedIntervalImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pages of a topic's messages, and the span of them that the local store holds completely. */
final class TopicMessageListHelper {
    private TopicMessageListHelper() {
    }

    /**
     * The span that a cloud page covers: from its first to its last message, and on to the edge of
     * the query window on the side where the cloud has nothing more. It is joined with the previous
     * span when the two meet; otherwise it replaces it. An empty page with more to come teaches
     * nothing.
     */
    static TopicTrustedInterval mergeTrustedInterval(V2NIMTopic topic, TopicTrustedInterval previous,
                                                     List<V2NIMMessage> messages, V2NIMTopicMessageListOption option,
                                                     boolean cloudHasMore) {
        // A null topic or option leaves the previous interval as it was.
        if (topic == null || option == null || (cloudHasMore && (messages == null || messages.isEmpty()))) {
            return previous;
        }
        boolean desc = option.getDirection() == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;
        // The side the query starts from is fixed at the window edge, and the loop stretches the
        // other side over the page. For DESC with no end time and replies at 500 and 300, end is
        // Long.MAX_VALUE and begin drops to 300, with that reply's client id.
        long begin = desc ? Long.MAX_VALUE : option.getBeginTime();
        long end = desc ? windowEnd(option) : Long.MIN_VALUE;
        String beginId = null;
        String endId = null;
        for (V2NIMMessage message : messages == null ? Collections.<V2NIMMessage>emptyList() : messages) {
            if (desc && message.getCreateTime() < begin) {
                begin = message.getCreateTime();
                beginId = message.getMessageClientId();
            } else if (!desc && message.getCreateTime() > end) {
                end = message.getCreateTime();
                endId = message.getMessageClientId();
            }
        }
        // Once the cloud is exhausted, the open side reaches the window edge, where no message
        // sits, so its id is cleared. In the example, with begin time 100, the span becomes 100 to
        // Long.MAX_VALUE.
        if (!cloudHasMore) {
            if (desc) {
                begin = option.getBeginTime();
                beginId = null;
            } else {
                end = windowEnd(option);
                endId = null;
            }
        }
        // Overlapping or touching spans are unioned, each end taken from the wider side together
        // with its id, and a disjoint previous span is dropped. A previous span of 50 to 200 and a
        // new span of 100 to Long.MAX_VALUE give 50, with the previous begin id, to
        // Long.MAX_VALUE.
        if (previous != null && previous.getBeginTime() <= end && begin <= previous.getEndTime()) {
            if (previous.getBeginTime() < begin) {
                begin = previous.getBeginTime();
                beginId = previous.getBeginMessageClientId();
            }
            if (previous.getEndTime() > end) {
                end = previous.getEndTime();
                endId = previous.getEndMessageClientId();
            }
        }
        return new TopicTrustedIntervalImpl(topic.getTopicId(), topic.getConversationId(), begin, beginId, end, endId);
    }

    /** A page of replies that came in paging order, one more than the limit telling that there are more. */
    static V2NIMTopicMessageListResult buildResult(List<V2NIMMessage> replies, int limit,
                                                   V2NIMQueryDirection direction, V2NIMSortOrder order) {
        // The list is copied so that trimming and reversing leave the caller's list untouched.
        return page(new ArrayList<>(replies), limit, direction, order);
    }

    /** The same, with the root, which is older than each of its replies. */
    static V2NIMTopicMessageListResult buildResultWithRoot(List<V2NIMMessage> replies, int limit,
                                                           V2NIMQueryDirection direction, V2NIMSortOrder order,
                                                           V2NIMMessage root, V2NIMMessage anchor) {
        List<V2NIMMessage> messages = new ArrayList<>(replies);
        // Descending pages run newest first, so the older root goes last, while ascending pages
        // put it first. The root counts toward the limit: limit 2 with two replies makes three
        // messages, so hasMore is true.
        messages.add(isDesc(direction) ? messages.size() : 0, root);
        return page(messages, limit, direction, order);
    }

    /** The last message of a sorted page in paging order, where the next page goes on; null without more. */
    static V2NIMMessage findNextAnchor(List<V2NIMMessage> page, boolean hasMore, V2NIMQueryDirection direction,
                                       V2NIMSortOrder order, String rootClientId) {
        if (!hasMore || page == null || page.isEmpty()) {
            return null;
        }
        // page reverses out-of-order pages, so the last message in paging order sits at index 0.
        return inPagingOrder(direction, order) ? page.get(page.size() - 1) : page.get(0);
    }

    private static V2NIMTopicMessageListResult page(List<V2NIMMessage> messages, int limit,
                                                    V2NIMQueryDirection direction, V2NIMSortOrder order) {
        // A limit of zero or less keeps everything and reports no more pages; limit 3 with 4
        // messages keeps three and sets hasMore.
        boolean hasMore = limit > 0 && messages.size() > limit;
        List<V2NIMMessage> page = hasMore ? new ArrayList<>(messages.subList(0, limit)) : messages;
        if (!inPagingOrder(direction, order)) {
            Collections.reverse(page);
        }
        return new TopicMessageListResultImpl(page, hasMore, findNextAnchor(page, hasMore, direction, order, null));
    }

    private static boolean inPagingOrder(V2NIMQueryDirection direction, V2NIMSortOrder order) {
        return isDesc(direction) == (order == V2NIMSortOrder.V2NIM_SORT_ORDER_DESC);
    }

    private static boolean isDesc(V2NIMQueryDirection direction) {
        return direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;
    }

    private static long windowEnd(V2NIMTopicMessageListOption option) {
        // An end time of zero or less means there is no upper bound.
        return option.getEndTime() > 0 ? option.getEndTime() : Long.MAX_VALUE;
    }
}
