// Stand-in for the Flutter engine's DartExecutor. It is the messenger, and it plays the Dart side: a
// method invoked on a method channel reaches its handler, which answers the given Result; listening on
// an event channel hands its handler the sink that receives the events.
package io.flutter.embedding.engine.dart;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new LinkedHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Each channel with a handler, by name. */
    public Map<String, Object> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }

    /** Dart side: invokes a method; as in Flutter, a handler's exception answers as an error. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        // The handler runs at once on the calling thread, unlike Flutter, where the call arrives
        // from the engine as a message on the platform thread.
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart side: listens on an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        streamHandler(channel).onListen(arguments, events);
    }

    /** Dart side: cancels the listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        streamHandler(channel).onCancel(arguments);
    }

    private EventChannel.StreamHandler streamHandler(String channel) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        return (EventChannel.StreamHandler) handler;
    }
}
