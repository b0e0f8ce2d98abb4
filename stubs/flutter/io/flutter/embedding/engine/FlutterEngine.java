// Stand-in for the part of Flutter that this app calls: an engine that only owns a DartExecutor.
// There is no Dart VM; see DartExecutor for what gets recorded.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    /** The context is not used. */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
