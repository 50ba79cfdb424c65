/* Stand-in for the Flutter embedding's Dart executor: the engine's messenger for platform
   channels (see io.flutter.plugin.common.MethodChannel). */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
}
