/* Stand-in for the Flutter embedding's platform channels, working in-process: a handler set on a
   channel is called by invokeMethod on any channel of the same messenger and name, and answers
   through the Result it is given. */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private static final Map<BinaryMessenger, Map<String, MethodCallHandler>> HANDLERS = new IdentityHashMap<>();

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        synchronized (HANDLERS) {
            Map<String, MethodCallHandler> channels = HANDLERS.get(messenger);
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

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler;
        synchronized (HANDLERS) {
            Map<String, MethodCallHandler> channels = HANDLERS.get(messenger);
            handler = channels == null ? null : channels.get(name);
        }
        if (handler == null) {
            if (callback != null) {
                callback.notImplemented();
            }
            return;
        }
        // Runs the handler on the caller's thread before invokeMethod returns, whereas Flutter's
        // invokeMethod returns at once and answers later on the platform thread.
        handler.onMethodCall(new MethodCall(method, arguments), callback);
    }
}
