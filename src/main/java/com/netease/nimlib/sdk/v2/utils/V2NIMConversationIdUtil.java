/*
 * Builds and splits conversation ids of the form "value|targetId", and turns an id into a session
 * id and session type. Splitting uses the first '|', so a target id may itself contain '|'.
 */
package com.netease.nimlib.sdk.v2.utils;

import android.util.Pair;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

/** Conversation ids: "type|targetId", the type being the conversation type's value. */
public final class V2NIMConversationIdUtil {
    private V2NIMConversationIdUtil() {
    }

    public static String conversationId(String targetId, V2NIMConversationType type) {
        // For example, "a" with TEAM gives "2|a".
        return type.getValue() + "|" + targetId;
    }

    public static V2NIMConversationType conversationType(String conversationId) {
        try {
            // A null id, an id without '|', or a non-numeric prefix throws; the exception is
            // caught here and gives UNKNOWN.
            return V2NIMConversationType.typeOfValue(Integer.parseInt(conversationId.substring(0, conversationId.indexOf('|'))));
        } catch (RuntimeException e) {
            return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN;
        }
    }

    public static String conversationTargetId(String conversationId) {
        // Without '|', indexOf gives -1, so the whole string comes back.
        return conversationId == null ? null : conversationId.substring(conversationId.indexOf('|') + 1);
    }

    /** The session id and session type of a conversation; null for an unknown type. */
    public static Pair<String, SessionTypeEnum> parseConversationId(String conversationId) {
        // For example, "3|t" gives ("t", SUPER_TEAM); an UNKNOWN type gives null, whatever made it
        // unknown.
        switch (conversationType(conversationId)) {
            case V2NIM_CONVERSATION_TYPE_P2P:
                return new Pair<>(conversationTargetId(conversationId), SessionTypeEnum.P2P);
            case V2NIM_CONVERSATION_TYPE_TEAM:
                return new Pair<>(conversationTargetId(conversationId), SessionTypeEnum.Team);
            case V2NIM_CONVERSATION_TYPE_SUPER_TEAM:
                return new Pair<>(conversationTargetId(conversationId), SessionTypeEnum.SUPER_TEAM);
            default:
                return null;
        }
    }
}
