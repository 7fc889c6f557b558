// Stand-in for the IM SDK's push client: keeps the registered MixPush message handler, which the push
// side calls when a notification is clicked.
package com.netease.nimlib.sdk.mixpush;

public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
        NIMPushClient.handler = handler;
    }

    public static MixPushMessageHandler getMixPushMessageHandler() {
        return handler;
    }
}
