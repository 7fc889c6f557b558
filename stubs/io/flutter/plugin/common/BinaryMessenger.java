// Stand-in for the Flutter engine's BinaryMessenger: no bytes and no codec; each channel's handler is
// kept by the channel's name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of a channel (a MethodCallHandler or a StreamHandler); null removes it. */
    void setMessageHandler(String channel, Object handler);
}
