/*
 * Receives JPush SDK callbacks and forwards three of them to Flutter over the MethodChannel
 * com.bh.rb.rbflutter/jpush: custom messages as pushOnMessage, notification taps as
 * pushMessageOpened and notification arrivals as pushMessageArrived, each with the message or
 * extras string as argument. Every forward fetches the engine held by PushFlutterTool at that
 * moment and builds a new channel on its DartExecutor; when no engine exists, it only logs. Tag,
 * alias and mobile-number results go to the TagAliasOperatorHelper singleton before the base class
 * handles them, and the remaining overrides only log and defer to the base class.
 */
package com.bh.rb.rbflutter.push.jpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.bh.rb.rbflutter.MainActivity;
import com.bh.rb.rbflutter.utils.PushFlutterTool;
import com.blankj.utilcode.util.StringUtils;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class CustomPushMessageService extends JPushMessageService {
    private static final String TAG = "CustomPushMessageService";
    /**
     * Must equal the channel name registered on the Dart side, or invokeMethod reaches no handler.
     */
    private static final String CHANNEL_JPUSH = "com.bh.rb.rbflutter/jpush";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "-onMessage");
        String message = customMessage.message;
        Log.e(TAG, message);
        // Null or empty payloads are dropped without reaching Flutter.
        if (!StringUtils.isEmpty(message)) {
            FlutterEngine flutterEngine= PushFlutterTool.getFlutterEngine();
            if (flutterEngine != null) {
                // The channel is built per call from the engine current now, so nothing is cached
                // between messages.
                MethodChannel METHOD_CHANNEL = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_JPUSH);
                METHOD_CHANNEL.invokeMethod("pushOnMessage", message);
            } else {
                Log.e(TAG, "flutterEngine 不存在");
            }
        }

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "-onNotifyMessageOpened");
        String notificationExtras = message.notificationExtras;
        Log.e(TAG, "-onNotifyMessageOpened：" + message.notificationExtras);
        // Null or empty extras skip the Flutter call, but the activity is still opened below.
        if (!StringUtils.isEmpty(notificationExtras)) {
            FlutterEngine flutterEngine= PushFlutterTool.getFlutterEngine();
            if (flutterEngine != null) {
                MethodChannel METHOD_CHANNEL = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_JPUSH);
                METHOD_CHANNEL.invokeMethod("pushMessageOpened", notificationExtras);
            } else {
                Log.e(TAG, "flutterEngine 不存在");
            }
        }
        // Runs whether or not Flutter was notified. NEW_TASK is required to start an activity from
        // this non-activity context, and CLEAR_TOP reuses a MainActivity already in the task by
        // removing the activities above it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // MethodChannel calls must be made on the platform main thread, so a callback arriving on
        // another thread reposts the same work to the main looper.
        if (!isMainThread()) {
            Log.e(TAG, "-没在主线程回调");
            String notificationExtras = message.notificationExtras;
            Handler handler = new Handler(Looper.getMainLooper());
            // The engine is fetched when the posted task runs, not when the callback arrived.
            handler.post(() -> {
                // Unlike the other two forwards, only null is filtered here, so an empty extras
                // string is still sent.
                if (notificationExtras != null) {
                    FlutterEngine flutterEngine= PushFlutterTool.getFlutterEngine();
                    if (flutterEngine != null) {
                        MethodChannel METHOD_CHANNEL = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_JPUSH);
                        METHOD_CHANNEL.invokeMethod("pushMessageArrived", notificationExtras);
                    } else {
                        Log.e(TAG, "flutterEngine 不存在");
                    }
                }
            });
        } else {
            String notificationExtras = message.notificationExtras;
            if (notificationExtras != null) {
                FlutterEngine flutterEngine= PushFlutterTool.getFlutterEngine();
                if (flutterEngine != null) {
                    MethodChannel METHOD_CHANNEL = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_JPUSH);
                    METHOD_CHANNEL.invokeMethod("pushMessageArrived", notificationExtras);
                } else {
                    Log.e(TAG, "flutterEngine 不存在");
                }
            }
        }
    }

    /**
     * 判断当前线程是否为主线程
     */
    private boolean isMainThread() {
        // True only on the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "-onNotifyMessageDismiss");
        super.onNotifyMessageDismiss(context, message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "-onRegister");
        super.onRegister(context, registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "-onConnected");
        super.onConnected(context, isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "-onCommandResult");
        super.onCommandResult(context, cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "-onTagOperatorResult");
        // The helper sees the result first, then the base class; the three methods below follow
        // the same order.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "-onCheckTagOperatorResult");
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "-onAliasOperatorResult");
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "-onMobileNumberOperatorResult");
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "-onMultiActionClicked");
        //获取自定义按钮的 Action
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
        } else if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }
}
