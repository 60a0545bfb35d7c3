/*
 * Runs the BLE link to a device. scanBleDevice starts an LE scan, and LeScanCallbackImpl picks a
 * device and calls conDevice, which opens the GATT connection on a ConnectThread. GattCallback
 * then discovers services, and enableDevice subscribes to a notify or indicate characteristic of
 * the FF17 service, or of FEE7 if FF17 is absent. Incoming values reach EtcBleProtocol.receiveData
 * through broadcastUpdate, and commands go out through sendData. Adapter, gatt, device, service,
 * characteristics and flags are all static fields of BuleCommonConstants shared with the
 * callbacks; release() clears them, and sendData needs enableDevice to have set gattService first.
 */
package com.aldaria.etcble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.HexUtil;
import com.aldaria.etcble.util.LogUtil;

import java.util.List;
import java.util.UUID;

public class BleService extends Service {

    /**
     * Standard Client Characteristic Configuration descriptor; enableDevice writes the
     * enable-notification or enable-indication value into it so the device starts sending.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * enableDevice searches for this service first and looks for FEE7 only when no FF17 service
     * exists; these two are not final, so any assignment to them changes which services are
     * searched.
     */
    public static UUID SERVICE_FF17_UUID = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    public static UUID SERVICE_FEE7_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    /**
     * The same instance must be passed to stopLeScan for the scan to stop, which is why release()
     * and LeScanCallbackImpl both use this field.
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new LeScanCallbackImpl(this);

    /**
     * Package-private so ConnectThread can hand it to connectGatt for the connection it opens.
     */
    final BluetoothGattCallback gattCallback = new GattCallback(this);

    @Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no interface to this service.
		return null;
	}

    @Override
	public void onDestroy() {
		// Runs before super.onDestroy so the GATT connection is closed and the shared fields are
		// cleared while the service still exists.
		release();
		super.onDestroy();
	}

    /**
     * GattCallback calls this for every changed characteristic. Only values from the
     * characteristic that enableDevice stored as notifyCharacteristic are passed on. Any other
     * UUID leaves dataLength at 0 and falls through to the error log.
     */
    void broadcastUpdate(BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
        String errorText;
        // Stays null until enableDevice finds a notify or indicate characteristic.
        if (BuleCommonConstants.notifyCharacteristic == null) {
            errorText = "Running :: Do broadcastUpdate() BuleCommonConstants.mReadCharacteristic == null";
            LogUtil.error(errorText);
            return;
        }

        byte[] arrayOfByte = null;
        int dataLength = 0;

        UUID localUUID1 = BuleCommonConstants.notifyCharacteristic.getUuid();
        UUID localUUID2 = paramBluetoothGattCharacteristic.getUuid();
        if (localUUID1.equals(localUUID2)) {
            arrayOfByte = paramBluetoothGattCharacteristic.getValue();
            dataLength = arrayOfByte.length;

            LogUtil.info("接收到的蓝牙数据："+ HexUtil.bytesToHex(arrayOfByte)+"   长度："+dataLength);
        }
        // Both an empty value and a characteristic with a different UUID end up here with
        // dataLength 0.
        if (dataLength > 0) {
            EtcBleProtocol.receiveData(arrayOfByte, dataLength);
            return;
        }
        LogUtil.error("Running :: Do readData( ) the value of length < 1");
    }

    /**
     * 作用：对蓝牙特征 BuleCommonConstants.mWriteCharacteristic  写数据
     * @argsforTest data        : 需写入的指令
     * @return                  : int=0写入成功，其他时失败
     */
    public int sendData(byte[] data) {
        // Return codes in order of the checks: -1 no gatt, -2 no service (enableDevice not run or
        // failed), -3 no writable characteristic found, -4 none cached, -5 after three refused
        // attempts, 0 once a write is queued.
        LogUtil.info("writeRXCharacteristic begin");
        String strdata = HexUtil.bytesToHex(data);

        if (BuleCommonConstants.bluetoothGatt == null) {
            LogUtil.error("Running :: Do writeRXCharacteristic() stop:bleCommonVariable.mBluetoothGatt = null");
            return -1;
         }

        if (BuleCommonConstants.gattService == null) {
            LogUtil.error("Running :: Do writeRXCharacteristic() BuleCommonConstants.mBluetoothGattService == null");
            return -2;
        }

        // The first send after enableDevice picks the first characteristic in gattService that can
        // be written and caches it in the shared field until release() clears it.
        if (BuleCommonConstants.writeCharacteristic == null) {
            LogUtil.info("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");

            List<BluetoothGattCharacteristic> characteristics = BuleCommonConstants.gattService.getCharacteristics();
            int j = characteristics.size();

            for (BluetoothGattCharacteristic writeCharacteristic : characteristics) {
                LogUtil.info("writeCharacteristic:" + writeCharacteristic.getProperties() + "\t\twriteCharacteristic.getUuid() :" + writeCharacteristic.getUuid().toString());

                // This is a bit test, so a characteristic with WRITE plus other properties
                // qualifies; enableDevice instead compares properties for exact equality.
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                    BuleCommonConstants.writeCharacteristic = writeCharacteristic;
                    break;
                }

                // j counts down the characteristics still unchecked. With 3 characteristics and
                // none writable, j goes 3→2→1→0 on the third and -3 is returned. An empty list
                // skips the loop and is caught by the -4 check below.
                j--;
                if (j == 0) {
                    LogUtil.error("ERROR :: DO undisconsver writeCharacteristic! " + j);
                    return -3;
                }
            }

        }

        // flag counts attempts and is tested after its increment. Attempts 1 and 2 loop again, and
        // after attempt 3 (flag 3) the loop ends, so there are at most three writes.
        int flag = 0;
        do {
            if (BuleCommonConstants.writeCharacteristic == null) {
                LogUtil.error("Running :: Do writeRXCharacteristic() BuleCommonConstants.mWriteCharacteristic == null");
                return -4;
            }

            BuleCommonConstants.writeCharacteristic.setValue(data);
            // A true result means only that Android accepted the request. It returns false while
            // another GATT operation is still pending, which is what the retry waits out.
            boolean queued = BuleCommonConstants.bluetoothGatt.writeCharacteristic(BuleCommonConstants.writeCharacteristic);
            flag++;
            LogUtil.info("Do :: the result of submit data "+flag+" times is:"+queued);

            if(queued){
                LogUtil.info("Do :: send :"+strdata+"  is success!");
                return 0;
            }

            try {
                // Pauses 100 ms before the next try so a pending GATT operation can finish.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } while (flag <= 2);

        LogUtil.error("Do :: send :"+strdata+"  is fail!");
        return -5;
    }

    /**
     * 作用：蓝牙扫描开始，直到连接才会停止扫描
     */
    public void scanBleDevice() {
        // May block the calling thread for up to 5 s when Bluetooth is off.
        LogUtil.info("-->@BleService/scanBleDevice()" + Thread.currentThread().getName());

        if (BuleCommonConstants.bluetoothAdapter == null) {
            BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!BuleCommonConstants.bluetoothAdapter.isEnabled()) {
            LogUtil.info("-->@BleService/isEnabled() == false");
            // enable() only starts turning the adapter on, so the fixed 5 s sleep gives it time
            // before startLeScan. The adapter state is not checked again afterwards.
            BuleCommonConstants.bluetoothAdapter.enable();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Scanning continues until LeScanCallbackImpl finds a matching device and stops it, the scan
        // time-out stops it or release() does.
        BuleCommonConstants.bluetoothAdapter.startLeScan(scanCallback);
        LogUtil.info("Runing :: Do scanLeDevice...");
    }

    /**
     * 作用：连接源自扫描回调的蓝牙设备。
     */
    public void conDevice() {
        // LeScanCallbackImpl calls this after it has stored the chosen device in bluetoothDevice.
        LogUtil.info("Thread: " + Thread.currentThread().getName());

        if (BuleCommonConstants.bluetoothAdapter == null) {
            BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Same wait as in scanBleDevice, but 3 s.
        if (!BuleCommonConstants.bluetoothAdapter.isEnabled()) {
            BuleCommonConstants.bluetoothAdapter.enable();
            LogUtil.error("-->@BleService/connect()/isEnabled() == false");

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        // appContext is needed by connectGatt, and bluetoothDevice comes from the scan callback;
        // without both no connection is attempted.
        if ((BuleCommonConstants.bluetoothDevice == null) || (BuleCommonConstants.appContext == null)) {
            LogUtil.error("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
            return;
        }

        LogUtil.info("connecting....");
        // bluetoothGatt is assigned on the new thread when connectGatt returns, not here, so it
        // may still be null when this method returns.
        new ConnectThread(this).start();

    }

    /**
     * 作用：断开蓝牙当前蓝牙连接的设备
     */
    public void disconnect() {
        // This only asks the stack to disconnect; GattCallback's STATE_DISCONNECTED event then
        // marks the link down and calls release().
        if ((BuleCommonConstants.bluetoothAdapter == null)|| (BuleCommonConstants.bluetoothGatt == null)) {
            LogUtil.info("Runing :: Do disconnect() return");
            return;
        }
        LogUtil.info("Runing :: Do disconnect()");
        BuleCommonConstants.bluetoothGatt.disconnect();
    }

    /**
     * 作用：获取蓝牙从机特征通道
     * @return             ： int=0 获取到特征通道，其他表示失败
     */
    public int enableDevice() {
        // Returns 0 once a subscribe descriptor write has been issued. It returns -1 when the link
        // is not ready or neither service is present, and -3 when the service has no
        // characteristic whose properties equal NOTIFY or INDICATE exactly.
        LogUtil.info("Runing :: Do enableTXNotification() start!");
        // Cleared first so gattService, which sendData checks, holds only a service found by this
        // call.
        BuleCommonConstants.gattService = null;
        // connectState is set to 21 on disconnect and to 20 after successful service discovery, so
        // this refuses to run before discovery or after a disconnect.
        if (BuleCommonConstants.bluetoothGatt == null || BuleCommonConstants.connectState == BuleCommonConstants.LINK_DOWN) {
            LogUtil.info("-->>@bleService/enableTXNotification() BuleCommonConstants.mBluetoothGatt == null");
            return -1;
        }

        List<BluetoothGattService> services = BuleCommonConstants.bluetoothGatt.getServices();
        boolean flag1 = false;//false 表示没有搜索到指定蓝牙特征通道服务，反之为true.
        // j counts services that are not FF17, so it reaches 0 only when no FF17 service exists.
        // That is the condition for the FEE7 search below.
        int j = services.size();
        for (BluetoothGattService service : services) {
            LogUtil.info("获取到的服务1："+service.getUuid().toString());
            // Reset for each service so a characteristic from an earlier service cannot be
            // subscribed.
            BuleCommonConstants.notifyCharacteristic = null;

            if (service.getUuid().equals(SERVICE_FF17_UUID)) {
                BuleCommonConstants.gattService = service;
                List<BluetoothGattCharacteristic> list = service.getCharacteristics();
                int i = list.size();
                for (BluetoothGattCharacteristic localBluetoothGattCharacteristic : list) {
                    // i counts down the remaining characteristics, and the decision is made at i
                    // == 0 on the last one. Example: properties 0x10, 0x08, 0x02 give
                    // notifyCharacteristic = the first, then at the third the code subscribes to
                    // it and returns 0. A characteristic with exactly 0x20 returns at once with
                    // indication.
                    i--;
                    String str = localBluetoothGattCharacteristic.getUuid().toString();
                    LogUtil.info((i) + "   获取到的特征1："+str);

                    int properties = localBluetoothGattCharacteristic.getProperties();
                    LogUtil.info("获取到特征的属性1："+ properties);

                    // Exact equality, so NOTIFY|READ (0x12) is not picked; a later NOTIFY
                    // characteristic replaces an earlier one.
                    if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                        BuleCommonConstants.notifyCharacteristic = localBluetoothGattCharacteristic;
                    }
                    if (properties == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                        BuleCommonConstants.notifyCharacteristic = localBluetoothGattCharacteristic;

                        // setCharacteristicNotification only enables delivery to this app, and the
                        // CCC descriptor write asks the device to send. The writeDescriptor result
                        // is not checked, so 0 means the write was issued, not that it was
                        // confirmed.
                        BuleCommonConstants.bluetoothGatt.setCharacteristicNotification(localBluetoothGattCharacteristic, true);
                        BluetoothGattDescriptor localBluetoothGattDescriptor = BuleCommonConstants.notifyCharacteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
                        localBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                        BuleCommonConstants.bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor);
                        LogUtil.info("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;
                    }
                    if (i == 0) {
                        if (BuleCommonConstants.notifyCharacteristic != null) {
                            BuleCommonConstants.bluetoothGatt.setCharacteristicNotification(BuleCommonConstants.notifyCharacteristic, true);
                            BluetoothGattDescriptor localBluetoothGattDescriptor = BuleCommonConstants.notifyCharacteristic.getDescriptor(CCC_DESCRIPTOR_UUID);

                            localBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BuleCommonConstants.bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor);

                            LogUtil.info("Runing :: Do enableTXNotification() notify end of success!");

                            return 0;
                        }
                        LogUtil.info("Runing :: Do enableTXNotification() end of fail!");
                        return -3;
                    }
                }
                // Reached only for an empty characteristic list, because the inner loop returns on
                // its last element.
                if (BuleCommonConstants.notifyCharacteristic == null) {
                    LogUtil.info("Runing :: Do enableTXNotification() end of fail!");
                    return -3;
                }
                flag1 = true;
                continue;
            }

            j--;
        }

        // FEE7 fallback, taken when no FF17 service was found. Its characteristic selection
        // repeats the FF17 rules.
        if ((BuleCommonConstants.gattService == null) && (j == 0)&&(!flag1)) {
            j = services.size();

            for (BluetoothGattService service : services) {
                LogUtil.info("获取到的服务2："+service.getUuid().toString());

                BuleCommonConstants.notifyCharacteristic = null;
                if (service.getUuid().equals(SERVICE_FEE7_UUID)) {
                    BuleCommonConstants.gattService = service;

                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    int i = characteristics.size();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        i--;
                        String tmpstr = characteristic.getUuid().toString();
                        LogUtil.info((i) + "   获取到的特征2："+tmpstr);
                        int properties = characteristic.getProperties();
                        LogUtil.info("获取到特征的属性2："+ properties);
                        if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            BuleCommonConstants.notifyCharacteristic = characteristic;
                        }
                        if (properties == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                            BuleCommonConstants.notifyCharacteristic = characteristic;

                            BuleCommonConstants.bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            BuleCommonConstants.bluetoothGatt.writeDescriptor(descriptor);

                            LogUtil.info("Runing :: Do enableTXNotification() indicate end of success!");
                            return 0;
                        }
                        if (i == 0) {
                            if (BuleCommonConstants.notifyCharacteristic != null) {
                                BuleCommonConstants.bluetoothGatt.setCharacteristicNotification(BuleCommonConstants.notifyCharacteristic, true);
                                BluetoothGattDescriptor tmpGattDesc = BuleCommonConstants.notifyCharacteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
                                tmpGattDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                BuleCommonConstants.bluetoothGatt.writeDescriptor(tmpGattDesc);

                                LogUtil.info("Runing :: Do enableTXNotification() notify end of success!");
                                return 0;
                            }
                            LogUtil.info("Runing :: Do enableTXNotification() end of fail!");
                            return -3;
                        }
                    }
                    if (BuleCommonConstants.notifyCharacteristic == null) {
                        LogUtil.info("Runing :: Do enableTXNotification() end of fail!");
                        return -3;
                    }
                    continue;
                }

                j--;
            }

        }

        // j is 0 here when neither search found its service, including when getServices() returned
        // an empty list.
        if (j == 0) {
            LogUtil.error("不能发现指定服务： " + SERVICE_FEE7_UUID.toString() + " 或 " + SERVICE_FF17_UUID.toString());
            LogUtil.info("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
            return -1;
        }

        LogUtil.info("Runing :: Do enableTXNotification() end of fail!");
        return -2;
    }

    /**
     * 作用：清理资料，释放内存。
     */
	public void release() {
		// Closes the GATT connection, stops any scan using the shared callback, and nulls the
		// shared fields so the next scan fetches the adapter again and the next connection starts
		// without a cached service or write characteristic.
		try {
            if (BuleCommonConstants.bluetoothGatt != null) {
                BuleCommonConstants.bluetoothGatt.close();
                BuleCommonConstants.bluetoothGatt = null;
            }
            if (BuleCommonConstants.bluetoothAdapter != null) {
                BuleCommonConstants.bluetoothAdapter.stopLeScan(scanCallback);
            }
            BuleCommonConstants.bluetoothDevice = null;
            BuleCommonConstants.bleService = null;
            BuleCommonConstants.gattService = null;
            BuleCommonConstants.writeCharacteristic = null;
            BuleCommonConstants.bluetoothAdapter = null;
            BuleCommonConstants.connectionSettings = null;
		} catch (Exception ex) {
			// Any exception is printed and swallowed, so the fields after the throwing statement
			// stay set.
			ex.printStackTrace();
		}
	}

}
