/*
 * Each GATT callback reposts to the main looper and drops events from a gatt that is no longer
 * current, so a closed attempt cannot affect the next one. One timeout spans a whole attempt, from
 * connectGatt through the descriptor write. retry cancels it, closes the gatt and either tries
 * again or reports failure. connectState goes from 1 to 2 on success and back to 0 through retry
 * or lost.
 */
package com.welrelin.newapi.BleUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.welrelin.newapi.ArtcCallBack.BleConnectCallback;
import com.welrelin.newapi.bean.ArtcBleDevice;
import com.welrelin.newapi.bean.ArtcBleLog;
import com.welrelin.newapi.utils.UuidUtils;

/**
 * One link at a time: connect, discover, enable notifications on FEC8; then connected. Each
 * attempt has connectOutTime (reconnect: reConnectOutTime); after maxConnectCount failed attempts
 * onConnectFailed gets 2060 (time-out), 2061 (GATT error) or 2062 (service missing). GATT events
 * are handled on the main looper.
 */
public class ArtcBleConnect extends BluetoothGattCallback {
    // 1 连接中, 2 已连接, 其他 空闲（断开或失败后回到0）
    public static volatile int connectState = 0;
    // 设备主动断开（A5 C3）后为true：断开时状态为4
    public boolean forceDisconnect;
    /**
     * One-shot: lost clears it on every disconnect but calls it only when the code is 4.
     */
    public BleConnectCallback forceDisconnectCallback;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private ArtcBleDevice device;
    private BleConnectCallback callback;
    /**
     * One-shot, set by disconnect(address, callback) and cleared by lost before the call.
     */
    private BleConnectCallback disconnectCallback;
    private int count;
    private long outTime;
    /**
     * One instance, so removeCallbacks cancels exactly the pending timeout.
     */
    private final Runnable timeout = () -> retry(2060);

    public void connect(ArtcBleDevice device, BleConnectCallback callback) {
        start(device, callback, ArtcBleManage.getBleConfig().connectOutTime);
    }

    public void reconnect(ArtcBleDevice device, BleConnectCallback callback) {
        start(device, callback, ArtcBleManage.getBleConfig().reConnectOutTime);
    }

    private void start(ArtcBleDevice d, BleConnectCallback cb, long time) {
        // Set before posting so that any thread sees connecting, and isConnected returns false,
        // before the main-thread work runs.
        connectState = 1;
        handler.post(() -> {
            // An open link is closed without going through lost, so the previous callback gets no
            // disconnect notice.
            close();
            device = d;
            callback = cb;
            outTime = time;
            count = 0;
            d.setConnectionState(1);
            cb.onConnectionChanged(d);
            attempt();
        });
    }

    private void attempt() {
        count++;
        ArtcBleLog.i("ArtcBleConnect", "连接" + device.getBleAddress() + " 第" + count + "次");
        BluetoothDevice bt = device.device != null ? device.device
                : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getBleAddress());
        // Armed before connectGatt, so a connection that never reports back still ends in 2060.
        handler.postDelayed(timeout, outTime);
        gatt = bt.connectGatt(ArtcBleManage.getInstance().context, false, this);
    }

    // 本次尝试失败：未满maxConnectCount次则再连
    private void retry(int code) {
        handler.removeCallbacks(timeout);
        close();
        // count includes the failed attempt: with maxConnectCount 3, failures 1 and 2 retry and
        // the third reports the code; a limit of 0 or 1 still allows one attempt.
        if (count < ArtcBleManage.getBleConfig().maxConnectCount) {
            attempt();
            return;
        }
        connectState = 0;
        device.setConnectionState(0);
        callback.onConnectFailed(device, code);
    }

    private void close() {
        if (gatt == null) return;
        gatt.close();
        gatt = null;
        writeChar = null;
        // Called for each closed gatt, whether or not the link had come up.
        ArtcBleWrite.onLinkLost();
    }

    // 连接断开：状态0，设备主动断开时为4
    private void lost() {
        // forceDisconnect is cleared here, so it marks one disconnect only.
        int code = forceDisconnect ? 4 : 0;
        forceDisconnect = false;
        close();
        connectState = 0;
        device.setConnectionState(code);
        callback.onConnectionChanged(device);
        // Each one-shot callback is cleared before it runs, so it fires at most once.
        BleConnectCallback cb = disconnectCallback;
        disconnectCallback = null;
        if (cb != null) cb.onDisconnect(code);
        cb = forceDisconnectCallback;
        forceDisconnectCallback = null;
        if (code == 4 && cb != null) cb.onDisconnect(code);
    }

    public void disconnect(String address) {
        handler.post(() -> {
            if (gatt != null) gatt.disconnect();
        });
    }

    // callback.onDisconnect(0) once the link is down (at once if there is none)
    public void disconnect(String address, BleConnectCallback callback) {
        handler.post(() -> {
            // With no link there is no disconnect event to wait for, so 0 is reported at once.
            if (gatt == null) {
                callback.onDisconnect(0);
                return;
            }
            disconnectCallback = callback;
            gatt.disconnect();
        });
    }

    boolean isConnected(String address) {
        return connectState == 2 && address.equals(device.getBleAddress());
    }

    boolean writeChunk(byte[] chunk) {
        // Needs writeChar from onServicesDiscovered; the boolean says whether Android accepted the
        // request, and the outcome arrives in onCharacteristicWrite.
        writeChar.setValue(chunk);
        return gatt.writeCharacteristic(writeChar);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        handler.post(() -> {
            if (g != gatt) return;
            // CONNECTED with a failing status falls to the next branch, which also checks status.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) retry(2061);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // While connecting, a drop counts as one failed attempt; once connected, it is a
                // lost link.
                if (connectState == 1) retry(2061);
                else lost();
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        handler.post(() -> {
            if (g != gatt) return;
            BluetoothGattService service = g.getService(UuidUtils.SERVICE);
            // Each lookup tolerates a null from the one before, so a missing service,
            // characteristic or descriptor all end in 2062.
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UuidUtils.NOTIFY);
            BluetoothGattDescriptor ccc = notify == null ? null : notify.getDescriptor(UuidUtils.CCC);
            writeChar = service == null ? null : service.getCharacteristic(UuidUtils.WRITE);
            if (ccc == null || writeChar == null) {
                retry(2062);
                return;
            }
            // Notifications need both the local switch and the CCC write; onDescriptorWrite
            // confirms the write.
            g.setCharacteristicNotification(notify, true);
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(ccc)) retry(2061);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        handler.post(() -> {
            if (g != gatt || connectState != 1) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                retry(2061);
                return;
            }
            // Success comes only after notifications are on, which is why the timeout runs until
            // here.
            handler.removeCallbacks(timeout);
            connectState = 2;
            device.setConnectionState(2);
            callback.onConnectionChanged(device);
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        handler.post(() -> {
            if (g == gatt) ArtcBleWrite.onWritten(status == BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        // This older callback form shares the characteristic's value, which a later notification
        // may overwrite before the posted task runs; cloning keeps these bytes.
        onCharacteristicChanged(g, characteristic, characteristic.getValue().clone());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
        handler.post(() -> {
            if (g == gatt) ArtcBleWrite.onNotify(value);
        });
    }
}
