/*
 * Groups the Bluetooth callback interfaces as nested types; the connect and send callbacks each
 * have a success method and a failure method that carries text.
 */
package com.welrelin.newapi.ArtcCallBack;

public interface ArtcInterface {
    interface BleConnStatusCallBack {
        // 0 连接断开, 4 设备主动断开
        void onConnStatusListener(int curstate);
    }

    interface BleConnectCallBack {
        void onSuccess();

        void onFail(String errMsg);
    }

    interface SendDataCallBack {
        // 每条R-APDU为：序号(1字节) + 响应数据 + 状态字，十六进制
        void onSuccess(String[] apdus);

        void onFail(String errMsg);
    }

    interface SendDevDataCallBack {
        void onSuccess(String msg);

        void onFail(String errMsg);
    }

    interface BleDevDisconnectCallBack {
        void onResult(int code, String msg);
    }
}
