/*
 * Holds the parsed A2 reply in private fields that have setters but no getters; the setter for
 * isOBU is named setOBU.
 */
package com.example.obulibrary.com.obu.bean;

/**
 * 设备信息：A2指令应答解析结果
 */
public class DeviceInfo {

    /**
     * False until setOBU(true) is called.
     */
    private boolean isOBU;
    private String manufacturer;
    private String channeltype;
    private String deviceID;

    public void setOBU(boolean OBU) {
        isOBU = OBU;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setChanneltype(String channeltype) {
        this.channeltype = channeltype;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
