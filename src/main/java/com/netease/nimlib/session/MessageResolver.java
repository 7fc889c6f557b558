/*
 * Single shared resolver whose resolve hands back the very object it is given, so resolving
 * changes nothing and null stays null.
 */
package com.netease.nimlib.session;

/** Completes a stored message before it is handed out; stored messages here carry all they need. */
public class MessageResolver {
    private static final MessageResolver INSTANCE = new MessageResolver();

    public static MessageResolver getInstance() {
        return INSTANCE;
    }

    public IMMessageImpl resolve(IMMessageImpl message) {
        return message;
    }
}
