/*
 * Session kinds; message queries match the session_type column against each constant's name.
 */
package com.netease.nimlib.sdk.msg.constant;

/** The kind of a session in the message store. */
public enum SessionTypeEnum {
    P2P, Team, SUPER_TEAM
}
