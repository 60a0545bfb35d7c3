// Stand-in for the Flutter embedding's FlutterFragmentActivity (Flutter is a host, not served here):
// it makes the engine in onCreate and has it configured when the activity first starts, as the real host
// does (its Flutter fragment is added in onCreate and attaches, configuring the engine, in onStart).
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private boolean configured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!configured) {
            configured = true;
            configureFlutterEngine(flutterEngine);
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
