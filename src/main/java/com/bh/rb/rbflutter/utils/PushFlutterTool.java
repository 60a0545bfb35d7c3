/*
 * Keeps one FlutterEngine in a lazily created singleton, whose creation is synchronized, so one
 * part of the app can store the engine and another can fetch it through static calls.
 * getFlutterEngine returns null until setFlutterEngine has been called.
 */
package com.bh.rb.rbflutter.utils;

import io.flutter.embedding.engine.FlutterEngine;

public class PushFlutterTool {

    private FlutterEngine flutterEngine;

    // 单例模式
    private static PushFlutterTool single = null;

    // 单例模式
    private PushFlutterTool() {}

    public static synchronized PushFlutterTool shareInstance(){
        if (single == null) {
            single = new PushFlutterTool();
        }
        return single;
    }

    public static FlutterEngine getFlutterEngine() {
        return shareInstance().flutterEngine;
    }

    public static void setFlutterEngine(FlutterEngine flutterEngine) {
        shareInstance().flutterEngine = flutterEngine;
    }
}
