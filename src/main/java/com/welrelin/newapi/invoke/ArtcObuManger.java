/*
 * Manages a Bluetooth LE link to an ETC on-board unit through a lazily created shared manager that
 * scans, connects and exchanges command frames. Callers connect with connectBleDev, which stores
 * connectedDevice. They then send frames through ArtcBleWrite, addressed by that device's
 * Bluetooth address: the A2 handshake, the ESAM and PICC resets, TLV-wrapped command batches and
 * A5 device queries. Replies arrive asynchronously in a BleResponseCallback and are parsed into a
 * status byte plus payload. The result is reported to the caller as hex text, decoded strings or a
 * numeric code. Connection drops are pushed to the listener registered with onConnStatusListener.
 */
package com.welrelin.newapi.invoke;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.welrelin.newapi.ArtcCallBack.ArtcETCCallback;
import com.welrelin.newapi.ArtcCallBack.ArtcInitCallback;
import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.ArtcCallBack.BleConnectCallback;
import com.welrelin.newapi.ArtcCallBack.BleResponseCallback;
import com.welrelin.newapi.ArtcCallBack.BleScanCallback;
import com.welrelin.newapi.BleUtils.ArtcBleConfig;
import com.welrelin.newapi.BleUtils.ArtcBleConnect;
import com.welrelin.newapi.BleUtils.ArtcBleManage;
import com.welrelin.newapi.BleUtils.ArtcBleWrite;
import com.welrelin.newapi.bean.ArtcBleDevice;
import com.welrelin.newapi.bean.ArtcBleLog;
import com.welrelin.newapi.datahandler.EtcTLV;
import com.welrelin.newapi.datahandler.HeBeiDataContent;
import com.welrelin.newapi.utils.DataTool;

import java.util.Timer;
import java.util.TimerTask;

public class ArtcObuManger {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    public static volatile ArtcObuManger instance;
    public final ArtcBleManage bleManage = ArtcBleManage.getInstance();
    /**
     * Target of every frame the send methods write; it is set only when connectBleDev or
     * resetConnect reports a connected device, and stays null until then.
     */
    public ArtcBleDevice connectedDevice;
    /**
     * Optional listener that receives 0 or 4 when the link drops; every use checks it for null, so
     * leaving it unset just silences those reports.
     */
    public ArtcInterface.BleConnStatusCallBack connStatusCallBack;

    public ArtcObuManger() {
        ArtcBleLog.i("ArtcObuManger", "河北SDK版本：ArtcHN_SDK_v2.1.0");
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating a manager.
     */
    public static ArtcObuManger getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ArtcObuManger.class) {
                if (instance == null)
                    instance = new ArtcObuManger();
            }
        }

        return instance;
    }

    /**
     * Writes logging, timeout and retry settings into the config object shared through
     * ArtcBleManage, then hands the context and callback to ArtcBleManage.init.
     */
    public static void InitSDK(Context ctx, boolean enableLog, String logTag, long connTime, long reconnTime, ArtcInitCallback callback) {
        ArtcBleConfig cfg = ArtcBleManage.getBleConfig();
        cfg.debugMode = enableLog;
        cfg.bluetoothTag = logTag;
        cfg.connectOutTime = connTime;
        cfg.reConnectOutTime = reconnTime;
        // The retry limit is fixed at 3 here, whatever the caller passes.
        cfg.maxConnectCount = 3;
        ArtcBleManage.init(ctx, callback);
    }

    public boolean isSupportBle(Context context) {
        return bleManage.isSupportBle(context);
    }

    public void onConnStatusListener(ArtcInterface.BleConnStatusCallBack callback){
        connStatusCallBack = callback;
    }

    public void turnOnBlueTooth(Activity activity) {
        if (!isBleEnable()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // From Android 12 the enable request is only launched when BLUETOOTH_CONNECT is granted.
            // Otherwise the call returns without any request or error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(bleManage.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // The user's answer comes back to the activity's onActivityResult under request
                // code 1.
                activity.startActivityForResult(intent, 1);
            }
        }

    }

    public boolean isBleEnable() {
        return bleManage.isBleEnable();
    }

    public void startScanBleDevice(BleScanCallback callback) {
        bleManage.startScan(callback);
    }

    public void stopScanBleDevice() {

        bleManage.stopScan();
    }

    /**
     * Wraps the system device in an ArtcBleDevice and connects it unless the shared connector is
     * already busy. Outcomes go to the caller's callback, and later drops go to
     * connStatusCallBack.
     */
    public void connectBleDev(BluetoothDevice device, ArtcInterface.BleConnectCallBack callback) {
        ArtcBleDevice bleDevice = new ArtcBleDevice(device.getAddress(), device.getName(), null);
        String devName = bleDevice.getBleName();
        // Only devices whose advertised name begins with "ETC" are accepted; any other name fails
        // at once with code 2050 and nothing is connected.
        if (!devName.startsWith("ETC")) {
            callback.onFail("错误码：2050");
            return;
        }
        // Sets the shared config's device type to 8 before any connection attempt, so it is
        // already in place when the connector runs.
        ArtcBleManage.getBleConfig().deviceType = 8;
        // connectState is static and shared by all connections. State 1 reports a "connecting"
        // failure and state 2 an "already connected" failure, so a second connect never starts
        // while one is in progress or open.
        if (ArtcBleConnect.connectState == 1) {
            bleDevice.setConnectionState(1);
            callback.onFail(devName + "设备连接中...");
        } else if (ArtcBleConnect.connectState == 2) {
            bleDevice.setConnectionState(2);
            callback.onFail(devName + "设备已连接");
        } else {
            // Holding bleManage.lock across prepareConnect and connect keeps these two steps
            // together against other code that locks the same object.
            synchronized (bleManage.lock) {
                bleManage.prepareConnect();
                bleManage.bleConnect.connect(bleDevice, new BleConnectCallback() {
                    @Override
                    public void onConnectionChanged(ArtcBleDevice device) {
                        super.onConnectionChanged(device);
                        System.out.println("连接状态：" + device.getConnectionState());
                        if (device.isConnected()) {
                            // Stores the wrapper built in this method, not the device object
                            // passed to the callback, so later sends use this wrapper's address.
                            connectedDevice = bleDevice;
                            callback.onSuccess();
                        } else if (device.isConnecting()) {
                            System.out.println("连接中...");
                        } else if (device.isDisconnected()) {
                            // A drop with state 4 is forwarded to the listener as 4, and every
                            // other disconnected state is forwarded as 0.
                            if (device.getConnectionState() == 4){
                                if (connStatusCallBack != null)
                                    connStatusCallBack.onConnStatusListener(4);
                            }else {
                                if (connStatusCallBack != null)
                                    connStatusCallBack.onConnStatusListener(0);
                            }
                        }
                    }

                    @Override
                    public void onConnectFailed(ArtcBleDevice device, int errorCode) {
                        super.onConnectFailed(device, errorCode);
                        // The numeric error code from the connector is passed to the caller only
                        // as text, for example "错误码：5".
                        callback.onFail("错误码：" + errorCode);
                    }
                });
            }
        }
    }

    /**
     * Reconnects to the device saved by the last successful connection. On success it replaces
     * connectedDevice with the device the connector reports. Drops are mapped to 4 or 0 exactly as
     * in connectBleDev.
     */
    public void resetConnect(ArtcInterface.BleConnectCallBack callback) {
        bleManage.bleConnect.reconnect(connectedDevice, new BleConnectCallback() {
            @Override
            public void onConnectionChanged(ArtcBleDevice device) {
                super.onConnectionChanged(device);
                System.out.println("连接状态：" + device.getConnectionState());
                if (device.isConnected()) {
                    connectedDevice = device;
                    callback.onSuccess();
                } else if (device.isConnecting()) {
                    System.out.println("连接中...");
                } else if (device.isDisconnected()) {
                    if (device.getConnectionState() == 4){
                        if (connStatusCallBack != null)
                            connStatusCallBack.onConnStatusListener(4);
                    }else {
                        if (connStatusCallBack != null)
                            connStatusCallBack.onConnStatusListener(0);
                    }
                }
            }

            @Override
            public void onConnectFailed(ArtcBleDevice device, int errorCode) {
                super.onConnectFailed(device, errorCode);
                callback.onFail("错误码：" + errorCode);
            }
        });
    }

    /**
     * Sends a single 0xA2 byte and expects a B2 reply. A parsed status of 0x00 returns the payload
     * as hex; any other status returns the status byte in hex. A transport code other than 0 is
     * reported as "出错" followed by the code.
     */
    public void Handshake(ArtcInterface.SendDevDataCallBack callback) {
        new HeBeiDataContent.A2DataContent();
        ArtcBleLog.i("HeBeiDataContent", "A2 设备握手");
        byte[] cmd = new byte[]{(byte) 0xA2};
        ArtcBleWrite.write(connectedDevice.getBleAddress(), cmd, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    HeBeiDataContent.B2DataContent dataContent = HeBeiDataContent.B2DataContent.parse(data);
                    // A null parse result means the reply could not be read as a B2 frame, so a
                    // generic handshake failure is reported with no detail.
                    if (dataContent == null) {
                        callback.onFail("握手失败");
                        return;
                    }
                    if (dataContent.status == 0x00) {
                        callback.onSuccess(bytes2hex(dataContent.data));
                    } else {
                        callback.onFail("握手失败:" + bytes2hex(new byte[]{dataContent.status}));
                    }
                } else {
                    callback.onFail("出错" + code);
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callback.onFail("握手出错：" + code + ">>>" + data);
            }
        });
    }

    /**
     * Sends a single 0xAA byte and parses the BA reply inline. All outcomes go through
     * onResetInfo: 0 with hex data on success, 4003 when the reply is unusable, 4004 with the
     * status byte, or the transport code.
     */
    public void resetESAM(ArtcETCCallback callback) {
        new HeBeiDataContent.AADataContent();
        ArtcBleLog.i("HeBeiDataContent", "AA OBU ESAM 复位：");
        ArtcBleWrite.write(connectedDevice.getBleAddress(), new byte[]{(byte) 0xAA}, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    ArtcBleLog.i("HeBeiDataContent", "BA OBU ESAM 复位响应：" + bytes2hex(data));
                    // 解析BA响应：BA + 状态 + 长度 + 数据
                    HeBeiDataContent.BADataContent dataContent;
                    // The reply must be non-empty and start with 0xBA; a one-byte reply of just
                    // 0xBA is also treated as unusable, since it carries no status.
                    if (data != null && data.length != 0 && data[0] == (byte) 0xBA) {
                        dataContent = new HeBeiDataContent.BADataContent();
                        if (data.length >= 2) {
                            dataContent.status = data[1];
                            if (data.length >= 3) {
                                // The length byte is masked to read as 0 to 255, so a byte 0x90
                                // means 144 rather than -112.
                                int len = data[2] & 0xFF;
                                // The payload is copied only when enough bytes follow the header.
                                // For BA 00 02 11 22 the length is 2, 5 >= 2 + 3 holds, and the
                                // data becomes 11 22. A shorter reply keeps the status but skips
                                // the copy.
                                if (data.length >= len + 3) {
                                    dataContent.data = new byte[len];
                                    System.arraycopy(data, 3, dataContent.data, 0, len);
                                }
                            }
                        } else {
                            dataContent = null;
                        }
                    } else {
                        dataContent = null;
                    }
                    if (dataContent == null) {
                        callback.onResetInfo(4003, "复位ESAM失败");
                        return;
                    }
                    if (dataContent.status == 0x00) {
                        callback.onResetInfo(0, bytes2hex(dataContent.data));
                    } else {
                        callback.onResetInfo(4004, "复位ESAM失败：" + bytes2hex(new byte[]{dataContent.status}));
                    }
                } else {
                    callback.onResetInfo(code, "出错");
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callback.onResetInfo(code, "复位ESAM出错>>>" + data);
            }
        });
    }

    /**
     * Builds the frame as 0xA9, the length byte computed by A9DataContent, then the rateType
     * bytes. A two-byte rateType gives a four-byte frame. The B9 reply is reported through
     * onResetInfo with the same codes as resetESAM.
     */
    public void resetPICC(byte[] rateType, ArtcETCCallback callback) {
        HeBeiDataContent.A9DataContent dataContent = new HeBeiDataContent.A9DataContent(rateType);
        // Two extra bytes hold the command byte and the length byte ahead of the copied rateType.
        byte[] frame = new byte[rateType.length + 2];
        frame[0] = (byte) 0xA9;
        frame[1] = dataContent.dataLength;
        System.arraycopy(rateType, 0, frame, 2, rateType.length);
        ArtcBleLog.i("HeBeiDataContent", "A9 PICC复位：" + bytes2hex(frame));
        ArtcBleWrite.write(connectedDevice.getBleAddress(), frame, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    HeBeiDataContent.B9DataContent dataContent = HeBeiDataContent.B9DataContent.parse(data);
                    if (dataContent == null) {
                        callback.onResetInfo(4003, "复位PICC失败");
                        return;
                    }
                    if (dataContent.status == 0x00) {
                        callback.onResetInfo(0, bytes2hex(dataContent.data));
                    } else {
                        callback.onResetInfo(4004, "复位PICC失败：" + bytes2hex(new byte[]{dataContent.status}));
                    }
                } else {
                    callback.onResetInfo(code, "出错");
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callback.onResetInfo(code, "复位PICC出错>>>" + data);
            }
        });
    }

    /**
     * Encodes the command strings as one TLV block and wraps it in an A3 frame (cmdType 0) or an
     * AC frame (cmdType 1), with 0 as the first constructor argument. The reply is decoded back
     * into one string per command.
     */
    public void transCommand(int cmdType, String[] cmdBody, ArtcInterface.SendDataCallBack callBack) {
        byte[] tlv = new EtcTLV(cmdBody).encode();
        byte[] frame;
        // Any cmdType other than 0 or 1 is rejected before anything is sent; this check runs
        // before the connection check, so a bad type is reported even when no device is connected.
        if (cmdType == 0) {
            frame = new HeBeiDataContent.A3DataContent((byte) 0, tlv).toBytes();
        } else if (cmdType == 1) {
            frame = new HeBeiDataContent.ACDataContent((byte) 0, tlv).toBytes();
        } else {
            callBack.onFail("指令类型输入错误");
            return;
        }
        // Checked after the frame is built, so an unconnected call still encodes the TLV but
        // returns before writing.
        if (connectedDevice == null) {
            callBack.onFail("未连接蓝牙设备");
            return;
        }
        ArtcBleWrite.write(connectedDevice.getBleAddress(), frame, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    // cmdType is captured from the enclosing call, so the reply is parsed as B3
                    // for an A3 request and as BC for an AC request.
                    if (cmdType == 0) {
                        HeBeiDataContent.B3DataContent dataContent = HeBeiDataContent.B3DataContent.parse(data);
                        if (dataContent == null) {
                            callBack.onFail("ICC通道接收数据失败");
                            return;
                        }
                        if (dataContent.status == 0x00) {
                            String[] aps = EtcTLV.decode(dataContent.data);
                            // Success requires one decoded result per command sent; three commands
                            // that come back as two results are reported as an incomplete set
                            // rather than returned.
                            if (aps.length != cmdBody.length) {
                                callBack.onFail("ICC通道接收数据集不完整");
                                return;
                            }
                            callBack.onSuccess(aps);
                        } else {
                            callBack.onFail("ICC通道接收数据失败:" + bytes2hex(new byte[]{dataContent.status}));
                        }
                    } else if (cmdType == 1) {
                        HeBeiDataContent.BCDataContent dataContent = HeBeiDataContent.BCDataContent.parse(data);
                        if (dataContent == null) {
                            callBack.onFail("ESAM通道接收数据失败");
                            return;
                        }
                        if (dataContent.status == 0x00) {
                            String[] aps = EtcTLV.decode(dataContent.data);
                            if (aps.length != cmdBody.length) {
                                callBack.onFail("ESAM通道接收数据集不完整");
                                return;
                            }
                            callBack.onSuccess(aps);
                        } else {
                            callBack.onFail("ESAM通道接收数据失败:" + bytes2hex(new byte[]{dataContent.status}));
                        }
                    } else {
                        callBack.onFail("异常");
                    }
                } else {
                    // Transport errors and send failures both report only the numeric code under
                    // the same plaintext-channel message.
                    callBack.onFail("明文通道操作出错：" + code);
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callBack.onFail("明文通道操作出错：" + code);
            }
        });
    }

    /**
     * Same flow as transCommand but passes 1 as the first A3 or AC constructor argument, and its
     * messages label the channel as ciphertext. It has no null check on connectedDevice before
     * writing.
     */
    public void miwenCommand(int cmdType, String[] cmdBody, ArtcInterface.SendDataCallBack callBack) {
        byte[] tlv = new EtcTLV(cmdBody).encode();
        byte[] frame;
        if (cmdType == 0) {
            frame = new HeBeiDataContent.A3DataContent((byte) 1, tlv).toBytes();
        } else if (cmdType == 1) {
            frame = new HeBeiDataContent.ACDataContent((byte) 1, tlv).toBytes();
        } else {
            callBack.onFail("cmd输入错误");
            return;
        }
        ArtcBleWrite.write(connectedDevice.getBleAddress(), frame, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    if (cmdType == 0) {
                        HeBeiDataContent.B3DataContent dataContent = HeBeiDataContent.B3DataContent.parse(data);
                        if (dataContent == null) {
                            callBack.onFail("ICC密文通道接收数据失败");
                            return;
                        }
                        if (dataContent.status == 0x00) {
                            String[] aps = EtcTLV.decode(dataContent.data);
                            // As in transCommand, the decoded count must match the count of
                            // commands sent before any result is returned.
                            if (aps.length != cmdBody.length) {
                                callBack.onFail("ICC密文通道接收数据集不完整");
                                return;
                            }
                            callBack.onSuccess(aps);
                        } else {
                            callBack.onFail("ICC密文通道接收数据失败:" + bytes2hex(new byte[]{dataContent.status}));
                        }
                    } else if (cmdType == 1) {
                        HeBeiDataContent.BCDataContent dataContent = HeBeiDataContent.BCDataContent.parse(data);
                        if (dataContent == null) {
                            callBack.onFail("ESAM密文通道接收数据失败");
                            return;
                        }
                        if (dataContent.status == 0x00) {
                            String[] aps = EtcTLV.decode(dataContent.data);
                            if (aps.length != cmdBody.length) {
                                callBack.onFail("ESAM密文通道接收数据集不完整");
                                return;
                            }
                            callBack.onSuccess(aps);
                        } else {
                            callBack.onFail("ESAM密文通道接收数据失败:" + bytes2hex(new byte[]{dataContent.status}));
                        }
                    } else {
                        callBack.onFail("异常");
                    }
                } else {
                    callBack.onFail("密文通道操作出错：" + code);
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callBack.onFail("密文通道操作出错：" + code + ">>>" + data);
            }
        });
    }

    /**
     * Converts the hex business id to bytes and sends it in an A5 frame laid out as 0xA5, length
     * byte, body. The B5 reply is reported as hex text.
     */
    public void getDeviceInfo(String bussinessId, ArtcInterface.SendDevDataCallBack callback) {
        byte[] body = hex2bytes(bussinessId);
        HeBeiDataContent.A5DataContent dataContent = new HeBeiDataContent.A5DataContent(body);
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) 0xA5;
        frame[1] = dataContent.dataLength;
        System.arraycopy(body, 0, frame, 2, body.length);
        ArtcBleLog.i("HeBeiDataContent", "A5 设备通道：" + DataTool.bytesToHex(frame));
        ArtcBleWrite.write(connectedDevice.getBleAddress(), frame, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
                if (code == 0) {
                    HeBeiDataContent.B5DataContent dataContent = HeBeiDataContent.B5DataContent.parse(data);
                    if (dataContent == null) {
                        callback.onFail("接收设备信息有误");
                        return;
                    }
                    if (dataContent.status == 0x00) {
                        byte[] payload = dataContent.data;
                        // The first payload byte is dropped before conversion, so a payload of 01
                        // AB CD is returned as the hex of AB CD.
                        byte[] bytes = new byte[payload.length - 1];
                        System.arraycopy(payload, 1, bytes, 0, payload.length - 1);
                        callback.onSuccess(DataTool.bytesToHex(bytes));
                    } else {
                        callback.onFail("接收设备信息有误：" + bytes2hex(new byte[]{dataContent.status}));
                    }
                } else {
                    callback.onFail("出错:" + code);
                }
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                callback.onFail("传输指令通道出错：" + code + ">>>" + data);
            }
        });
    }

    /**
     * Produces the same TLV bytes that transCommand and miwenCommand send, without sending
     * anything.
     */
    public byte[] getCosByTLV(String[] cmd) {
        return new EtcTLV(cmd).encode();
    }

    // 解析指令返回数据
    public String[] parseAPDUs(byte[] src) {
        // Returns whatever EtcTLV.decode produces, including null, so a null result reaches the
        // caller unchanged.
        String[] cmds = EtcTLV.decode(src);
        if (cmds != null) {
            return cmds;
        }
        return null;
    }

    // 断开连接
    public void disconnectDevice() {
        // Without a connected device there is nothing to address, so the call returns silently.
        if (connectedDevice == null) return;
        bleManage.bleConnect.disconnect(connectedDevice.getBleAddress());
    }

    /**
     * Returns 2009 at once when no device was ever connected. Otherwise it asks the connector to
     * disconnect and reports the outcome through onResult.
     */
    public void disconnectDevice(ArtcInterface.BleDevDisconnectCallBack callBack) {
        if (connectedDevice == null) {
            callBack.onResult(2009, "没有设备可断开");
            return;
        }
        bleManage.bleConnect.disconnect(connectedDevice.getBleAddress(), new BleConnectCallback() {
            @Override
            public void onDisconnect(int code) {
                super.onDisconnect(code);
                // The result is held back for 4000 ms on a fresh Timer. The timer is cancelled
                // inside run so its background thread ends after this one task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // Code 0 reports success, code 4 reports nothing, and every other code is
                        // passed on as a failure.
                        if (code == 0) {
                            callBack.onResult(0, "主动断开成功");
                        } else if (code == 4) {
                            // 状态4不回调
                        } else {
                            callBack.onResult(code, "主动断开失败");
                        }
                    }
                }, 4000);
            }
        });
    }

    /**
     * Sends an A5 frame whose body is the single byte 0xC3, then marks the shared connector for
     * forced disconnection and stores the caller's callback on it. Reports 2009 at once when no
     * device is connected.
     */
    public void disconnectDeviceByForce(BleConnectCallback callback) {
        if (connectedDevice == null) {
            callback.onDisconnect(2009);
            return;
        }
        byte[] body = new byte[]{(byte) 0xC3};
        HeBeiDataContent.A5DataContent dataContent = new HeBeiDataContent.A5DataContent(body);
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) 0xA5;
        frame[1] = dataContent.dataLength;
        System.arraycopy(body, 0, frame, 2, body.length);
        ArtcBleLog.i("HeBeiDataContent", "A5 设备通道：" + DataTool.bytesToHex(frame));
        ArtcBleWrite.write(connectedDevice.getBleAddress(), frame, new BleResponseCallback() {
            @Override
            public void onResponseResult(int code, byte[] data) {
            }

            @Override
            public void onResponseFail(int code, String data) {
                super.onResponseFail(code, data);
                System.out.println(data);
                // Send failures are passed to the caller except code 2065, which is not reported
                // here.
                if (code != 2065) callback.onDisconnect(code);
            }
        });
        ArtcBleConnect bleConnect = bleManage.bleConnect;
        // These flags are set after the write is issued and stay on the shared connector, where
        // they affect the whole connection rather than this call alone.
        bleConnect.forceDisconnect = true;
        bleConnect.forceDisconnectCallback = callback;
    }

    public byte[] hex2bytes(String hexStr) {
        return DataTool.hexToBytes(hexStr);
    }

    public String bytes2hex(byte[] bytes) {
        return DataTool.bytesToHex(bytes);
    }

    /**
     * Drops every zero byte, wherever it sits, and decodes the remaining bytes as GBK. An empty or
     * all-zero array returns null, and a decoding exception returns "".
     */
    public String gbk2str(byte[] src) {
        byte[] res = new byte[src.length];
        int index = 0;
        try {
            for (byte b : src) {
                if (b != 0) {
                    // Masking with 0xFF and casting back to byte leaves the value unchanged; the
                    // byte is simply copied into the next free slot of res.
                    res[index] = (byte) (b & 0xFF);
                    index++;
                }
            }
            if (index > 0) {
                byte[] srcGbk = new byte[index];
                System.arraycopy(res, 0, srcGbk, 0, srcGbk.length);
                return new String(srcGbk, "GBK");
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the string as hex pairs, skips each "00" pair and decodes the remaining bytes as GBK.
     * "41004200" keeps 0x41 and 0x42 and returns "AB".
     */
    public String gbk2str(String src) {
        // Integer division drops an odd trailing character, so "4142F" reads only the two pairs 41
        // and 42.
        byte[] res = new byte[src.length() / 2];
        String pair = "";
        int index = 0;
        try {
            for (int i = 0; i < res.length; i++) {
                pair = src.substring(i * 2, i * 2 + 2);
                if (!pair.equals("00")) {
                    // A pair that is not valid hex throws NumberFormatException, which the catch
                    // below turns into a return value of "".
                    res[index] = (byte) (Integer.parseInt(pair, 16) & 0xFF);
                    index++;
                }
            }
            if (index > 0) {
                byte[] srcGbk = new byte[index];
                System.arraycopy(res, 0, srcGbk, 0, srcGbk.length);
                return new String(srcGbk, "GBK");
            }
            // Reached when every pair was "00" or the string held no full pair; null is returned
            // in that case.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the name of the device stored by the last successful connect or reconnect.
     */
    public String getCurrentConnDevName() {
        return connectedDevice.getBleName();
    }

}
