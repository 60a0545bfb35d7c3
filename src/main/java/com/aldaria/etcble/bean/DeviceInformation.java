/*
 * Holds Bluetooth device details as Strings with plain getters and setters. toString prints all
 * eight fields, in an order that differs from their declaration order.
 */
package com.aldaria.etcble.bean;

public class DeviceInformation {

	public String devName;//蓝牙名称

    public String devAddress;//蓝牙mac

    public String verId;

	public String version;//软件版本号

    /**
     * Battery level is kept here as text, unlike the single raw byte in CardAuthData.
     */
    public String battery;//电池电量

	public String sn;//外设序列号
	
	public String obuMac;
	
	public String se;

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevAddress() {
		return devAddress;
	}

	public void setDevAddress(String devAddress) {
		this.devAddress = devAddress;
	}

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getObuMac() {
		return obuMac;
	}

	public void setObuMac(String obuMac) {
		this.obuMac = obuMac;
	}

	public String getSe() {
		return se;
	}

	public void setSe(String se) {
		this.se = se;
	}

	@Override
	public String toString() {
		// Output labels are capitalised, such as DevName, OBUMAC and SE, and do not match the
		// field names exactly, so anything reading this text must use these labels.
		return "DeviceInformation [DevName=" + devName + ", DevAddress=" + devAddress + ", OBUMAC=" + obuMac + ", VerId=" + verId + ", Version="
				+ version + ", Battery=" + battery + ", Sn=" + sn + ", SE=" + se + "]";
	}
	
	
}
