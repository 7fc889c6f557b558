/*
 * Tells whether this process is in the foreground, from the state Android reports for the calling
 * process, and returns false before the SDK context exists. A smaller importance means a more
 * important process, so the <= test admits the foreground rank and any rank above it.
 */
package com.netease.nimlib.push;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.nimlib.SdkContext;

/** The IM push link's view of the app: whether it is in the foreground. */
public class PushCore {
    private static final PushCore INSTANCE = new PushCore();

    public static PushCore getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        Context context = SdkContext.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
