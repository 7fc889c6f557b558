// Stand-in for Flutter's EventChannel: binds a stream handler to the channel's name on the messenger.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The messenger keeps a handler of this channel's kind only, though the given one may be of more. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                handler.onListen(arguments, events);
            }

            @Override
            public void onCancel(Object arguments) {
                handler.onCancel(arguments);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's sink also has error and endOfStream; this one only delivers events.
     */
    public interface EventSink {
        void success(Object event);
    }
}
