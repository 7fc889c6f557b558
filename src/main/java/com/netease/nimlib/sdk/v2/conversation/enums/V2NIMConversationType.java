/*
 * Conversation kinds with fixed int values, which form the prefix of conversation ids, so changing
 * a value changes the ids built from it. typeOfValue scans the constants and maps any unmatched
 * int to UNKNOWN; for example, 7 gives UNKNOWN.
 */
package com.netease.nimlib.sdk.v2.conversation.enums;

/** The kind of a conversation, with its stored value. */
public enum V2NIMConversationType {
    V2NIM_CONVERSATION_TYPE_UNKNOWN(0),
    V2NIM_CONVERSATION_TYPE_P2P(1),
    V2NIM_CONVERSATION_TYPE_TEAM(2),
    V2NIM_CONVERSATION_TYPE_SUPER_TEAM(3);

    private final int value;

    V2NIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static V2NIMConversationType typeOfValue(int value) {
        for (V2NIMConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return V2NIM_CONVERSATION_TYPE_UNKNOWN;
    }
}
