/*
 * Runs the app's Android side as its Flutter host would, under Robolectric. Dart.start launches
 * MainActivity, dart.call sends a channel call and returns its answer, and hostCalls lists the
 * calls the app made back, as "channel/name method argument". Permissions, telephony, location,
 * storage, app-ops and the clock are set on Robolectric shadows before or between calls. Started
 * activities are read back with getNextStartedActivity, and downloads are served by a local
 * HttpServer on a free port.
 */
package com.bh.rb.rbflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.bh.rb.rbflutter.push.jpush.CustomPushMessageService;
import com.bh.rb.rbflutter.utils.AppName;
import com.bh.rb.rbflutter.utils.MobileUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-12: the app as Android starts it, Dart's calls through MainActivity's channel, JPush's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Prefix of host calls on the flutter channel; the method name and its argument follow it.
     */
    private static final String FLUTTER = "com.bh.rb.rbflutter/flutter ";
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** The device's shared storage (Robolectric starts without one), all-files access allowed or not. */
    private void allFilesAccess(boolean allowed) {
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_ERRORED stands for all-files access being refused and MODE_ALLOWED for it being
        // granted, for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Intent next(Dart dart) {
        // Takes the next activity the test activity started, or null when there is none.
        return shadowOf(dart.activity).getNextStartedActivity();
    }

    private static boolean waitFor(Dart dart, String hostCall) {
        // Pumps between checks for at most 500 rounds, then checks once more, so a call that never
        // comes gives false instead of a hang.
        for (int i = 0; i < 500 && !String.join("\n", dart.hostCalls()).contains(hostCall); i++) Dart.pump(20);
        return String.join("\n", dart.hostCalls()).contains(hostCall);
    }

    @Test
    public void appAndDeviceInfoWithAndWithoutPhoneState() {
        Dart dart = Dart.start();
        assertEquals("android", dart.call("appType", "{}"));
        assertEquals(Build.MANUFACTURER, dart.call("deviceName", "{}"));
        assertEquals("82", dart.call("appVersionCode", "{}"));

        // Without READ_PHONE_STATE, both answers are empty strings.
        assertEquals("", dart.call("deviceID", "{}"));
        assertEquals("", dart.call("iccid", "{}"));

        grant(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setMeid("A1000012345678");
        shadowOf(tm).setSimSerialNumber("89860012345678901234");
        assertEquals("A1000012345678", dart.call("deviceID", "{}"));
        assertEquals("89860012345678901234", dart.call("iccid", "{}"));
        // Android 10 and later refuse the MEID to an ordinary app: ANDROID_ID instead
        shadowOf(tm).setReadPhoneStatePermission(false);
        // Once the MEID is refused, deviceID answers with this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", dart.call("deviceID", "{}"));
        assertEquals("蓝鲸出行", AppName.get(app));
    }

    @Test
    public void intentJobsStartWhatTheyName() {
        Dart dart = Dart.start();
        assertEquals("1", dart.call("callPhone", "{\"phoneNo\":\"95022\"}"));
        Intent dial = next(dart);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95022", dial.getDataString());
        // A number with a dash still answers 1 but starts no dialer.
        assertEquals("1", dart.call("callPhone", "{\"phoneNo\":\"950-22\"}"));
        assertNull(next(dart));

        dart.call("sendSms", "{\"phoneNo\":\"10086\",\"content\":\"hello\"}");
        Intent sms = next(dart);
        assertEquals("smsto:10086", sms.getDataString());
        // The message body travels in the sms_body extra of an smsto: intent.
        assertEquals("hello", sms.getStringExtra("sms_body"));

        dart.call("startAliMiniProgram", "{\"appId\":\"2021\",\"page\":\"pages/index\",\"query\":\"a=1&b=2\"}");
        // appId and page go in as given, while the query value is percent-encoded: = becomes %3D
        // and & becomes %26.
        assertEquals("alipays://platformapi/startapp?appId=2021&page=pages/index&query=a%3D1%26b%3D2", next(dart).getDataString());

        dart.call("startActivityThird", "{\"packageName\":\"com.other\",\"className\":\"com.other.Main\",\"json\":\"{}\"}");
        Intent third = next(dart);
        assertEquals("com.other.Main", third.getComponent().getClassName());
        // The json argument reaches the other app as the result extra of an explicit component
        // intent.
        assertEquals("{}", third.getStringExtra("result"));

        assertEquals("1", dart.call("LocationSet", "{}"));
        assertEquals("1", dart.call("openSettingBlueTooth", "{}"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next(dart).getAction());
    }

    @Test
    public void requestLocationGivesOneFix() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(38.04);
        location.setLongitude(114.51);
        // requestLocation answers with this last known GPS fix, as strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Dart dart = Dart.start();
        @SuppressWarnings("unchecked")
        Map<String, String> fix = (Map<String, String>) dart.call("requestLocation", "{}");
        assertEquals("success", fix.get("code"));
        assertEquals("38.04", fix.get("latitude"));
        assertEquals("114.51", fix.get("longitude"));
    }

    @Test
    public void grantedPermissionsAnswerOne() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // All-files access refused, so the storage checks below report that it is still needed.
        allFilesAccess(false);
        Dart dart = Dart.start();
        assertEquals("1", dart.call("albumPermissions", "{}"));
        assertEquals("1", dart.call("checkBlueToothPermission", "{}"));
        assertEquals("1", dart.call("bluePermission", "{}"));
        assertEquals("1", dart.call("requestCamaraPermission", "{}"));
        // An answer of 1 means all-files access still has to be granted; once it is allowed the
        // answer turns to 0.
        assertEquals("1", dart.call("needCheckExternalStoragePermission", "{}"));
        assertEquals("1", dart.call("requestExternalStoragePermission", "{}"));
        Intent settings = next(dart);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.bh.rb.rbflutter", settings.getDataString());
        allFilesAccess(true);
        assertEquals("0", dart.call("needCheckExternalStoragePermission", "{}"));
    }

    @Test
    public void deniedPermissionsAnswerZeroOrDoNotAskAgain() {
        // Only the scan permission is granted, so every check that also needs other permissions
        // answers 0 and tells Dart not to ask again.
        grant(Manifest.permission.BLUETOOTH_SCAN);
        Dart dart = Dart.start();
        assertEquals("0", dart.call("albumPermissions", "{}"));
        assertEquals("0", dart.call("checkBlueToothPermission", "{}"));
        assertEquals("0", dart.call("bluePermission", "{}"));
        assertTrue(dart.hostCalls().contains(FLUTTER + "doNotAskAgainBlueTooth null"));
        // all denied: onGranted is not called, the answer comes with onDenied
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals("0", dart.call("bluePermission", "{}"));
        assertEquals("0", dart.call("requestCamaraPermission", "{}"));
        assertTrue(dart.hostCalls().contains(FLUTTER + "doNotAskAgainCamara null"));
        // Without a location permission, requestLocation answers with code fail.
        assertEquals("fail", ((Map<?, ?>) dart.call("requestLocation", "{}")).get("code"));
    }

    @Test
    public void downloadApkFetchesReportsAndInstalls() throws Exception {
        byte[] apk = new byte[200000];
        // Port 0 lets the system pick a free port, which the URL reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-release.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            allFilesAccess(false);
            Dart dart = Dart.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app-release.apk";
            // Version 83 is above the app's 82, so the download goes ahead.
            assertEquals("1", dart.call("downloadApk", "{\"url\":\"" + url + "\",\"versionCode\":\"83\"}"));
            // storage access first: the settings screen, then the download once the user allowed it
            // (the settings screen sets no result: it comes back cancelled)
            Intent settings = next(dart);
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
            allFilesAccess(true);
            // After the settings screen, the app checks access again, finds it allowed and starts
            // the download.
            shadowOf(dart.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertTrue(dart.hostCalls().contains(FLUTTER + "showDownLoadDialog "));
            assertTrue(waitFor(dart, "downApkStatusChange {code=success, progress=100}"));
            // At least one progress report arrives before the one at 100.
            assertTrue(String.join("\n", dart.hostCalls()).contains("downApkStatusChange {code=downloading, progress="));
            Dart.pump(100);
            // The installer is started through the application, not the test activity.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.bh.rb.rbflutter.fileprovider/download/Download/app-release.apk", install.getDataString());
            try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(file.moveToFirst());
                // The file behind the install URI holds every byte the server sent.
                assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadApkWithOlderOrEmptyVersionDoesNothing() {
        allFilesAccess(false);
        Dart dart = Dart.start();
        assertEquals("1", dart.call("downloadApk", "{\"url\":\"http://127.0.0.1:1/a.apk\",\"versionCode\":\"81\"}"));
        // Version 81 is not newer than 82 and an empty version gives no number, so both calls
        // answer 1 and do nothing.
        assertEquals("1", dart.call("downloadApk", "{\"url\":\"http://127.0.0.1:1/a.apk\",\"versionCode\":\"\"}"));
        Dart.pump(100);
        assertNull(next(dart));
        // Not even the download dialog is announced.
        assertEquals(List.of(), dart.hostCalls());
    }

    @Test
    public void downloadsDocumentWithAPathIdResolvesToThePath() {
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
        downloads.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        // Registered as a documents provider, so the picked URI counts as a downloads document.
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // A document id of the form raw: followed by a path resolves to that path unchanged.
        Uri picked = DocumentsContract.buildDocumentUri(downloads.authority, "raw:/storage/emulated/0/Download/bill.pdf");
        assertEquals("/storage/emulated/0/Download/bill.pdf", MobileUtils.getRealPathFromUri(app, picked));
    }

    @Test
    public void toastFromAThreadWithoutLooperIsShownAndTheThreadGoesOn() throws Exception {
        // A plain thread has no Looper, so makeText has to provide one itself and still return.
        Thread worker = new Thread(() -> MobileUtils.makeText(app, "hello"));
        worker.start();
        // the toast's 2 s pass on the phone's clock
        for (int i = 0; i < 100 && worker.isAlive(); i++) {
            // Moves the shadow clock on 500 ms per round, for up to 100 rounds, while waiting 20
            // ms of real time for the thread.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            worker.join(20);
        }
        assertFalse(worker.isAlive());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushSetUpAliasesAndDeviceInfo() throws Exception {
        Dart dart = Dart.start();
        assertEquals("1", dart.call("notification", "{}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Setting up notifications creates four channels and stores a JPush registration id in the
        // jpush preferences.
        assertEquals(4, nm.getNotificationChannels().size());
        String registrationId = app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "");
        assertFalse(registrationId.isEmpty());

        // Clears earlier logs, so results index 0 and 1 are the bind and the unbind.
        ShadowLog.clear();
        assertEquals("1", dart.call("bindJPushAlias", "{\"alias\":\"u42\"}"));
        assertEquals("u42", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals("1", dart.call("unBindJPushAlias", "{}"));
        assertNull(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("TagAliasOperatorHelper");
        assertEquals("alias u42 success, sequence:0", results.get(0).msg);
        // Unbinding reports a null alias, and both operations log sequence 0.
        assertEquals("alias null success, sequence:0", results.get(1).msg);

        JSONObject info = new JSONObject((String) dart.call("pushDeviceInfo", "{}"));
        assertEquals(registrationId, info.getString("jgclientid"));
        // The registration id fills both jgclientid and maindeviceid.
        assertEquals(registrationId, info.getString("maindeviceid"));
        assertEquals("jpush", info.getString("pushdevicetype"));
        assertEquals("android", info.getString("devicetype"));
    }

    @Test
    public void deepLinkAndExtraJsonReachDart() throws Exception {
        Dart link = Dart.start(new Intent(Intent.ACTION_VIEW, Uri.parse("rongsuda://home?x=1")));
        // A VIEW intent's URI goes to Dart whole, as the launchFlutterHome argument.
        assertEquals(List.of(FLUTTER + "launchFlutterHome rongsuda://home?x=1"), link.hostCalls());

        Dart cold = Dart.start(new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_JSON,
                "{\"pushtype\":\"web\",\"url\":\"https://m.example.com/a\",\"title\":\"Bill\"}"));
        JSONObject menu = pushJson(cold, 0);
        assertEquals("https://m.example.com/a", menu.getString("funurl"));
        // A web push passes its url as funurl with funtype 1; the local push below passes code as
        // funcode with funtype 3.
        assertEquals("1", menu.getString("funtype"));

        // Delivered to the running activity through newIntent, so it becomes the second host call.
        cold.controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_JSON, "{\"pushtype\":\"local\",\"code\":\"etc\"}"));
        menu = pushJson(cold, 1);
        assertEquals("etc", menu.getString("funcode"));
        assertEquals("3", menu.getString("funtype"));
    }

    private static JSONObject pushJson(Dart dart, int index) throws Exception {
        String call = dart.hostCalls().get(index);
        assertTrue(call, call.startsWith(FLUTTER + "pushCall {pushJson="));
        // Cuts off the prefix and the closing brace of the map's string form, which leaves the
        // JSON text.
        return new JSONObject(call.substring((FLUTTER + "pushCall {pushJson=").length(), call.length() - 1));
    }

    @Test
    public void pushAgentShowsMessageAndForwardsIt() throws Exception {
        String message = "{\"title\":\"Bill due\",\"pushtype\":\"web\",\"url\":\"https://m.example.com/a\"}";
        Activity extra = Robolectric.buildActivity(PushAgentActivity.class, new Intent().putExtra("extra", message)).setup().get();
        assertEquals("Bill due", ((TextView) extra.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.VISIBLE, extra.findViewById(R.id.llView).getVisibility());
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("Bill due", new JSONObject(forward.getStringExtra(MainActivity.EXTRA_JSON)).getString("title"));
        // With an extra message and no dialog flag, the message is shown, forwarded to
        // MainActivity as EXTRA_JSON, and the agent finishes.
        assertTrue(extra.isFinishing());

        Bundle pushdata = new Bundle();
        pushdata.putString("pushdata", "{\"title\":\"Bill due\"}");
        pushdata.putString("pushtype", "local");
        Activity dialog = Robolectric.buildActivity(PushAgentActivity.class,
                new Intent().putExtras(pushdata).putExtra("desc", "Pay now").putExtra("dialog", true)).setup().get();
        assertEquals("Pay now", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llMessage).getVisibility());
        // In dialog mode nothing is started until the user presses a button.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.findViewById(R.id.btnView).performClick();
        // The forwarded JSON carries the pushtype from the bundle.
        assertEquals("local", new JSONObject(shadowOf(app).getNextStartedActivity().getStringExtra(MainActivity.EXTRA_JSON)).getString("pushtype"));
        assertTrue(dialog.isFinishing());

        Activity uri = Robolectric.buildActivity(PushAgentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rongbang://push?pushtype=web&taskId=7&pushdata=" + Uri.encode("{\"url\":\"u\"}")))
                .putExtra("dialog", true)).setup().get();
        // A URI push without a desc shows the default text, and Cancel finishes without starting
        // anything.
        assertEquals("点击查看详情", ((TextView) uri.findViewById(R.id.tvMessage)).getText().toString());
        uri.findViewById(R.id.btnCancel).performClick();
        assertTrue(uri.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushAgentSimpleLayoutOrMainActivity() {
        Activity simple = Robolectric.buildActivity(PushAgentActivity.class,
                new Intent().putExtra("extra", "{\"title\":\"Hello\"}").putExtra("dialog", true)).setup().get();
        assertEquals(View.VISIBLE, simple.findViewById(R.id.llSimple).getVisibility());
        // The dialog flag with an extra message but no desc shows the simple layout and hides the
        // full view.
        assertEquals(View.GONE, simple.findViewById(R.id.llView).getVisibility());

        Activity none = Robolectric.buildActivity(PushAgentActivity.class, new Intent()).setup().get();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With no push data at all, MainActivity is started without EXTRA_JSON and the agent
        // finishes.
        assertFalse(main.hasExtra(MainActivity.EXTRA_JSON));
        assertTrue(none.isFinishing());
    }

    @Test
    public void jpushCallbacksReachDartAndMainActivity() {
        Dart dart = Dart.start();
        CustomPushMessageService service = Robolectric.buildService(CustomPushMessageService.class).create().get();
        CustomMessage custom = new CustomMessage();
        custom.message = "{\"a\":1}";
        service.onMessage(service, custom);
        NotificationMessage notification = new NotificationMessage();
        notification.notificationExtras = "{\"b\":2}";
        service.onNotifyMessageArrived(service, notification);
        service.onNotifyMessageOpened(service, notification);
        String jpush = "com.bh.rb.rbflutter/jpush ";
        assertEquals(List.of(jpush + "pushOnMessage {\"a\":1}", jpush + "pushMessageArrived {\"b\":2}",
                jpush + "pushMessageOpened {\"b\":2}"), dart.hostCalls());
        Intent main = shadowOf(app).getNextStartedActivity();
        // Opening the notification also starts MainActivity.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
