/*
 * Asks the system ConnectivityManager for the active network, and getNetworkType reduces that
 * network to its type code.
 */
package com.netease.nimlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network and its type (ConnectivityManager.TYPE_*), -1 without one. */
public final class NetworkTypeUtil {
    private NetworkTypeUtil() {
    }

    /**
     * A null context, an unavailable connectivity service and no active network all produce a null
     * info, and so they all reach the -1 branch.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
