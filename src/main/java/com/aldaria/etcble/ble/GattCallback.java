/*
 * Receives GATT events for BleService's connection. A connect starts service discovery, and a
 * successful discovery marks the link up for enableDevice. A disconnect marks it down and calls
 * release(), and changed characteristics go to broadcastUpdate. Read and write results are only
 * logged.
 */
package com.aldaria.etcble.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.LogUtil;

class GattCallback extends BluetoothGattCallback {
    final BleService service;

    GattCallback(BleService service) {
        this.service = service;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
            LogUtil.info("-->Running :: Do @BleConnectService/1.3.4 onCharacteristicChanged ok");
            // Every notification or indication is forwarded; broadcastUpdate decides by UUID
            // whether it is protocol data.
            this.service.broadcastUpdate(paramBluetoothGattCharacteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt paramBluetoothGatt,
                                     BluetoothGattCharacteristic paramBluetoothGattCharacteristic,
                                     int paramInt) {
        LogUtil.info("-->Running :: Do @BleConnectService/1.3.3 onCharacteristicRead ok");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt paramBluetoothGatt,
                                      BluetoothGattCharacteristic paramBluetoothGattCharacteristic,
                                      int status) {
        // 0 is BluetoothGatt.GATT_SUCCESS; this is the device's answer to a write that sendData
        // only reported as queued.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.info("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() " + status);
            return;
        }
        LogUtil.error("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" + status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) { //STATE_CONNECTED
            BuleCommonConstants.active = true;

            LogUtil.info("-->@BleConnectService/onConnectionStateChange() 1.3.1  BluetoothGattCallback::STATE_CONNECTED");
            // Uses the shared gatt field rather than the gatt argument; the discovery result
            // arrives in onServicesDiscovered.
            BuleCommonConstants.bluetoothGatt.discoverServices();

        } else {
            if (newState == BluetoothProfile.STATE_DISCONNECTED)  //STATE_DISCONNECTED
            {
                // Uses the callback's own handle so release() closes this connection even if the
                // shared field had not been set yet.
                BuleCommonConstants.bluetoothGatt =  gatt;
                BuleCommonConstants.active = false;
                BuleCommonConstants.conflag = false;
                LogUtil.error("-->@BleConnectService/onConnectionStateChange() 1.3.1 BluetoothGattCallback::STATE_DISCONNECTED");
                // Makes enableDevice return -1 until services are discovered again.
                BuleCommonConstants.connectState = BuleCommonConstants.LINK_DOWN;
                // After this the adapter, device, service and write characteristic are null, so a
                // new scan is needed before sending again.
                this.service.release();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Set only on success; enableDevice needs this value before it will
            // subscribe.
            BuleCommonConstants.connectState = BuleCommonConstants.LINK_UP;
            LogUtil.info("-->@BleConnectService/onServicesDiscovered 1.3.2  status = BluetoothGatt.GATT_SUCCESS");
        } else {
            // On failure connectState is left unchanged.
            LogUtil.error("-->@BleConnectService/onServicesDiscovered 1.3.2  status != BluetoothGatt.GATT_SUCCESS");
        }
    }
}
