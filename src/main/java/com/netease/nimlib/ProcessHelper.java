/*
 * Decides whether this is the main process by comparing the process name with the package name;
 * without an SDK context it answers true.
 */
package com.netease.nimlib;

import android.app.Application;
import android.content.Context;

/** Tells the app's main process (named after the package) from its other processes. */
public final class ProcessHelper {
    private ProcessHelper() {
    }

    public static boolean isMainProcess() {
        Context context = SdkContext.getContext();
        return context == null || context.getPackageName().equals(Application.getProcessName());
    }
}
