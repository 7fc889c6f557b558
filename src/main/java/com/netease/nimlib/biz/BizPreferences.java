/*
 * Opens the IM SDK's private "NIMSDK_BIZ" preferences through SdkContext's context, so
 * SdkContext.init must have run first.
 */
package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkContext;

/** The IM SDK's business data kept between runs. */
public final class BizPreferences {
    private BizPreferences() {
    }

    public static SharedPreferences getSharedPreferences() {
        return SdkContext.getContext().getSharedPreferences("NIMSDK_BIZ", Context.MODE_PRIVATE);
    }
}
