package com.welrelin.newapi.ArtcCallBack;

import com.welrelin.newapi.bean.ArtcBleLog;

/**
 * Each write ends in exactly one of the two methods.
 */
public abstract class BleResponseCallback {
    // code 0: data is the whole reply frame, starting with its command byte
    public abstract void onResponseResult(int code, byte[] data);

    public void onResponseFail(int code, String data) {
        ArtcBleLog.i("BleResponseCallback", "指令失败：" + code + " " + data);
    }
}
