/*
 * Gives the app one shared Bluetooth LE manager. init stores the context, points the log folder at
 * the app's files directory and checks LE support. startScan turns each advertisement into an
 * ArtcBleDevice for the caller until stopScan or prepareConnect ends it. The shared config and the
 * connection object are reached through getBleConfig and getInstance, so init has to run before
 * anything that needs the context or writes a log.
 */
package com.welrelin.newapi.BleUtils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welrelin.newapi.ArtcCallBack.ArtcInitCallback;
import com.welrelin.newapi.ArtcCallBack.BleScanCallback;
import com.welrelin.newapi.bean.ArtcBleDevice;
import com.welrelin.newapi.utils.ActionLog;

public class ArtcBleManage {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ArtcBleManage instance;
    /**
     * Static, so the config exists and can be changed before getInstance or init has run.
     */
    private static final ArtcBleConfig bleConfig = new ArtcBleConfig();
    public Context context;
    public final Object lock = new Object();
    public final ArtcBleConnect bleConnect = new ArtcBleConnect();
    private BluetoothAdapter.LeScanCallback scanCallback;

    public static synchronized ArtcBleManage getInstance() {
        if (instance == null) instance = new ArtcBleManage();
        return instance;
    }

    public static ArtcBleConfig getBleConfig() {
        return bleConfig;
    }

    /**
     * Keeps the context for the connection and sets the log folder; fails with 2001 when the phone
     * has no Bluetooth LE.
     */
    public static void init(Context ctx, ArtcInitCallback callback) {
        ArtcBleManage manage = getInstance();
        manage.context = ctx;
        // Set before the support check, so the log folder is in place even when init reports 2001.
        ActionLog.logDirectory = ctx.getFilesDir().getAbsolutePath() + "/" + bleConfig.bluetoothTag;
        if (!manage.isSupportBle(ctx)) {
            callback.onFail(2001, "设备不支持低功耗蓝牙");
            return;
        }
        callback.onSuccess();
    }

    public boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // 扫描直到stopScan（或开始连接）
    public void startScan(BleScanCallback callback) {
        // Unregisters any earlier scan first; otherwise its callback would stay registered after
        // the field is overwritten, and stopScan could no longer reach it.
        stopScan();
        scanCallback = (device, rssi, scanRecord) ->
                callback.onLeScan(new ArtcBleDevice(device.getAddress(), device.getName(), device), rssi, scanRecord);
        BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopScan() {
        // With no scan running there is nothing to unregister, so repeated calls are harmless.
        if (scanCallback == null) return;
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
        // Cleared so that a second stopScan does nothing.
        scanCallback = null;
    }

    // 连接前停止扫描
    public void prepareConnect() {
        stopScan();
    }
}
