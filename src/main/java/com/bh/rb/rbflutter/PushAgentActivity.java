/*
 * Opens when a push notification is tapped, works out the notification payload as a JSONObject and
 * either forwards it to MainActivity or shows it with buttons. onCreate tries three sources in
 * order: the "extra" string, a "pushdata" bundle entry, then the query of the intent's data URI. A
 * missing or empty payload sends the user straight to MainActivity. With the "dialog" extra true
 * the message stays on screen until the view button navigates; otherwise navigation happens at
 * once. navigate passes the whole payload to MainActivity as "extra_json".
 */
package com.bh.rb.rbflutter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.bh.rb.rbflutter.utils.MobileUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击消息打开的Activity
 */
public class PushAgentActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        tvMessage = findViewById(R.id.tvMessage);
        final Context context = getApplicationContext();
        // A non-empty "extra" string wins over every other payload source.
        String msg = getIntent().getStringExtra("extra");
        String desc = getIntent().getStringExtra("desc");

        Intent intent = getIntent();
        JSONObject joMessage = null;
        if (!StringUtils.isEmpty(msg)) {
            joMessage = MobileUtils.parseExtraJson(msg);
        } else {
            Bundle bundle = intent.getExtras();
            // Only bundles carrying "pushdata" are parsed here; otherwise the URI is tried, and
            // with no data string parseIntentData returns null.
            if (bundle != null && bundle.containsKey("pushdata")) {
                joMessage = parseBundleData(bundle);
            } else {
                joMessage = parseIntentData(intent.getDataString());
            }
        }

        // Null and an empty object both count as no message; e.g. bundle pushdata "{}" with no
        // pushtype or taskId yields an empty object and lands here. The application context has no
        // task of its own, so FLAG_ACTIVITY_NEW_TASK is set, and CLEAR_TOP clears activities above
        // an existing MainActivity.
        if (joMessage == null || joMessage.length() == 0) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
            finish();
            return;
        }
        // The shown text falls back from the "desc" extra to the payload's "title", then to a
        // fixed prompt, so the text view is never blank.
        if (StringUtils.isEmpty(desc)) {
            desc = joMessage.optString("title");
        }
        if (StringUtils.isEmpty(desc)) {
            desc = "点击查看详情";
        }
        tvMessage.setText(desc);

        // A payload without pushtype shows the simple layout; one with it shows the detailed
        // layout.
        if (StringUtils.isEmpty(joMessage.optString("pushtype"))) {
            findViewById(R.id.llView).setVisibility(View.GONE);
            findViewById(R.id.llSimple).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llView).setVisibility(View.VISIBLE);
            findViewById(R.id.llSimple).setVisibility(View.GONE);
        }
        String taskId = intent.getStringExtra("taskId");
        boolean dialog = intent.getBooleanExtra("dialog", false);
        if (!StringUtils.isEmpty(taskId)) {
        }
        // joMessage is reassigned above, so this final copy is what the anonymous listener can
        // capture.
        final JSONObject finalJoMessage = joMessage;
        // Confirm and cancel share this handler: both close the screen and clear all of the app's
        // notifications without navigating.
        OnNoDoubleClickListener listener = new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
                NotificationManagerCompat.from(context).cancelAll();
            }
        };
        findViewById(R.id.btnConfirm).setOnClickListener(listener);
        findViewById(R.id.btnCancel).setOnClickListener(listener);
        try {
            // In dialog mode nothing navigates until btnView is tapped; a navigation error is
            // logged, but the screen still closes and notifications are cleared.
            if (getIntent().getBooleanExtra("dialog", false)) {
                try {
                    findViewById(R.id.llMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnView).setOnClickListener(new OnNoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            try {
                                navigate(context, finalJoMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            NotificationManagerCompat.from(context).cancelAll();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                // Outside dialog mode the screen closes only if navigate succeeds; if it throws,
                // the error is logged and the activity stays open showing the message.
                try {
                    navigate(context, joMessage);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * The whole payload, including pushtype and taskId added by the parsers, goes as a string
     * extra, so MainActivity must parse it again.
     */
    private void navigate(final Context context, JSONObject message) throws JSONException {
        Log.d(TAG, "navigate： " + message.toString());
        Intent flIntent = new Intent(context, MainActivity.class);
        flIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        flIntent.putExtra("extra_json", message.toString());
        context.startActivity(flIntent);
    }

    /**
     * pushtype and taskId are copied into the payload only if they appear before pushdata, since
     * they are added when pushdata is parsed. For example,
     * push?pushtype=2&taskId=7&pushdata=%7B%7D gives {"pushtype":"2","taskId":"7"}, but with
     * pushdata first both become "". A pair holding a second '=' splits into more than two parts
     * and is ignored.
     */
    private JSONObject parseIntentData(String dataString) {
        if (StringUtils.isEmpty(dataString)) return null;
        String pushType = "";
        String taskId = "";
        JSONObject msg = null;
        //rongbang://push?pushtype=...&taskId=...&pushdata=...
        String[] datas = dataString.replace("rongbang://push?", "").split("&");
        for (String string : datas) {
            try {
                if (string.startsWith("pushtype")) {
                    String[] arr = string.split("=");
                    if (arr.length == 2)
                        pushType = arr[1];
                } else if (string.startsWith("taskId")) {
                    String[] arr = string.split("=");
                    if (arr.length == 2)
                        taskId = arr[1];
                } else if (string.startsWith("pushdata")) {
                    String[] arr = string.split("=");
                    if (arr.length == 2) {
                        try {
                            // Invalid JSON throws JSONException, which is caught per segment, so
                            // msg keeps its earlier value, or null if nothing has parsed yet.
                            msg = new JSONObject(URLDecoder.decode(arr[1], "utf-8"));
                            msg.put("pushtype", pushType);
                            msg.put("taskId", taskId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Android's JSONObject.put removes a key when given null, so a missing pushtype or taskId
     * leaves that key absent. Empty or unparseable pushdata yields null.
     */
    private JSONObject parseBundleData(Bundle bundle) {
        if (bundle != null) {
            String taskId = bundle.getString("taskId", null);
            String pushType = bundle.getString("pushtype", null);
            String pushData = bundle.getString("pushdata", "");
            if (pushData.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(pushData);
                    jsonObject.put("pushtype", pushType);
                    jsonObject.put("taskId", taskId);
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
