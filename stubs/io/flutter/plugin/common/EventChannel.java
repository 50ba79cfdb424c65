/* Stand-in for the Flutter embedding's platform channels: a stream of events from the app to
   Dart, working in-process. The app sets a StreamHandler on a channel; listen on any channel of
   the same messenger and name plays the Dart listener (a test passes its own EventSink) and
   cancel ends it. */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class EventChannel {

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private static final Map<BinaryMessenger, Map<String, StreamHandler>> HANDLERS = new IdentityHashMap<>();

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        synchronized (HANDLERS) {
            Map<String, StreamHandler> channels = HANDLERS.get(messenger);
            if (channels == null) {
                channels = new HashMap<>();
                HANDLERS.put(messenger, channels);
            }
            if (handler == null) {
                channels.remove(name);
            } else {
                channels.put(name, handler);
            }
        }
    }

    /** The Dart side starts listening; false when no handler is set on the channel. */
    public boolean listen(Object arguments, EventSink events) {
        StreamHandler handler = handler();
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, events);
        return true;
    }

    /** The Dart side stops listening. */
    public void cancel(Object arguments) {
        StreamHandler handler = handler();
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    private StreamHandler handler() {
        synchronized (HANDLERS) {
            Map<String, StreamHandler> channels = HANDLERS.get(messenger);
            return channels == null ? null : channels.get(name);
        }
    }
}
