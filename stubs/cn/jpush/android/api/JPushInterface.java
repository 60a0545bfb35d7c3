// Stand-in for JPush's JPushInterface (the JPush Android SDK is not served). A push service on this
// device: init registers it (a registration id, kept with the alias in the "jpush" preferences), and
// alias results, the registration and the connection are reported to the app's JPushMessageService,
// the service it declares for the action cn.jpush.android.intent.SERVICE_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageService;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    static final String PREFS = "jpush";
    static final String KEY_ALIAS = "alias";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;
    private static boolean smartPushEnable = true;
    private static int badgeNumber;
    private static BasicPushNotificationBuilder defaultBuilder;
    private static JPushMessageService messageService;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            // The id is random and made on the device; the real SDK gets it from the JPush server.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        if (debugMode) Log.d(TAG, "registered: " + registrationId);
        JPushMessageService service = service(context);
        if (service != null) {
            // Both are reported at once on the calling thread, always as connected; the real SDK
            // reports them later.
            service.onRegister(context, registrationId);
            service.onConnected(context, true);
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).commit();
        reportAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).commit();
        reportAlias(context, sequence, null);
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
        smartPushEnable = enable;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    private static void reportAlias(Context context, int sequence, String alias) {
        JPushMessage message = new JPushMessage();
        message.alias = alias;
        message.sequence = sequence;
        // Always a success here; the real SDK reports the server's result code.
        message.errorCode = 0;
        JPushMessageService service = service(context);
        if (service != null) {
            service.onAliasOperatorResult(context, message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app's declared JPushMessageService, made once (null when the app declares none). */
    private static synchronized JPushMessageService service(Context context) {
        if (messageService == null) {
            Intent intent = new Intent("cn.jpush.android.intent.SERVICE_MESSAGE").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services.isEmpty()) return null;
            try {
                messageService = (JPushMessageService) Class.forName(services.get(0).serviceInfo.name).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return messageService;
    }
}
