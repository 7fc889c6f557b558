/*
 * Static helpers that answer a failed method call through result.error. Each one fixes the error
 * code the Dart side sees: invalidArgument, nativeError, unsupported, or a code the caller
 * chooses.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.util;

import io.flutter.plugin.common.MethodChannel;

/** The plugin's wire errors: one code per kind of failure, with a message and optional details. */
public final class Errors {
    private Errors() {
    }

    public static void invalidArgument(MethodChannel.Result result, String message) {
        result.error("invalidArgument", message, null);
    }

    public static void code(MethodChannel.Result result, String code, String message, Object details) {
        result.error(code, message, details);
    }

    /** A failure inside the native SDK; details carry the exception. */
    public static void native_(MethodChannel.Result result, String message, Throwable e) {
        // Sends the exception's toString as details, so the Dart side gets a plain string.
        result.error("nativeError", message, e.toString());
    }

    public static void unsupported(MethodChannel.Result result, String method) {
        // Appends a fixed suffix to the method name, e.g. foo becomes "foo is not supported on
        // Android".
        result.error("unsupported", method + " is not supported on Android", null);
    }
}
