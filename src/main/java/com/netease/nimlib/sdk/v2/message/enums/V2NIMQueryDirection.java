/*
 * Paging direction: DESC walks toward older messages, ASC toward newer ones.
 */
package com.netease.nimlib.sdk.v2.message.enums;

/** Which way a message query pages: from the newest (DESC) or from the oldest (ASC). */
public enum V2NIMQueryDirection {
    V2NIM_QUERY_DIRECTION_DESC, V2NIM_QUERY_DIRECTION_ASC
}
