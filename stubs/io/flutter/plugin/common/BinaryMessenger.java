/* Stand-in for the Flutter embedding's platform channels: the link that channels are opened on.
   In the stand-in it only names a set of channels (see MethodChannel); nothing crosses to Dart. */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
