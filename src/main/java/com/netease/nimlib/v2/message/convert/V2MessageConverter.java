/*
 * Builds a V2NIMMessage from an IMMessageImpl, carrying over only its uuid and time; a null
 * message gives null.
 */
package com.netease.nimlib.v2.message.convert;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.session.IMMessageImpl;

public final class V2MessageConverter {
    private V2MessageConverter() {
    }

    public static V2NIMMessage convert(IMMessageImpl message) {
        return message == null ? null : new V2NIMMessage(message.getUuid(), message.getTime());
    }
}
