/*
 * Answers "utils.*" calls: GPS support is queried from the SDK, the two conversion and region
 * calls are replied as unsupported, and any other name returns false so the caller can route it
 * elsewhere.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.handler;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.util.Errors;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles utils.* methods. {@code utils.wgs84ToGcj02} and {@code utils.isInRegion}
 * are replied to as unsupported on Android.
 */
public class UtilsHandler {

    private final Context appContext;

    public UtilsHandler(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * @return {@code true} if the method was recognized and replied to.
     */
    public boolean handle(final MethodCall call, final MethodChannel.Result result) {
        // The prefix check lets non-utils names fall through before the switch; an unknown name
        // with the prefix also returns false.
        if (!call.method.startsWith("utils.")) {
            return false;
        }
        switch (call.method) {
            case "utils.wgs84ToGcj02":
                Errors.unsupported(result, call.method);
                return true;
            case "utils.isSupportGps":
                try {
                    // The SDK's answer is passed through as-is; any exception is replied as a
                    // native error.
                    result.success(TencentLocationUtils.isSupportGps(appContext));
                } catch (Exception e) {
                    Errors.native_(result, "isSupportGps failed: " + e, e);
                }
                return true;
            case "utils.isInRegion":
                Errors.unsupported(result, call.method);
                return true;
            default:
                return false;
        }
    }
}
