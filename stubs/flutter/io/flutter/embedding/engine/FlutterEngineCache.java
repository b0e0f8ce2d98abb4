// Stand-in for the part of Flutter that this app calls: a process-wide map from engine id to
// FlutterEngine.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {

    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    private FlutterEngineCache() {
    }

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    /** Returns the engine stored under engineId, or null. */
    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }
}
