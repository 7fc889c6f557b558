/*
 * Routes work onto the Android main thread.
 */
package com.sy.adsdk.adapter.topon;

import android.os.Handler;
import android.os.Looper;

public final class FGToponUtils {
    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FGToponUtils() {
    }

    /** 在主线程运行：已在主线程时立即运行。 */
    public static void runOnUIThread(Runnable runnable) {
        // Off the main thread, the runnable runs later, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }
}
