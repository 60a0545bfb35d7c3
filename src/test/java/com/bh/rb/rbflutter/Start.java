/*
 * Runs the app under Robolectric as a scripted session. run first sets up a phone with Bluetooth
 * on, shared storage, a SIM and three simulated OBUs, then reads the file named by the calls
 * system property one line at a time. A line's first word picks its action: a permission or
 * location event, a served file, an intent into MainActivity or PushAgentActivity, a push-service
 * callback, or otherwise a method called from the Dart side. Output prefixed "> ", "< " and "dart
 * <- " shows the script, the replies and the app's calls to Dart. After each line, follow routes
 * the activities the app started. The Dart side is created on the first action that needs
 * MainActivity.
 */
package com.bh.rb.rbflutter;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import com.bh.rb.rbflutter.push.jpush.CustomPushMessageService;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import obu.ArtcObu;
import obu.JuliObu;
import obu.ObuCard;
import obu.WanjiObu;

/**
 * The start: launches the app under Robolectric as Android does and plays Dart's part from a file of
 * lines (see README.md): mvn -q test -Dtest=Start -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private Dart dart;
    /**
     * URL of the file last served. It is empty until a serve line runs, and it replaces ${server}
     * in every line read after that.
     */
    private String server = "";

    @Test
    public void run() throws Exception {
        // the phone: Bluetooth on, shared storage without all-files access, a SIM
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // All-files access starts refused, so a script must grant MANAGE_EXTERNAL_STORAGE to allow
        // it.
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(false);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setMeid("A1000012345678");
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        // Three devices with distinct names and MACs, each with its own ObuCard, so a script can
        // connect to any of them.
        new WanjiObu("OBU-W01", "C0:00:00:00:00:01", new ObuCard()).install();
        new JuliObu("OBU-J01", "C0:00:00:00:00:02", new ObuCard()).install();
        new ArtcObu("ETC-A01", "C0:00:00:00:00:03", new ObuCard()).install();
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            // ${server} is replaced before the blank and # checks, so a comment line that uses it
            // is still skipped.
            line = line.trim().replace("${server}", server);
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The first word is the action and the trimmed rest is its argument. A line with no
            // space, such as appType, gives the word appType and an empty rest.
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            run(word, rest);
            follow();
        }
        // Pumping once more after the last line runs work still pending, and the last follow
        // routes any activity that work started.
        Dart.pump(200);
        follow();
    }

    private void run(String word, String rest) throws Exception {
        // Splits rest at its first space only, so the second part keeps its spaces, as a JSON
        // argument needs. For example, onMessage {"a": 1} gives onMessage and {"a": 1}. The
        // location case reads parts[1] without a length check, so it needs both numbers.
        String[] parts = rest.split(" ", 2);
        switch (word) {
            case "grant":
                shadowOf(app).grantPermissions(rest.split(" "));
                // Granting the permission also allows the app-op, since all-files access is an
                // app-op rather than a granted permission.
                if (rest.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) allFilesAccess(true);
                break;
            case "deny":
                shadowOf(app).denyPermissions(rest.split(" "));
                if (rest.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) allFilesAccess(false);
                break;
            case "location":
                // A GPS fix at the given latitude and longitude, stamped with the current time,
                // fed through the GPS provider after enabling it.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(parts[0]));
                location.setLongitude(Double.parseDouble(parts[1]));
                location.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(manager).simulateLocation(location);
                break;
            case "serve":
                File file = new File(rest);
                // Port 0 lets the system pick a free port. The handler rereads the file on every
                // request, so edits to it show in later fetches, and the context at / answers any
                // path with that file.
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                http.createContext("/", exchange -> {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                http.start();
                server = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + file.getName();
                System.out.println("serving " + server);
                break;
            case "open":
                toMain(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "extra_json":
                toMain(new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_JSON, rest));
                break;
            case "push":
                Intent intent = new Intent(app, PushAgentActivity.class);
                // With uri as the first word, the rest becomes the intent's data; any other first
                // word becomes an extra key whose value is the rest, or empty.
                if (parts[0].equals("uri")) {
                    intent.setData(Uri.parse(parts[1]));
                } else {
                    intent.putExtra(parts[0], parts.length > 1 ? parts[1] : "");
                }
                launch(intent);
                break;
            case "jpush":
                // A new service is built for each jpush line. onMessage sends the rest as a custom
                // message. Any other word sends a notification whose extras are the rest, or null:
                // it counts as opened for onNotifyMessageOpened and as arrived otherwise.
                CustomPushMessageService service = Robolectric.buildService(CustomPushMessageService.class).create().get();
                if (parts[0].equals("onMessage")) {
                    CustomMessage message = new CustomMessage();
                    message.message = parts[1];
                    service.onMessage(app, message);
                } else {
                    NotificationMessage message = new NotificationMessage();
                    message.notificationExtras = parts.length > 1 ? parts[1] : null;
                    if (parts[0].equals("onNotifyMessageOpened")) {
                        service.onNotifyMessageOpened(app, message);
                    } else {
                        service.onNotifyMessageArrived(app, message);
                    }
                }
                break;
            case "nowait":
                startMain(null);
                // The call is sent without taking a return value; the Result prints the reply when
                // it comes, and pump gives it time to arrive before the next line.
                dart.executor.dartCall(Dart.DEVICE, new MethodCall(parts[0], Dart.toMap(parts.length > 1 ? parts[1] : "")), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("< " + parts[0] + " " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        System.out.println("< " + parts[0] + " error " + errorCode + " " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("< " + parts[0] + " " + Dart.NOT_IMPLEMENTED);
                    }
                });
                Dart.pump(200);
                break;
            default:
                // Any other word is a method called from Dart with rest as its JSON arguments, and
                // the reply is dart.call's return value. MainActivity is started first if needed.
                startMain(null);
                Object reply = dart.call(word, rest);
                System.out.println("< " + word + " " + reply);
        }
    }

    /** All-files access is an app-op the user allows in the settings, not a prompt. */
    private void allFilesAccess(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void startMain(Intent intent) {
        // Only the first call creates the Dart side; later intents go through toMain instead. The
        // listener prints the app's calls to Dart from then on. hostCalls holds the ones made
        // during startup, before the listener was set, which are printed here.
        if (dart == null) {
            dart = intent == null ? Dart.start() : Dart.start(intent);
            dart.executor.dartListener = (channel, call) -> System.out.println("dart <- " + channel + " " + call.method + " " + call.arguments);
            for (Object[] earlier : dart.executor.hostCalls) {
                System.out.println("dart <- " + earlier[0] + " " + ((MethodCall) earlier[1]).method + " " + ((MethodCall) earlier[1]).arguments);
            }
        }
    }

    /** An intent for MainActivity: it starts it, or, as singleTask, reaches it through onNewIntent. */
    private void toMain(Intent intent) {
        if (dart == null) {
            startMain(intent);
        } else {
            // The intent is delivered to the running activity through onNewIntent, and the pump
            // lets it handle the intent before the script goes on.
            dart.controller.newIntent(intent);
            Dart.pump(50);
        }
    }

    private void launch(Intent intent) {
        // Each PushAgentActivity is built fresh and taken through setup, and the message it shows
        // is printed.
        PushAgentActivity activity = Robolectric.buildActivity(PushAgentActivity.class, intent).setup().get();
        System.out.println("shown " + ((TextView) activity.findViewById(R.id.tvMessage)).getText());
        Dart.pump(50);
    }

    /** Prints the activities the app started and takes those meant for its own activities there. */
    private void follow() {
        Intent started;
        // Drains the queue of started activities. Handing one to MainActivity or PushAgentActivity
        // may start more, which the same loop picks up; intents for other components are only
        // printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + started.toUri(0));
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                toMain(started);
            } else if (started.getComponent() != null && started.getComponent().getClassName().equals(PushAgentActivity.class.getName())) {
                launch(started);
            }
        }
    }
}
