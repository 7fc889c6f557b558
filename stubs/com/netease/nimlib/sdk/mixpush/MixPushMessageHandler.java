// Stand-in for the IM SDK's MixPush message handler: what the app does with a vendor push message.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    /** A push notification was clicked; true when the app handled it. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** True when the app removed the push notifications of the given type itself. */
    boolean cleanMixPushNotifications(int pushType);
}
