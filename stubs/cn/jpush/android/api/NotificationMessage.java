// Stand-in for JPush's NotificationMessage (the JPush Android SDK is not served): a notification and its extras (JSON).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
