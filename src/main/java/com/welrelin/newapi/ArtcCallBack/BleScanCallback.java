/*
 * Subclasses receive each advertisement with its RSSI and raw scan record.
 */
package com.welrelin.newapi.ArtcCallBack;

import com.welrelin.newapi.bean.ArtcBleDevice;

public abstract class BleScanCallback {
    // 每收到一个广播调用一次
    public abstract void onLeScan(ArtcBleDevice device, int rssi, byte[] scanRecord);
}
