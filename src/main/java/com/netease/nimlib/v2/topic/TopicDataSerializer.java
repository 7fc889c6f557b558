/*
 * Packs a topic's name and root message into the JSON text stored as field 6 of a topic record,
 * and unpacks a whole record into a TopicImpl. buildData and parseData share the keys name,
 * client_id, server_id and time, so a change to one must be mirrored in the other.
 */
package com.netease.nimlib.v2.topic;

import com.netease.nimlib.push.packet.property.TagProperty;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.util.ParseUtil;
import com.netease.nimlib.v2.topic.model.TopicImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic's packed data (tag 6 of its record): its name and its root message, as JSON.
 */
final class TopicDataSerializer {
    private TopicDataSerializer() {
    }

    /**
     * org.json drops a key whose value is null, and parseData's opt calls then fall back to null
     * or 0; a JSONException returns null.
     */
    static String buildData(String topicName, String rootClientId, String rootServerId, long rootTime) {
        try {
            return new JSONObject().put("name", topicName).put("client_id", rootClientId)
                    .put("server_id", rootServerId).put("time", rootTime).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The topic of a record: 1 conversation type, 2 target id, 3 topic id, 4 created, 5 type, 6 data, 7 extension, 10 updated. */
    static TopicImpl parseData(TagProperty packet) {
        JSONObject data;
        // A missing or malformed field 6 leaves an empty object, so the topic still builds, with a
        // null name and a root time of 0.
        try {
            data = new JSONObject(packet.getString(6));
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
        return new TopicImpl(
                V2NIMConversationIdUtil.conversationId(packet.getString(2), V2NIMConversationType.typeOfValue(packet.getInteger(1))),
                packet.getLong(3),
                data.optString("name", null),
                packet.getInteger(5),
                data.optString("client_id", null),
                ParseUtil.parseLong(data.optString("server_id", null), 0L),
                data.optLong("time"),
                packet.getString(7),
                packet.getLong(4),
                packet.getLong(10),
                packet.getString(6));
    }
}
