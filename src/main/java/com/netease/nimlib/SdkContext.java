/*
 * Holds the IM SDK's process-wide state in static fields. init stores the application context, the
 * account and the options, and the getters read them back. Before init, the context and the
 * account are null and the options are SDKOptions.DEFAULT. The other getters return fixed defaults
 * and the link-timeout singleton.
 */
package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/** The IM SDK's process-wide state: the app context, the logged-in account and the options. */
public final class SdkContext {
    /** Options handed in before the SDK is initialised; read while the current ones are the defaults. */
    public static SDKOptions pendingOptions;

    private static Context context;

    private static String account;

    private static SDKOptions options = SDKOptions.DEFAULT;

    private SdkContext() {
    }

    public static void init(Context context, String account, SDKOptions options) {
        // Keeps the application context instead of the one passed in, so an Activity handed to
        // init is not held for the life of the process.
        SdkContext.context = context.getApplicationContext();
        SdkContext.account = account;
        // A null options argument resets to the defaults instead of storing null.
        SdkContext.options = options == null ? SDKOptions.DEFAULT : options;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static LinkTimeoutConfig getLinkConfig() {
        return LinkTimeoutConfig.getInstance();
    }

    public static boolean getDefaultPreventAnrEnabled() {
        return false;
    }

    public static boolean getDefaultPreventServiceAnrEnabled() {
        return false;
    }

    public static int getDefaultMultipartUploadThresholdInMB() {
        return 100;
    }
}
