// Stand-in for the part of Flutter that this app calls: the engine's messenger. There is no Dart
// side, so it records what native code sends (per channel) and whether the entrypoint was
// executed, lets a test deliver a call "from Dart" to the registered handler and set what Dart
// replies to a method native code invokes.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();
    private final Map<String, Object> answers = new HashMap<>();
    private boolean entrypointExecuted;

    /** Only records that an entrypoint was executed. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        entrypointExecuted = true;
    }

    public boolean isEntrypointExecuted() {
        return entrypointExecuted;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public Object send(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, key -> new ArrayList<>()).add(call);
        // Flutter's send takes an encoded ByteBuffer and replies through a callback later; this
        // one keeps the MethodCall and returns the set reply at once.
        return answers.get(call.method);
    }

    /** For tests: Dart replies reply to native calls of method (null: notImplemented again). */
    public void answer(String method, Object reply) {
        answers.put(method, reply);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** For tests: the calls native code invoked on channel, oldest first (a copy). */
    public List<MethodCall> sentCalls(String channel) {
        return new ArrayList<>(sent.getOrDefault(channel, new ArrayList<>()));
    }

    /**
     * For tests: hands call to the handler registered on channel, as if Dart had invoked it.
     * With no handler registered, result.notImplemented() is called.
     */
    public void deliverFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Which Dart function to run; only the default ("main") exists here. */
    public static class DartEntrypoint {

        private DartEntrypoint() {
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
