// Stand-in for Flutter's DartExecutor (Flutter is a host, not served here). It is the messenger between
// the host's channels and the Dart side: a Dart-side caller delivers a call with dartCall and gets the
// reply, and every call the host makes to Dart is recorded in hostCalls (and passed to dartListener).
// As the engine does, it takes the host's reply on the platform (main) thread only; a reply from
// another thread throws there and does not reach Dart.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** What Dart receives: a channel name and a call. */
    public interface DartListener {
        void onHostCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<Object[]> hostCalls = new CopyOnWriteArrayList<>();
    public volatile DartListener dartListener;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeDart(String channel, MethodCall call) {
        hostCalls.add(new Object[]{channel, call});
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onHostCall(channel, call);
        }
    }

    /** Dart side: delivers a call on the platform (main) thread, as the engine does; no handler answers notImplemented. */
    public void dartCall(String channel, MethodCall call, MethodChannel.Result reply) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
            } else {
                handler.onMethodCall(call, onMainThread(reply));
            }
        });
    }

    private static MethodChannel.Result onMainThread(MethodChannel.Result reply) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                check();
                reply.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                check();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                check();
                reply.notImplemented();
            }

            private void check() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                            + Thread.currentThread().getName());
                }
            }
        };
    }
}
