/*
 * Holds one device, either scanned or known only by address, with a connection state code; the
 * state checks read the codes listed in the class comment, and isDisconnected treats 4 the same as
 * 0.
 */
package com.welrelin.newapi.bean;

import android.bluetooth.BluetoothDevice;

/**
 * connectionState: 0 idle, 1 connecting, 2 connected, 4 dropped after a forced disconnect.
 */
public class ArtcBleDevice {
    private final String address;
    private final String name;
    // 扫描到的设备；为null时连接时按地址取
    public final BluetoothDevice device;
    /**
     * Starts at 0, i.e. idle, until a caller sets it.
     */
    private int connectionState;

    public ArtcBleDevice(String address, String name, BluetoothDevice device) {
        this.address = address;
        this.name = name;
        this.device = device;
    }

    public String getBleName() {
        return name;
    }

    public String getBleAddress() {
        return address;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connectionState == 2;
    }

    public boolean isConnecting() {
        return connectionState == 1;
    }

    public boolean isDisconnected() {
        return connectionState == 0 || connectionState == 4;
    }
}
