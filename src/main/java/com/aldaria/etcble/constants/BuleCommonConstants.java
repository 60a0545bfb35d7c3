/*
 * Shared static holder for the Android Bluetooth objects, connection status, scan timing,
 * connection settings and device-matching criteria. WJBleAPI writes appContext and
 * connectionSettings here, and CardType reads connectionSettings to derive its protocol
 * parameters.
 */
package com.aldaria.etcble.constants;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.etcble.ble.BleService;
import com.aldaria.etcble.bean.ProtocolBean;

import java.util.List;

public class BuleCommonConstants {

    public static BluetoothDevice bluetoothDevice = null;
    public static BluetoothAdapter bluetoothAdapter = null;
    public static BluetoothGatt bluetoothGatt = null;
    public static List pendingList = null;
    public static BleService bleService = null;
    public static BluetoothGattService gattService = null;
    /**
     * Both characteristics are declared on one line and start as null.
     */
    public static BluetoothGattCharacteristic writeCharacteristic = null, notifyCharacteristic = null;
    public static boolean conflag = false;
    public static final int LINK_UP = 20;
    public static final int LINK_DOWN = 21;
    /**
     * Volatile so that a state change is visible across threads; it starts as LINK_DOWN (21), and
     * LINK_UP is 20.
     */
    public static volatile int connectState = LINK_DOWN;
    /**
     * 5000 ms, that is five seconds.
     */
    public static long scanTimeout = 5000L;

    /**
     * While this is null, CardType falls back to a payload size of 200, mode 1, and TLV and TPDU
     * off.
     */
    public static ProtocolBean connectionSettings = null;

    public static String deviceName = "";
    public static Context appContext = null;
    public static boolean active = false;
    public static boolean matchByName = false;
    public static String targetId = "";
    public static String targetName = "";
    public static boolean matchById = false;
    public static boolean scanFlag = false;
    public static String connectInfo = "";
}
