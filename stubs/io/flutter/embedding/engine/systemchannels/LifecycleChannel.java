// Stand-in for Flutter's lifecycle channel (Flutter is a host, not served here): keeps the state the host reports.
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    public String state;

    public void appIsResumed() {
        state = "AppLifecycleState.resumed";
    }
}
