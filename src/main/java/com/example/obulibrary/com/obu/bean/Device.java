/*
 * Wraps one scanned Bluetooth device with its name, address and signal strength. Sorting puts the
 * strongest signal first, while equality and hashing use only the address, so a device seen again
 * with a different RSSI still matches its earlier entry.
 */
package com.example.obulibrary.com.obu.bean;

import android.bluetooth.BluetoothDevice;

public class Device implements Comparable<Device>  {
    private BluetoothDevice mDevice = null;
    private String mName = null;
    private String mAddress = null;
    private int RSSI = 0;

    public Device(BluetoothDevice device, String name, String address, int rssi) {
        mDevice = device;
        mName = name;
        mAddress = address;
        RSSI = rssi;
    }

    /**
     * Leaves mDevice null, so getBluetoothDevice returns null for objects built this way.
     */
    public Device(String name, String address, int rssi) {
        mName = name;
        mAddress = address;
        RSSI = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public String getDeviceName() {
        if (null == mName) {
            return "Unknown Device";
        }

        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return RSSI;
    }

    /**
     * Changes the sort key in place; a list already sorted or a TreeSet holding this object is not
     * reordered by it.
     */
    public void updateRssi(int rssi) {
        RSSI = rssi;
    }

    @Override
    public int compareTo(Device another) {
        // Arguments are swapped for descending order: this at -40 and another at -70 gives
        // compare(-70, -40) = -1, so the stronger device sorts first.
        return Integer.compare(another.getRssi(), this.RSSI);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getDeviceName())
            .append(" [").append(getAddress()).append("] ")
            .append("Rssi = ").append(getRssi()).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // A Device also equals a BluetoothDevice with the same address; a null address here, as in
        // hashCode, throws NullPointerException.
        if (obj instanceof Device) {
            return getAddress().equals(((Device) obj).getAddress());
        } else if (obj instanceof BluetoothDevice) {
            return getAddress().equals(((BluetoothDevice) obj).getAddress());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}
