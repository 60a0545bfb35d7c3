package com.welrelin.newapi.ArtcCallBack;

import com.welrelin.newapi.bean.ArtcBleDevice;

/**
 * All methods do nothing; callers override the ones they need.
 */
public abstract class BleConnectCallback {
    // 连接状态变化：连接中、已连接、断开(0)、主动断开(4)
    public void onConnectionChanged(ArtcBleDevice device) {
    }

    // 重试maxConnectCount次后仍未连上
    public void onConnectFailed(ArtcBleDevice device, int errorCode) {
    }

    // 断开结果：0 断开，4 设备主动断开，其他为错误码
    public void onDisconnect(int code) {
    }
}
