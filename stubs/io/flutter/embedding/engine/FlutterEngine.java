/* Stand-in for the Flutter embedding's engine: no Dart runs here; it only gives the messenger
   (its DartExecutor) that the app opens its platform channels on. */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
