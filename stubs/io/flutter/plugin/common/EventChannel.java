/* Stand-in for the Flutter embedding's platform channels: the sink a stream of events is pushed
   into. Nothing listens on the Dart side here; a test plays the listener by passing its own
   EventSink to the app. */
package io.flutter.plugin.common;

public class EventChannel {

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
