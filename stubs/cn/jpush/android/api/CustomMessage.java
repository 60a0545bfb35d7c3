// Stand-in for JPush's CustomMessage (the JPush Android SDK is not served): a custom (in-app) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
