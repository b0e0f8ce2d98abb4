// Stand-in for the part of Flutter that this app calls: the activity that shows Flutter pages.
// Here it is an empty Activity; withCachedEngine() builds the Intent that starts it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FlutterActivity extends Activity {

    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    /** Starts building an Intent for a FlutterActivity that uses the engine cached under engineId. */
    public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
        return new CachedEngineIntentBuilder(engineId);
    }

    public static class CachedEngineIntentBuilder {

        private final String engineId;

        private CachedEngineIntentBuilder(String engineId) {
            this.engineId = engineId;
        }

        /** An Intent for FlutterActivity with the engine id in the "cached_engine_id" extra. */
        public Intent build(Context context) {
            // Flutter's builder also sets destroy_engine_with_activity and background_mode extras.
            return new Intent(context, FlutterActivity.class).putExtra(EXTRA_CACHED_ENGINE_ID, engineId);
        }
    }
}
