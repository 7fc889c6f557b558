/*
 * Connects the Flutter method channel to four handlers that share one event dispatcher. On attach
 * it builds the dispatcher and the handlers, and only then registers itself as the channel's
 * handler, so no call arrives before they exist. Each call is offered to the handlers in a fixed
 * order until one returns true; if none does, the call is answered as not implemented. On detach
 * it unregisters first, then releases the handlers and the dispatcher.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin;

import android.content.Context;

import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.handler.GeofenceHandler;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.handler.LocationHandler;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.handler.SdkHandler;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.handler.UtilsHandler;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.GeofenceManagerRegistry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.LocationManagerRegistry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.util.Errors;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plugin's entry: one method channel whose calls go to the first handler that takes them
 * (sdk.*, manager.*, location.*, stream.*, geofence.*, utils.*), and the three event channels of
 * {@link EventDispatcher}.
 */
public class TencentLocationFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String METHOD_CHANNEL_NAME = "com.tencent.map.geolocation.flutter/method";

    private MethodChannel channel;
    private EventDispatcher dispatcher;
    private SdkHandler sdkHandler;
    private LocationHandler locationHandler;
    private GeofenceHandler geofenceHandler;
    private UtilsHandler utilsHandler;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        dispatcher = new EventDispatcher(binding.getBinaryMessenger());
        sdkHandler = new SdkHandler(context, dispatcher);
        locationHandler = new LocationHandler(context, dispatcher, new LocationManagerRegistry());
        geofenceHandler = new GeofenceHandler(context, dispatcher, new GeofenceManagerRegistry());
        utilsHandler = new UtilsHandler(context);
        channel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // Short-circuits: a later handler sees the call only if every earlier one returned
            // false, so a method name claimed by two handlers goes to the first.
            if (sdkHandler.handle(call, result) || locationHandler.handle(call, result)
                    || geofenceHandler.handle(call, result) || utilsHandler.handle(call, result)) {
                return;
            }
            result.notImplemented();
        } catch (ClassCastException e) {
            Errors.invalidArgument(result, call.method + ": wrong argument type: " + e.getMessage());
        } catch (Exception e) {
            Errors.native_(result, call.method + " failed", e);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unregisters before disposing, so no new call reaches a handler that is being torn down.
        channel.setMethodCallHandler(null);
        locationHandler.disposeAll();
        geofenceHandler.disposeAll();
        sdkHandler.dispose();
        dispatcher.dispose();
    }
}
