/*
 * Turns on the default adapter if it exists and is off; otherwise does nothing.
 */
package com.example.obulibrary.com.obu.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙开关
 */
public class BluetoothHelper {

    /**
     * 蓝牙未打开时打开蓝牙
     */
    public static void enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }
}
