/*
 * Routes "sdk.*" method-channel calls from Dart to the static SDK options and the shared location
 * manager instance, and returns false for any other name so another handler can take the call. The
 * constructor installs a log listener that forwards every SDK log line through the dispatcher as
 * an "onSdkLog" status event. If that install throws, logForwarderInstalled stays false, and a
 * later privacy agreement of true retries it. dispose() detaches the listener, and the version,
 * build and OAID getters reply with an empty string instead of an error when the SDK throws.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.handler;

import android.content.Context;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocationLogListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.util.Errors;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles SDK-level global methods.
 */
public class SdkHandler {

    private final Context appContext;
    private final EventDispatcher dispatcher;
    /**
     * Created lazily on the first install and then kept, so retries and reinstalls after dispose
     * register the same listener instance.
     */
    private TencentLocationLogListener logListener;
    /**
     * True only after setSDKLogListener returned without throwing; dispose resets it, so a later
     * agreement of true installs the forwarder again.
     */
    private boolean logForwarderInstalled;

    public SdkHandler(Context appContext, EventDispatcher dispatcher) {
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        // A failure here is caught and logged inside installSdkLogForwarder, so construction
        // always completes even when the SDK rejects the listener.
        installSdkLogForwarder();
    }

    /**
     * @return {@code true} if the method was recognized and replied to.
     */
    public boolean handle(final MethodCall call, final MethodChannel.Result result) {
        // Each recognized case replies to result exactly once and returns true, including the
        // error paths.
        switch (call.method) {
            case "sdk.init":
                handleInit(call, result);
                return true;
            case "sdk.setPrivacyPolicyAgreement": {
                // A missing or null "agreed" counts as false through Boolean.TRUE.equals, so the
                // SDK's consent is revoked rather than left unchanged.
                Boolean agreed = call.argument("agreed");
                TencentLocationManager.setUserAgreePrivacy(Boolean.TRUE.equals(agreed));
                // Retry installing the log forwarder once consent is granted if it
                // could not be installed earlier.
                if (Boolean.TRUE.equals(agreed) && !logForwarderInstalled) {
                    installSdkLogForwarder();
                }
                result.success(null);
                return true;
            }
            case "sdk.getPrivacyPolicyAgreement":
                result.success(TencentLocationManager.getUserAgreePrivacy());
                return true;
            case "sdk.getVersion":
                // Because safeVersion swallows exceptions, Dart receives "" rather than an error
                // when the manager cannot be obtained.
                result.success(safeVersion());
                return true;
            case "sdk.getBuildVersion":
                result.success(safeBuild());
                return true;
            case "sdk.enableLogToFile": {
                Boolean enabled = call.argument("enabled");
                TencentLocationManagerOptions.setDebuggable(Boolean.TRUE.equals(enabled));
                result.success(null);
                return true;
            }
            case "sdk.setSystemCacheEnabled": {
                Boolean enabled = call.argument("enabled");
                try {
                    // getInstance sits inside the try, so a failure to create the manager is also
                    // replied as a native error.
                    TencentLocationManager.getInstance(appContext)
                            .setSystemCacheEnable(Boolean.TRUE.equals(enabled));
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "setSystemCacheEnabled failed: " + e, e);
                }
                return true;
            }
            case "sdk.setRtkLogEnabled": {
                Boolean enabled = call.argument("enabled");
                TencentLocationManagerOptions.starRtkLog(Boolean.TRUE.equals(enabled));
                result.success(null);
                return true;
            }
            case "sdk.getOaid":
                result.success(safeOaid());
                return true;
            case "sdk.setLoadLibraryEnabled": {
                Boolean enabled = call.argument("enabled");
                TencentLocationManagerOptions.setLoadLibraryEnabled(Boolean.TRUE.equals(enabled));
                result.success(null);
                return true;
            }
            case "sdk.setUploadGpsForNaviEnabled": {
                Boolean enabled = call.argument("enabled");
                TencentLocationManagerOptions.setUploadGpsForNavi(Boolean.TRUE.equals(enabled));
                result.success(null);
                return true;
            }
            case "sdk.setExtraData": {
                String key = call.argument("key");
                String value = call.argument("value");
                // Both arguments are required, but empty strings pass this check.
                if (key == null || value == null) {
                    Errors.invalidArgument(result, "key and value must be non-null");
                    return true;
                }
                try {
                    // The pair is written to the static options first and then to the manager; if
                    // the second call throws, the first write stays in effect.
                    TencentLocationManagerOptions.setExtraData(key, value);
                    TencentLocationManager.getInstance(appContext).setExtraData(key, value);
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "setExtraData failed: " + e, e);
                }
                return true;
            }
            // iOS-only methods: no Android equivalent, replied to as unsupported.
            case "sdk.ios.requestWhenInUseAuthorization":
            case "sdk.ios.requestAlwaysAuthorization":
            case "sdk.ios.requestTemporaryFullAccuracy":
            case "sdk.ios.getAccuracyAuthorization":
                Errors.unsupported(result, call.method);
                return true;
            default:
                // Unknown names fall through so the caller can offer the call to another handler.
                return false;
        }
    }

    private void handleInit(MethodCall call, MethodChannel.Result result) {
        // All three arguments are optional: a null or empty value skips its setter and keeps the
        // earlier setting. For example, a call with only deviceId set changes the device ID and
        // leaves the key alone.
        String key = call.argument("androidApiKey");
        String extraKey = call.argument("extraKey");
        String deviceId = call.argument("deviceId");
        try {
            if (key != null && !key.isEmpty()) {
                TencentLocationManagerOptions.setKey(key);
            }
            if (extraKey != null && !extraKey.isEmpty()) {
                TencentLocationManagerOptions.setExtraKey(extraKey);
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                TencentLocationManager.getInstance(appContext).setDeviceID(appContext, deviceId);
            }
            result.success(null);
        } catch (Exception e) {
            // Unlike the other handlers' failures, init uses its own "sdkInitFailed" code, with
            // the exception's toString as details.
            Errors.code(result, "sdkInitFailed", "sdk.init failed: " + e.getMessage(),
                    e.toString());
        }
    }

    private String safeVersion() {
        try {
            return TencentLocationManager.getInstance(appContext).getVersion();
        } catch (Exception e) {
            return "";
        }
    }

    private String safeBuild() {
        try {
            return TencentLocationManager.getInstance(appContext).getBuild();
        } catch (Exception e) {
            return "";
        }
    }

    private String safeOaid() {
        try {
            return TencentLocationManager.getInstance(appContext).getOaid();
        } catch (Exception e) {
            return "";
        }
    }

    /** Installs the global SDK log bridge (onSdkLog); cleared in {@link #dispose()}. */
    private void installSdkLogForwarder() {
        if (logListener == null) {
            // Each log becomes a payload of level and text, with a null text sent as "",
            // dispatched with no instance id because the forwarder is global.
            logListener = (level, log) -> {
                Map<String, Object> payload = new LinkedHashMap<>();
                payload.put("level", level);
                payload.put("log", log == null ? "" : log);
                dispatcher.sendStatus("onSdkLog", null, payload);
            };
        }
        try {
            TencentLocationManager.getInstance(appContext).setSDKLogListener(logListener);
            logForwarderInstalled = true;
        } catch (Exception e) {
            // Retried when privacy consent is granted.
            logForwarderInstalled = false;
            Log.e("SdkHandler", "Exception ignored", e);
        }
    }

    /**
     * Clears the global SDK log forwarder.
     */
    public void dispose() {
        try {
            // Passing null detaches the forwarder; the cached logListener is kept for any later
            // reinstall.
            TencentLocationManager.getInstance(appContext).setSDKLogListener(null);
        } catch (Exception e) {
            Log.e("SdkHandler", "Exception ignored", e);
        }
        logForwarderInstalled = false;
    }
}
