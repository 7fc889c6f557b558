/*
 * Answers whether an active network exists and is connected; with no active network at all, the
 * answer is false.
 */
package com.netease.nimlib.network;

import android.net.NetworkInfo;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.util.NetworkTypeUtil;

/** Whether the device has a connected network. */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = NetworkTypeUtil.getActiveNetworkInfo(SdkContext.getContext());
        return info != null && info.isConnected();
    }
}
