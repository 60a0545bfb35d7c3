/*
 * Picks the device to connect from LE scan results by exact name, by MAC, or by both, or otherwise
 * by a name substring. It then records the device in the shared fields, stops the scan and calls
 * BleService.conDevice.
 */
package com.aldaria.etcble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.LogUtil;

class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
  final BleService service;

  LeScanCallbackImpl(BleService service) {
    this.service = service;
  }
  
  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    String deviceName = device.getName();
    String deviceAddress = device.getAddress();
    // Devices that advertise no name are skipped before any filter runs.
    if (deviceName == null) return;

    LogUtil.info("bleService::device.getAddress():" + deviceAddress);
    LogUtil.info("bleService::device.getName():" + deviceName);

    // matchByName selects matching by name against targetName and matchById by MAC against targetId; with
    // neither set, any name containing one of the listed substrings is accepted.
    if(BuleCommonConstants.matchByName && !BuleCommonConstants.matchById){
        //验证组合名称只进入该扫描回调
        if(!deviceName.equalsIgnoreCase(BuleCommonConstants.targetName)) return;
    }else
    if(BuleCommonConstants.matchById && !BuleCommonConstants.matchByName){
        //验证组合MAC只进入该扫描回调
        String tmpstr = deviceAddress.replace(":","");
        // Colons are removed, so targetId must hold the bare hex digits; case is ignored.
        if(!tmpstr.equalsIgnoreCase(BuleCommonConstants.targetId)) return;
    }else
    if(BuleCommonConstants.matchById && BuleCommonConstants.matchByName){
        //验证组合MAC和名称只进入该扫描回调
        String tmpstr = deviceAddress.replace(":","");
        if((!tmpstr.equalsIgnoreCase(BuleCommonConstants.targetId))||
                (!deviceName.equalsIgnoreCase(BuleCommonConstants.targetName))) return;
    }else{
        //验证广播的名称是不是这4个
        if(!deviceName.contains("WJ") && !deviceName.contains("AldaRia") && !deviceName.contains("3601") && !deviceName.contains("ZYT")) return;
    }

    // The name and a "name address" string are stored in shared fields for other code to read.
    BuleCommonConstants.deviceName = deviceName;
    BuleCommonConstants.connectInfo = deviceName + " " + deviceAddress;
    LogUtil.info("bleService::rssi:" + rssi);
    LogUtil.info("发现Acme设备");
    BuleCommonConstants.bluetoothDevice = device;
    // The scan is stopped at the first match; until the stack stops delivering results, later
    // callbacks can still arrive.
    BuleCommonConstants.bluetoothAdapter.stopLeScan(service.scanCallback);
    // active is set true here and on STATE_CONNECTED, so further matches cannot start a second
    // connection until a disconnect sets it false.
    if (BuleCommonConstants.active) return;
    BuleCommonConstants.active = true;
    try {
        // This waits 300 ms after stopping the scan before connecting, and it blocks the
        // scan-callback thread during the wait.
        Thread.sleep(300);
    } catch (InterruptedException ex) {
        ex.printStackTrace();
    }

    service.conDevice();
  }
}
