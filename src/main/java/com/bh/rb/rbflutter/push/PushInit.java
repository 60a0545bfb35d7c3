/*
 * Sets up push notifications for the app. initPush first creates four notification channels on
 * Android 8.0 and later and logs the device manufacturer reported by PushUtils. It then calls
 * initJpush, which starts the JPush SDK, installs a default notification style and resets the app
 * badge to zero. bindJPushAlias and unBindJPushAlias attach or remove the alias JPush uses to
 * address this device.
 */
package com.bh.rb.rbflutter.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bh.rb.rbflutter.R;
import com.bh.rb.rbflutter.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class  : PushInit
 * </p>
 */
public class PushInit {
    static String TAG = "PushInit";

    /**
     * 初始化极光推送
     */
    public void initPush(Application currentApplication) {
        Log.e(TAG, "PushInit-> initPush");
        try {
            // Notification channels exist only from API 26. On older versions the channel block is
            // skipped and only a log line is written, while JPush is still initialised below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                /*
                 * 创建通知通道
                 * */
                NotificationManager manager = (NotificationManager)
                        currentApplication.getSystemService(Context.NOTIFICATION_SERVICE);

                String[] channelIds = {"high_system", "EXPRESS", "FINANCE", "ORDER"};
                List<NotificationChannel> channelList = new ArrayList<>();

                // All four ids get the same visible name, description, importance and alerts.
                // Android applies light, vibration, sound and importance only when a channel is
                // first created; calling again with an existing id updates just the name and
                // description.
                for (String channelId : channelIds) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            "服务提醒", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("接收系统通知消息");
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(true);
                    // The first value is the delay before vibrating, then values alternate between
                    // on and off durations in milliseconds.
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channelList.add(channel);
                }
                //创建、修改通知渠道
                manager.createNotificationChannels(channelList);
            } else {
                Log.e(TAG, "PushInit-> initPush -uninit");
            }
        } catch (Exception e) {
            // A failure during channel setup is printed and swallowed, so the log line and JPush
            // initialisation below still run.
            e.printStackTrace();
        }
        Log.d(TAG, "device type：" + PushUtils.getManufacturer().name());
        //初始化极光推送
        initJpush(currentApplication);
    }

    /**
     * 绑定别名
     */
    public void bindJPushAlias(Application context, String alias) {
        Log.e(TAG, "绑定别名:" + alias);
        // The 0 is the sequence number JPush hands back in the alias result callback, so the
        // result can be matched to this request.
        JPushInterface.setAlias(context, 0, alias);
    }

    /**
     * 解绑
     */
    public void unBindJPushAlias(Application context) {
        JPushInterface.deleteAlias(context, 0);
    }

    /**
     * 初始化极光推送功能
     */
    public void initJpush(Application context) {
        JPushInterface.setDebugMode(false);
        JCoreInterface.setWakeEnable(context, false);
        JPushInterface.init(context);
        //定义后台回调样式
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        // Notifications built by the SDK use this status-bar icon, clear themselves when tapped,
        // and use the system default sound, vibration and lights.
        builder.statusBarDrawable = R.mipmap.logo_red_only;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        JPushInterface.setSmartPushEnable(context, false);
        Log.e(TAG, "PushInit-> initJpush");
        //清除角标
        clearBadgeNumber(context);
    }
    /**
     * 清除角标
     */
    public void clearBadgeNumber(Application context) {
        // Resets the launcher badge count to 0; initJpush calls this last, so each initialisation
        // starts with no badge.
        JPushInterface.setBadgeNumber(context, 0);
    }

}
