/*
 * Plain holder whose getter and setter pairs only store values; serviceInfo is an Object, so its
 * type depends on what was set.
 */
package com.example.obulibrary.com.service;

/**
 * 业务结果：serviceCode 1000成功、1001失败（TLVcomd、deviceCommand为0和-1），serviceInfo为返回数据，
 * message为失败原因
 */
public class ServiceStatus {
    private int serviceCode;
    private Object serviceInfo;
    /**
     * Null unless setMessage is called.
     */
    private String message;

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Object getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(Object serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
