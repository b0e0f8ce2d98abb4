// Stand-in for the part of Flutter that this app calls: the generated plugin registrant. This app
// registers no plugins here, so it does nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine engine) {
    }
}
