/*
 * The order in which a message list's entries are returned.
 */
package com.netease.nimlib.sdk.v2.message.enums;

/** The order of the messages in a result: newest first (DESC) or oldest first (ASC). */
public enum V2NIMSortOrder {
    V2NIM_SORT_ORDER_DESC, V2NIM_SORT_ORDER_ASC
}
