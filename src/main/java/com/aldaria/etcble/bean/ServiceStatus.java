/*
 * Pairs a result code with its data or error text; both fields are public and their setters only
 * assign.
 */
package com.aldaria.etcble.bean;

/**
 * 接口调用结果：ServiceCode 为 0 表示成功，ServiceInfo 为结果数据或错误信息
 */
public class ServiceStatus {

	public int ServiceCode;

	public String ServiceInfo;

	public void setServiceCode(int serviceCode) {
		ServiceCode = serviceCode;
	}

	public void setServiceInfo(String serviceInfo) {
		ServiceInfo = serviceInfo;
	}
}
