// Stand-in for Flutter's BinaryMessenger (Flutter is a host, not served here). Messages are passed as
// method calls rather than encoded bytes: the two ends here share one process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Host side: the handler that answers Dart's calls on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Host side: a call the host makes to Dart. */
    void invokeDart(String channel, MethodCall call);
}
