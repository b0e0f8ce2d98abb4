// Stand-in for the part of Flutter that this app calls: a named channel for method calls between
// native code and Dart, going through a BinaryMessenger. There is no Dart side, so invokeMethod
// answers at once: success(reply) if a test set Dart's reply (DartExecutor.answer), else notImplemented().
package io.flutter.plugin.common;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sends the call through the messenger, then answers callback (if any) with the reply set for it, or notImplemented(). */
    public void invokeMethod(String method, Object arguments, Result callback) {
        Object reply = messenger.send(name, new MethodCall(method, arguments));
        if (callback != null) {
            if (reply != null) {
                callback.success(reply);
            } else {
                callback.notImplemented();
            }
        }
    }

    /** Registers the handler for calls from Dart on this channel; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** The answer to a method call: exactly one of these is called. */
    public interface Result {

        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Handles calls that arrive from Dart. */
    public interface MethodCallHandler {

        void onMethodCall(MethodCall call, Result result);
    }
}
