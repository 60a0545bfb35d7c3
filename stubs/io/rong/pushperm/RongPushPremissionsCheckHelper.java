// Stand-in for RongCloud's RongPushPremissionsCheckHelper (io.rong.pushperm is not served): it checks
// whether the app may post notifications; if not, it asks the user in a dialog to turn them on in the
// system settings, and reports each step to the ResultCallback.
package io.rong.pushperm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class RongPushPremissionsCheckHelper {
    public static final String ACTION_NOTIFICATION = "notification";

    public static void checkPermissionsAndShowDialog(Activity activity, ResultCallback callback) {
        String action = ACTION_NOTIFICATION;
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            callback.onAreadlyOpened(action);
            return;
        }
        if (callback.onBeforeShowDialog(action)) return;
        new AlertDialog.Builder(activity)
                .setMessage("Notifications are off. Turn them on in the settings?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    try {
                        activity.startActivity(intent);
                        callback.onGoToSetting(action);
                    } catch (ActivityNotFoundException e) {
                        callback.onFailed(action, ResultCallback.FailedType.NO_SUPPORT);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onFailed(action, ResultCallback.FailedType.CANNEL))
                .setCancelable(false)
                .show();
    }
}
