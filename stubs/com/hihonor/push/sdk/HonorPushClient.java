// Stand-in for the Honor push SDK's client (a device service): keeps the context it was initialised
// with.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
