// Stand-in for JPush's BasicPushNotificationBuilder (the JPush Android SDK is not served): the look of the
// notifications the SDK shows (icon, flags, defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
