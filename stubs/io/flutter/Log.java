// Stand-in for the Flutter embedding's io.flutter.Log (Flutter is a host, not served here): writes to Android's log.
package io.flutter;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
