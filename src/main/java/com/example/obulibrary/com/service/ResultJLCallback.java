/*
 * Single-method callback that delivers one ServiceStatus result.
 */
package com.example.obulibrary.com.service;

/**
 * 业务结果回调
 */
public interface ResultJLCallback {
    void onResult(ServiceStatus serviceStatus);
}
