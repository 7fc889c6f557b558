/*
 * Stores topic records and their trusted time intervals in the local V2 database, and builds pages
 * of topic messages from locally stored replies plus the topic's root message. Topics are turned
 * from a V2NIMTopic into column values and read back as TopicImpl; the topic name and root client
 * id are parsed from a packet rebuilt from the row. queryLocalTopicMessages fetches replies
 * through MsgDBHelper, converts them and has TopicMessageListHelper shape the page. It then uses
 * direction, page fill, time window and anchor to decide whether the root joins this page, waits
 * for the next one, or is left out. Deleting topics clears both tables with the same key set, and
 * one shared instance is reached through getInstance.
 */
package com.netease.nimlib.v2.topic;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.push.packet.property.TagProperty;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMSortOrder;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicMessageListOption;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageResolver;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.util.ParseUtil;
import com.netease.nimlib.v2.database.V2Database;
import com.netease.nimlib.v2.database.V2DatabaseManager;
import com.netease.nimlib.v2.message.convert.V2MessageConverter;
import com.netease.nimlib.v2.topic.interval.TopicTrustedInterval;
import com.netease.nimlib.v2.topic.model.TopicImpl;
import com.netease.nimlib.v2.topic.model.TopicMessageListResultImpl;
import com.netease.nimlib.v2.topic.model.TopicTrustedIntervalImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题数据库帮助类
 */
public class TopicDatabaseHelper {

    private static final String TAG = "V2TopicDatabaseHelper";

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization ensures it is created once even across threads.
     */
    private static class InstanceHolder {
        private static final TopicDatabaseHelper INSTANCE = new TopicDatabaseHelper();
    }

    public static TopicDatabaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private TopicDatabaseHelper() {
    }

    public void upsertTopic(V2NIMTopic topic) {
        if (topic == null) {
            return;
        }
        // Errors are logged and swallowed, so a failed write is not reported to the caller; the
        // row is written with replace rather than insert.
        try {
            getDatabase().replace("topic", null, buildTopicValues(topic));
        } catch (Throwable t) {
            LogUtil.e(TAG, "upsertTopic error", t);
        }
    }

    public void upsertTopics(List<V2NIMTopic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        // Each topic goes through upsertTopic on its own, so a failure on one is logged and the
        // rest are still written; null entries are dropped by upsertTopic's guard.
        for (V2NIMTopic topic : topics) {
            upsertTopic(topic);
        }
    }

    public void deleteTopics(String conversationId, List<Long> topicIds) {
        if (TextUtils.isEmpty(conversationId) || topicIds == null || topicIds.isEmpty()) {
            return;
        }
        String targetId = V2NIMConversationIdUtil.conversationTargetId(conversationId);
        int conversationType = V2NIMConversationIdUtil.conversationType(conversationId).getValue();
        // The first two slots hold the conversation type and target id, and the rest hold one
        // topic id each, in the same order as the ? marks in the where clause; for topicIds [5, 9]
        // the clause ends in topic_id IN (?,?) and args become [type, target, "5", "9"].
        String[] args = new String[2 + topicIds.size()];
        args[0] = String.valueOf(conversationType);
        args[1] = targetId;
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < topicIds.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args[2 + i] = String.valueOf(topicIds.get(i));
        }
        // 同时删除话题表和信任区间表中的本地记录。
        getDatabase().delete("topic",
                "conversation_type=? AND target_id=? AND topic_id IN (" + placeholders + ")",
                args);
        // The same args array serves both tables because both have conversation_type, target_id
        // and topic_id columns; neither delete sits in a try block, so a database error reaches
        // the caller.
        getDatabase().delete("topic_trusted_interval",
                "conversation_type=? AND target_id=? AND topic_id IN (" + placeholders + ")",
                args);
    }

    /**
     * Matches on create_time as well as conversation and topic id, so a row stored with another
     * creation time is not returned; only the first matching row is read, and null comes back when
     * nothing matches or the query throws.
     */
    public V2NIMTopic queryTopic(String conversationId, long topicId, long createTime) {
        String[] selectionArgs = new String[]{
                String.valueOf(V2NIMConversationIdUtil.conversationType(conversationId).getValue()),
                V2NIMConversationIdUtil.conversationTargetId(conversationId),
                String.valueOf(topicId),
                String.valueOf(createTime)
        };
        try (Cursor cursor = getDatabase().rawQuery(
                "SELECT * FROM topic WHERE conversation_type=? AND target_id=? AND topic_id=? AND create_time=?",
                selectionArgs)) {
            if (cursor != null && cursor.moveToFirst()) {
                return readTopic(cursor);
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "queryTopic error", t);
        }
        return null;
    }

    /**
     * The conversation id in the result is rebuilt from the stored type and target id rather than
     * taken from the argument; null comes back when no row exists or the query throws.
     */
    public TopicTrustedInterval queryTrustedInterval(String conversationId, long topicId) {
        String[] selectionArgs = new String[]{
                String.valueOf(V2NIMConversationIdUtil.conversationType(conversationId).getValue()),
                V2NIMConversationIdUtil.conversationTargetId(conversationId),
                String.valueOf(topicId)
        };
        try (Cursor cursor = getDatabase().rawQuery(
                "SELECT * FROM topic_trusted_interval WHERE conversation_type=? AND target_id=? AND topic_id=?",
                selectionArgs)) {
            if (cursor != null && cursor.moveToFirst()) {
                int conversationType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
                String targetId = cursor.getString(cursor.getColumnIndex("target_id"));
                return new TopicTrustedIntervalImpl(
                        cursor.getLong(cursor.getColumnIndex("topic_id")),
                        V2NIMConversationIdUtil.conversationId(targetId, V2NIMConversationType.typeOfValue(conversationType)),
                        cursor.getLong(cursor.getColumnIndex("begin_time")),
                        cursor.getString(cursor.getColumnIndex("begin_message_client_id")),
                        cursor.getLong(cursor.getColumnIndex("end_time")),
                        cursor.getString(cursor.getColumnIndex("end_message_client_id"))
                );
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "queryTrustedInterval error", t);
        }
        return null;
    }

    /**
     * TopicMessageListHelper merges the previous interval with the newly fetched messages and
     * cloud flag; the merged interval replaces the stored row, and a null merge result writes
     * nothing.
     */
    public void saveTrustedInterval(V2NIMTopic topic, TopicTrustedInterval previous, List<V2NIMMessage> messages,
                                    V2NIMTopicMessageListOption option, boolean cloudHasMore) {
        TopicTrustedInterval interval = TopicMessageListHelper.mergeTrustedInterval(topic, previous, messages, option,
                cloudHasMore);
        insertTrustedInterval(interval);
    }

    /**
     * The root message is added only after four checks pass in turn: isRootIncluded, the metadata
     * time window, shouldDeferRoot, and a local lookup of the root that still falls in the window.
     * Any failed check returns the reply-only page; an invalid topic or an unparsable conversation
     * id yields an empty page.
     */
    public V2NIMTopicMessageListResult queryLocalTopicMessages(V2NIMTopic topic,
                                                               long beginTime,
                                                               long endTime,
                                                               int limit,
                                                               V2NIMQueryDirection direction,
                                                               V2NIMSortOrder order,
                                                               V2NIMMessage anchorMessage) {
        List<V2NIMMessage> replyList = new ArrayList<>();
        LogUtil.d(TAG, "queryLocalTopicMessages start"
                + ", topicId=" + (topic == null ? 0 : topic.getTopicId())
                + ", conversationId=" + (topic == null ? null : topic.getConversationId())
                + ", rootClientId=" + (topic == null ? null : topic.getMessageClientId())
                + ", beginTime=" + beginTime
                + ", endTime=" + endTime
                + ", limit=" + limit
                + ", direction=" + direction
                + ", anchorClientId=" + (anchorMessage == null ? null : anchorMessage.getMessageClientId()));
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            LogUtil.d(TAG, "queryLocalTopicMessages return empty, topic is invalid");
            return TopicMessageListHelper.buildResult(replyList, limit, direction, order);
        }
        try {
            Pair<String, SessionTypeEnum> conversationInfo = V2NIMConversationIdUtil.parseConversationId(
                    topic.getConversationId());
            if (conversationInfo == null) {
                LogUtil.d(TAG, "queryLocalTopicMessages return empty, conversationId parse failed"
                        + ", topicId=" + topic.getTopicId());
                return TopicMessageListHelper.buildResult(replyList, limit, direction, order);
            }
            String sessionId = conversationInfo.first;
            SessionTypeEnum sessionTypeEnum = conversationInfo.second;
            boolean descOrder = direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;
            long anchorCreateTime = anchorMessage == null ? 0 : anchorMessage.getCreateTime();
            String anchorClientId = anchorMessage == null ? null : anchorMessage.getMessageClientId();
            // 多查一条，用于判断是否还有更多。
            int queryLimit = limit > 0 ? limit + 1 : limit;
            // A positive limit of 20 asks for 21 rows; a limit of 0 or below is passed through
            // unchanged, and the later root checks then never include the root.
            List<IMMessageImpl> replyMessages = queryReplyMessages(topic.getMessageClientId(), sessionId, sessionTypeEnum,
                    beginTime, endTime,
                    anchorCreateTime, anchorClientId, descOrder, queryLimit);
            if (replyMessages != null && !replyMessages.isEmpty()) {
                for (IMMessageImpl replyMessage : replyMessages) {
                    if (replyMessage == null) {
                        continue;
                    }
                    // Each row is resolved through MessageResolver before conversion; null rows
                    // are skipped, so they never count toward replyCount.
                    IMMessageImpl sessionAwareMessage = MessageResolver.getInstance().resolve(replyMessage);
                    replyList.add(V2MessageConverter.convert(sessionAwareMessage));
                }
            }
            LogUtil.d(TAG, "queryLocalTopicMessages reply query done"
                    + ", topicId=" + topic.getTopicId()
                    + ", sessionId=" + sessionId
                    + ", sessionType=" + sessionTypeEnum
                    + ", queryLimit=" + queryLimit
                    + ", replyCount=" + replyList.size());
        } catch (Throwable t) {
            // The exception is logged and the method goes on with whatever replies were collected
            // before it, so a partial list can still reach the page builder and the root checks.
            LogUtil.e(TAG, "queryLocalTopicMessages error, topicId=" + topic.getTopicId()
                    + ", conversationId=" + topic.getConversationId(), t);
        }
        // replyCount is taken from the list that may hold the extra probe row, which is how
        // isRootIncluded and shouldDeferRoot tell a page with more replies beyond it from one
        // where replies ran out.
        int replyCount = replyList.size();
        V2NIMTopicMessageListResult result = TopicMessageListHelper.buildResult(replyList, limit, direction, order);
        if (!isRootIncluded(replyCount, limit, direction, anchorMessage)) {
            LogUtil.d(TAG, "queryLocalTopicMessages return reply only, root not needed"
                    + ", topicId=" + topic.getTopicId()
                    + ", replyCount=" + replyCount
                    + ", hasMore=" + result.hasMore());
            return result;
        }
        // 先用话题元数据里的 messageTime 判断根消息是否在当前时间窗内。
        if (!isTopicRootInRange(topic, beginTime, endTime, anchorMessage)) {
            LogUtil.d(TAG, "queryLocalTopicMessages return reply only, topic root skipped by metadata"
                    + ", topicId=" + topic.getTopicId()
                    + ", rootTime=" + topic.getMessageTime()
                    + ", anchorClientId=" + (anchorMessage == null ? null : anchorMessage.getMessageClientId()));
            return result;
        }
        // 回复已满页且为倒序查询时，根消息顺延到下一页：
        // 把游标推进到当前页最后一条回复，由下一页处理根消息。
        if (shouldDeferRoot(replyCount, limit, direction)) {
            // The page keeps hasMore true and an anchor at the last reply, so the caller asks
            // again. With limit 20 and exactly 20 replies left, this call returns those 20, and
            // the next call finds 0 replies, passes isRootIncluded with 0 <= 20, is not deferred,
            // and adds the root.
            V2NIMMessage nextAnchorMessage = TopicMessageListHelper.findNextAnchor(
                    result.getReplyList(),
                    true,
                    direction,
                    order,
                    topic.getMessageClientId());
            LogUtil.d(TAG, "queryLocalTopicMessages defer root to next page"
                    + ", topicId=" + topic.getTopicId()
                    + ", replyCount=" + replyCount
                    + ", nextAnchorClientId=" + (nextAnchorMessage == null ? null : nextAnchorMessage.getMessageClientId()));
            return new TopicMessageListResultImpl(result.getReplyList(), true, nextAnchorMessage);
        }
        // 根消息进入当前批次时，才回查根消息内容并合并。
        V2NIMMessage rootMessage = resolveTopicRootMessage(topic);
        // The resolved root is checked again against its own create time, because the window has
        // so far been tested only with the topic's messageTime; a root not stored locally also
        // ends here with replies only.
        if (!isRootMessageInRange(rootMessage, beginTime, endTime, anchorMessage)) {
            LogUtil.d(TAG, "queryLocalTopicMessages return reply only, resolved root unavailable"
                    + ", topicId=" + topic.getTopicId()
                    + ", rootClientId=" + topic.getMessageClientId());
            return result;
        }
        // The page is rebuilt from the full reply list, probe row included, together with the root
        // and anchor.
        result = TopicMessageListHelper.buildResultWithRoot(replyList, limit, direction, order, rootMessage,
                anchorMessage);
        LogUtil.d(TAG, "queryLocalTopicMessages return with root, topicId=" + topic.getTopicId()
                + ", pageCount=" + (result.getReplyList() == null ? 0 : result.getReplyList().size())
                + ", hasMore=" + result.hasMore()
                + ", rootClientId=" + rootMessage.getMessageClientId());
        return result;
    }

    /**
     * Null when the topic has no root client id or the message is not stored locally, which
     * isRootMessageInRange then rejects.
     */
    private V2NIMMessage resolveTopicRootMessage(V2NIMTopic topic) {
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            return null;
        }
        IMMessageImpl rootMessage = findMessageByUuid(topic.getMessageClientId());
        if (rootMessage != null) {
            return V2MessageConverter.convert(rootMessage);
        }
        LogUtil.d(TAG, "resolveTopicRootMessage local root not found"
                + ", topicId=" + topic.getTopicId()
                + ", rootClientId=" + topic.getMessageClientId());
        return null;
    }

    /**
     * Package-private pass-through to MsgDBHelper.queryReplyMsgList; the limit arrives already
     * raised by one for the probe row.
     */
    List<IMMessageImpl> queryReplyMessages(String topicClientId,
                                           String sessionId,
                                           SessionTypeEnum sessionType,
                                           long beginTime,
                                           long endTime,
                                           long anchorCreateTime,
                                           String anchorClientId,
                                           boolean descOrder,
                                           int limit) {
        return MsgDBHelper.queryReplyMsgList(topicClientId, sessionId, sessionType,
                beginTime, endTime,
                anchorCreateTime, anchorClientId,
                descOrder, limit);
    }

    /**
     * Applies the same MessageResolver step used on each reply to the stored message with this
     * client id.
     */
    IMMessageImpl findMessageByUuid(String messageClientId) {
        return MessageResolver.getInstance().resolve(MsgDBHelper.queryMessageByUuid(messageClientId));
    }

    /**
     * A limit of 0 or below never includes the root. Ascending pages include it only when there is
     * no anchor, that is, the first page. Descending pages include it when replyCount <= limit, so
     * the probe row was not returned: with limit 20, 21 replies means older replies remain and the
     * root waits, while 20 or fewer means the replies ran out.
     */
    static boolean isRootIncluded(int replyCount,
                                  int limit,
                                  V2NIMQueryDirection direction,
                                  V2NIMMessage anchorMessage) {
        if (limit <= 0) {
            return false;
        }
        if (direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_ASC) {
            return anchorMessage == null;
        }
        return replyCount <= limit;
    }

    /**
     * True only for a descending page that is exactly full without a probe row, as with limit 20
     * and 20 replies: adding the root would make 21 items, so it moves to the following page. With
     * 15 replies the root fits and this returns false.
     */
    static boolean shouldDeferRoot(int replyCount,
                                   int limit,
                                   V2NIMQueryDirection direction) {
        if (limit <= 0) {
            return false;
        }
        return direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC && replyCount == limit;
    }

    /**
     * Tests the root's position from topic metadata alone, without loading the message. A bound of
     * 0 or below is ignored, so begin 0 and end 0 mean an open window; the root is also rejected
     * when it is the anchor itself, so a page anchored on the root does not return it again.
     */
    private boolean isTopicRootInRange(V2NIMTopic topic,
                                       long beginTime,
                                       long endTime,
                                       V2NIMMessage anchorMessage) {
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            return false;
        }
        long rootCreateTime = topic.getMessageTime();
        if (beginTime > 0 && rootCreateTime < beginTime) {
            return false;
        }
        if (endTime > 0 && rootCreateTime > endTime) {
            return false;
        }
        return anchorMessage == null
                || !TextUtils.equals(anchorMessage.getMessageClientId(), topic.getMessageClientId());
    }

    /**
     * Same window and anchor rules as isTopicRootInRange, applied to the loaded message's create
     * time; a null message or one without a client id fails.
     */
    private boolean isRootMessageInRange(V2NIMMessage rootMessage,
                                         long beginTime,
                                         long endTime,
                                         V2NIMMessage anchorMessage) {
        if (rootMessage == null || TextUtils.isEmpty(rootMessage.getMessageClientId())) {
            return false;
        }
        long createTime = rootMessage.getCreateTime();
        if (beginTime > 0 && createTime < beginTime) {
            return false;
        }
        if (endTime > 0 && createTime > endTime) {
            return false;
        }
        return anchorMessage == null
                || !TextUtils.equals(anchorMessage.getMessageClientId(), rootMessage.getMessageClientId());
    }

    /**
     * The conversation id is split into type and target columns, which together with topic_id are
     * the values that queries and deletes match on; the type column is always written as 0.
     */
    private ContentValues buildTopicValues(V2NIMTopic topic) {
        ContentValues values = new ContentValues();
        V2NIMConversationType conversationType = V2NIMConversationIdUtil.conversationType(topic.getConversationId());
        values.put("topic_id", topic.getTopicId());
        values.put("conversation_type", conversationType.getValue());
        values.put("target_id", V2NIMConversationIdUtil.conversationTargetId(topic.getConversationId()));
        values.put("type", 0);
        values.put("message_client_id", topic.getMessageClientId());
        values.put("message_server_id", resolveMessageServerId(topic));
        values.put("message_time", topic.getMessageTime());
        values.put("data", resolveTopicData(topic));
        values.put("server_extension", topic.getServerExtension());
        values.put("create_time", topic.getCreateTime());
        values.put("update_time", topic.getUpdateTime());
        return values;
    }

    /**
     * A TopicImpl supplies its numeric server id directly; any other topic has its string id
     * parsed, with 0 as the fallback.
     */
    private long resolveMessageServerId(V2NIMTopic topic) {
        if (topic instanceof TopicImpl) {
            return ((TopicImpl) topic).getMessageServerIdLong();
        }
        return ParseUtil.parseLong(topic.getMessageServerId(), 0L);
    }

    /**
     * A TopicImpl's non-empty data string is kept, so a topic read back from the table is written
     * again with the same data; otherwise a data string is built from name, root client id, server
     * id and message time.
     */
    private String resolveTopicData(V2NIMTopic topic) {
        if (topic instanceof TopicImpl) {
            String topicData = ((TopicImpl) topic).getData();
            if (!TextUtils.isEmpty(topicData)) {
                return topicData;
            }
        }
        return TopicDataSerializer.buildData(topic.getTopicName(), topic.getMessageClientId(),
                topic.getMessageServerId(), topic.getMessageTime());
    }

    /**
     * Name and root client id come from TopicDataSerializer parsing a packet rebuilt from the row,
     * and readTopicPacket runs once for each, building two packets; the other fields come straight
     * from their columns, and the raw data column is passed through as well.
     */
    private V2NIMTopic readTopic(Cursor cursor) {
        int conversationType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
        String conversationId = V2NIMConversationIdUtil.conversationId(
                cursor.getString(cursor.getColumnIndex("target_id")),
                V2NIMConversationType.typeOfValue(conversationType));
        return new TopicImpl(
                conversationId,
                cursor.getLong(cursor.getColumnIndex("topic_id")),
                TopicDataSerializer.parseData(readTopicPacket(cursor)).getTopicName(),
                cursor.getInt(cursor.getColumnIndex("type")),
                TopicDataSerializer.parseData(readTopicPacket(cursor)).getMessageClientId(),
                cursor.getLong(cursor.getColumnIndex("message_server_id")),
                cursor.getLong(cursor.getColumnIndex("message_time")),
                cursor.getString(cursor.getColumnIndex("server_extension")),
                cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")),
                cursor.getString(cursor.getColumnIndex("data")));
    }

    /**
     * Copies the row into integer tags 1 to 7 and 10 for TopicDataSerializer.parseData; the
     * message_client_id, message_server_id and message_time columns are not put in.
     */
    private TagProperty readTopicPacket(Cursor cursor) {
        TagProperty packet = new TagProperty();
        packet.put(1, cursor.getInt(cursor.getColumnIndex("conversation_type")));
        packet.put(2, cursor.getString(cursor.getColumnIndex("target_id")));
        packet.put(3, cursor.getLong(cursor.getColumnIndex("topic_id")));
        packet.put(4, cursor.getLong(cursor.getColumnIndex("create_time")));
        packet.put(5, cursor.getInt(cursor.getColumnIndex("type")));
        packet.put(6, cursor.getString(cursor.getColumnIndex("data")));
        packet.put(7, cursor.getString(cursor.getColumnIndex("server_extension")));
        packet.put(10, cursor.getLong(cursor.getColumnIndex("update_time")));
        return packet;
    }

    /**
     * Fetched from V2DatabaseManager on every call rather than cached, so each operation uses the
     * database the manager holds at that moment.
     */
    private V2Database getDatabase() {
        return V2DatabaseManager.getInstance().getDatabase();
    }

    /**
     * Written with replace under the same type, target and topic id that queryTrustedInterval
     * reads; a null interval is ignored, and errors are not caught here, so they reach the caller
     * of saveTrustedInterval.
     */
    private void insertTrustedInterval(TopicTrustedInterval interval) {
        if (interval == null) {
            return;
        }
        ContentValues values = new ContentValues();
        V2NIMConversationType conversationType = V2NIMConversationIdUtil.conversationType(interval.getConversationId());
        values.put("topic_id", interval.getTopicId());
        values.put("conversation_type", conversationType.getValue());
        values.put("target_id", V2NIMConversationIdUtil.conversationTargetId(interval.getConversationId()));
        values.put("begin_time", interval.getBeginTime());
        values.put("begin_message_client_id", interval.getBeginMessageClientId());
        values.put("end_time", interval.getEndTime());
        values.put("end_message_client_id", interval.getEndMessageClientId());
        getDatabase().replace("topic_trusted_interval", null, values);
    }

}
