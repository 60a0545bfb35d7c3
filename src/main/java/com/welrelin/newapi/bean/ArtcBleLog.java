package com.welrelin.newapi.bean;

import android.util.Log;

import com.welrelin.newapi.BleUtils.ArtcBleConfig;
import com.welrelin.newapi.BleUtils.ArtcBleManage;
import com.welrelin.newapi.utils.ActionLog;
import com.welrelin.newapi.utils.WriteThread;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs only with debugMode on: to logcat under bluetoothTag and, through ActionLog.logQueue and
 * WriteThread, to the day's file in ActionLog.logDirectory.
 */
public class ArtcBleLog {
    public static void i(String tag, String msg) {
        ArtcBleConfig cfg = ArtcBleManage.getBleConfig();
        if (!cfg.debugMode) return;
        Log.i(cfg.bluetoothTag, tag + "：" + msg);
        ActionLog.logQueue.add(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + tag + "：" + msg + "\n");
        if (!WriteThread.running) new WriteThread().start();
    }
}
