// Stand-in for the HeyTap (OPPO, OnePlus, Realme) push SDK (a device service): keeps the context it
// was initialised with; push is supported on those makers' devices.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class HeytapPushManager {
    private static Context context;

    public static void init(Context context, boolean debug) {
        HeytapPushManager.context = context;
    }

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme");
    }

    public static Context getContext() {
        return context;
    }
}
