// Stand-in for the part of Flutter that this app calls: the link a MethodChannel talks through.
// Here it carries MethodCall objects instead of encoded bytes; DartExecutor implements it.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a call from native code to Dart on the named channel; returns Dart's reply, or null if none is set. */
    Object send(String channel, MethodCall call);

    /** Registers the handler for calls from Dart on the named channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
