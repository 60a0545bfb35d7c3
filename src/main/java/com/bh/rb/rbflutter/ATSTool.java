/*
 * Turns the OBU manager supplied through findObjectInterFace into Bluetooth connect, disconnect,
 * APDU command and device-info calls. Each result reaches the caller's ATSCallBack as a map where
 * ServiceCode "0" means success, "1" means failure, and ServiceInfo holds the data or an error
 * text. initDevice reconnects the device it already holds when the name and address match and
 * isConnect is set. Otherwise it starts an LE scan with a 5-second timeout and connects to a
 * matching advertisement after a 500 ms delay. The scan callback, the timeout task and the connect
 * callbacks share isScanning, isConnect, currentDevice and _timer, and statusListener clears
 * isConnect on disconnect states. findObjectInterFace must be assigned before any method is
 * called, because every method dereferences it.
 */
package com.bh.rb.rbflutter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.ArtcCallBack.BleConnectCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ATSTool {

    /**
     * Supplies the manager and the Context. It is public and stays unset until a caller assigns
     * it.
     */
    public FindObjectInterFace findObjectInterFace;
    /**
     * Values a caller can pass as sendType to the command methods: IC is 0 and ESAME is 1.
     */
    public int IC = 0;
    public int ESAME = 1;

    /** 蓝牙扫描回调
     * */
    BluetoothAdapter.LeScanCallback mLescanCallBack;
    /**
     * Set when a scan match is about to connect, whether or not that connect succeeds. initDevice
     * compares against it to reconnect without scanning.
     */
    BluetoothDevice currentDevice;
    /**
     * 5-second timeout of the latest scan that initDevice started. The next initDevice cancels it
     * and replaces it.
     */
    Timer _timer;
    /**
     * Set when initDevice starts a scan. It is cleared when a match stops the scan or a later
     * initDevice cancels it. The timeout task reports failure only while it is still set.
     */
    boolean isScanning = false;
    /**
     * Set by a successful connect or reconnect and cleared only by the statusListener callback on
     * states 0 and 4. initDevice reconnects instead of scanning only while it is set.
     */
    boolean isConnect = false;

    /**
     * Registers the only listener in this class that sets isConnect to false. Unless this is
     * called, a dropped link still looks connected to initDevice.
     */
    public void statusListener(){
        //设备断开连接监听
        findObjectInterFace.findArtObuManager().onConnStatusListener(new ArtcInterface.BleConnStatusCallBack() {
            @Override
            public void onConnStatusListener(int curstate) {
                // States 0 and 4 are treated as disconnected. Any other state is only printed and
                // leaves isConnect unchanged.
                if(curstate == 0 || curstate == 4){
                    System.out.println("onConnStatusListener: status = "+curstate);
                    isConnect = false;
                }else{
                    System.out.println("onConnStatusListener: status = "+curstate);
                }
            }
        });
    }


    /**
     * 初始化设备
     * @param name 设备名称
     * @param address 设备地址
     */
    public void initDevice(String name,String address,ATSCallBack _callback){
        // Cancels the previous call's 5-second timeout, so it cannot report a scan failure to its
        // old callback during this request, and stops its scan if that has not matched yet, so it
        // cannot connect and call the old callback later.
        if(_timer!=null){
            _timer.cancel();
            _timer = null;
            if(isScanning){
                BluetoothAdapter.getDefaultAdapter().stopLeScan(mLescanCallBack);
                isScanning = false;
            }
        }
        // A reconnect is tried only when an earlier scan kept a device and isConnect is still set.
        // Otherwise, or when the name or address differs, control falls through to a new scan.
        if (currentDevice != null && isConnect){
            // 权限检查结果未使用
            ActivityCompat.checkSelfPermission(findObjectInterFace.findContext(), "android.permission.BLUETOOTH_CONNECT");
            String _name = currentDevice.getName();
            String _address = currentDevice.getAddress();
            // A kept device with a null name or address never matches, so that case always leads
            // to a scan.
            if(_name != null && _address != null){
                if(address.equals(_address)&&name.equals(_name)){
                    // The reconnect reports in the same shape as a fresh connect. A failure leaves
                    // isConnect as it was, which is still true.
                    findObjectInterFace.findArtObuManager().resetConnect(new ArtcInterface.BleConnectCallBack() {
                        @Override
                        public void onSuccess() {
                            isConnect = true;
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("ServiceCode","0");
                            params.put("ServiceInfo","success");
                            _callback.resultCall(params);
                        }

                        @Override
                        public void onFail(String errMsg) {
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("ServiceCode","1");
                            params.put("ServiceInfo",errMsg);
                            _callback.resultCall(params);
                        }
                    });
                    // Returning here skips both the scan and the 5-second timeout, so this class
                    // puts no time limit on a reconnect.
                    return;
                }
            }
        }

        // The callback captures this call's name, address and _callback. It is stored in the field
        // so that the match, the timeout and the next initDevice can pass it to stopLeScan.
        mLescanCallBack = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device,int rssi,byte[] scanRecord) {
                ActivityCompat.checkSelfPermission(findObjectInterFace.findContext(), "android.permission.BLUETOOTH_CONNECT");
                String _name = device.getName();
                String _address = device.getAddress();
                if(_name != null && _address != null){
                    // Both must match exactly, case included. For example, a device with the right
                    // address but a different name is ignored and the scan goes on.
                    if(address.equals(_address)&&name.equals(_name)){
                        // Clearing isScanning before the connect means the still-scheduled timeout
                        // task finds it false and reports nothing for a device that was found.
                        BluetoothAdapter.getDefaultAdapter().stopLeScan(mLescanCallBack);
                        isScanning = false;
                        // The connect runs 500 ms later on a new Timer thread, not inside the scan
                        // callback, and each match creates its own timer.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // The single task is the last one: the timer's thread ends after it.
                                timer.cancel();
                                // currentDevice is kept even if the connect fails. A later
                                // initDevice still scans in that case, because isConnect stays
                                // false.
                                currentDevice = device;
                                findObjectInterFace.findArtObuManager().connectBleDev(currentDevice, new ArtcInterface.BleConnectCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        isConnect = true;
                                        Map<String,String> params = new HashMap<String,String>();
                                        params.put("ServiceCode","0");
                                        params.put("ServiceInfo","success");
                                        _callback.resultCall(params);
                                    }

                                    @Override
                                    public void onFail(String errMsg) {
                                        Map<String,String> params = new HashMap<String,String>();
                                        params.put("ServiceCode","1");
                                        params.put("ServiceInfo",errMsg);
                                        _callback.resultCall(params);
                                    }
                                });
                            }
                        };
                        //启动
                        timer.schedule(task,500);
                    }
                }

            }
        };

        // The scan starts only after mLescanCallBack is assigned, so the stopLeScan call made on a
        // match refers to this callback.
        BluetoothAdapter.getDefaultAdapter().startLeScan(mLescanCallBack);
        isScanning = true;

        _timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Only a scan that never matched reaches the failure report. The flag is not
                // cleared here, so after a timeout it stays set until the next initDevice stops
                // the scan again.
                if(isScanning){
                    ActivityCompat.checkSelfPermission(findObjectInterFace.findContext(), "android.permission.BLUETOOTH_CONNECT");
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(mLescanCallBack);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","1");
                    params.put("ServiceInfo","scan bluetooth time out!");
                    _callback.resultCall(params);
                }
            }
        };
        //启动
        _timer.schedule(task,5*1000);
    }

    /**
     * 结束连接
     * @param aTSCallBack 回调
     */
    public void endConectonATS(ATSCallBack aTSCallBack){
        // Any errCode other than 0 is reported as "fail"; errMsg from the manager is not passed
        // on.
        findObjectInterFace.findArtObuManager().disconnectDevice((errCode, errMsg) ->{
            if(errCode == 0){
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","0");
                params.put("ServiceInfo","success");
                aTSCallBack.resultCall(params);
            }
            else {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo","fail");
                aTSCallBack.resultCall(params);
            }
            return;
        });
    }

    /**
     * 发送命令
     * @param sendType 发送类型（IC 或者 ESAME）
     * @param commands 命令 c-apdu
     * @param _callback
     */
    public void transCommandCmds(final int sendType,final String[] commands,final ATSCallBack _callback){
        // All commands go to the manager in one transCommand call, and only the last entry of
        // apdus is checked and reported. apdus must hold at least one entry, because num = length
        // - 1 is used directly as an index.
        findObjectInterFace.findArtObuManager().transCommand(sendType,commands, new ArtcInterface.SendDataCallBack() {
            @Override
            public void onSuccess(String[] apdus) {
                int num = apdus.length-1;
                Log.i("transCommand", "index="+num+"onSuccess: "+apdus[num]);
                // Success requires the last response to end with 9000. Any other ending is
                // reported as "fail", without the response text.
                if(apdus[num].endsWith("9000")){
                    // Drops the first 2 characters and the trailing 4 status characters, so
                    // "01AABB9000" gives "AABB". The response must be at least 6 characters long.
                    String tmpApdu = apdus[num].substring(2,apdus[num].length() - 4);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","0");
                    params.put("ServiceInfo",tmpApdu);
                    _callback.resultCall(params);
                    return;
                }else{
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","1");
                    params.put("ServiceInfo","fail");
                    _callback.resultCall(params);
                    return;
                }

            }
            @Override
            public void onFail(String errMsg) {
                // This variant logs the error before reporting it. readTransCommandCmds does not.
                Log.e("transCommandCmds", errMsg);
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
                return;
            }
        });
    }

    /** 读取信息
     * @param sendType IC 或 ESAME
     * @param commands C-APDU
     * @param _callback 储存内容
     * */
    public void readTransCommandCmds(final int sendType,final String[] commands,final ATSCallBack _callback){
        // Same handling as transCommandCmds apart from the log tag, and its onFail does not log.
        findObjectInterFace.findArtObuManager().transCommand(sendType,commands, new ArtcInterface.SendDataCallBack() {
            @Override
            public void onSuccess(String[] apdus) {
                int num = apdus.length-1;
                Log.i("readTransCommandCmds", "index="+num+"onSuccess: "+apdus[num]);
                if(apdus[num].endsWith("9000")){
                    String tmpApdu = apdus[num].substring(2,apdus[num].length() - 4);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","0");
                    params.put("ServiceInfo",tmpApdu);
                    _callback.resultCall(params);
                    return;
                }else{
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","1");
                    params.put("ServiceInfo","fail");
                    _callback.resultCall(params);
                    return;
                }
            }
            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
                return;
            }
        });
    }

    /**
     * 读取车牌号等
     * @param sendType
     * @param commands
     * @param _callback
     */
    public void readCarInfoTransCommandCmds(final int sendType,final String[] commands,final ATSCallBack _callback){
        findObjectInterFace.findArtObuManager().transCommand(sendType,commands, new ArtcInterface.SendDataCallBack() {
            @Override
            public void onSuccess(String[] apdus) {
                // Same last-response and 9000 rule as the other command methods, but the status
                // word is not stripped first.
                String apdu = apdus[apdus.length-1];
                if(apdu.endsWith("9000")){
                    // Only the first 2 characters are removed, so the result still ends with 9000
                    // unless the cap below cuts it off.
                    String tmpApdu = apdu.substring(2,apdu.length());
                    // Results longer than 176 characters keep only their first 176. For example, a
                    // 180-character remainder loses its last 4 characters, which are the 9000
                    // status.
                    if(tmpApdu.length()>176)
                        tmpApdu = tmpApdu.substring(0,176);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","0");
                    params.put("ServiceInfo",tmpApdu);
                    _callback.resultCall(params);
                    return;
                }else{
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","1");
                    params.put("ServiceInfo","fail");
                    _callback.resultCall(params);
                    return;
                }
            }
            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
                return;
            }
        });
    }

    /**
     * 读取车牌号等
     * @param sendType
     * @param commands
     * @param _callback
     */
    public void readCarInfoSingleTransCommandCmds(final int sendType,final String[] commands,final ATSCallBack _callback){
        // Success handling matches transCommandCmds: it strips 2 leading and 4 trailing characters
        // and applies no length cap.
        findObjectInterFace.findArtObuManager().transCommand(sendType,commands, new ArtcInterface.SendDataCallBack() {
            @Override
            public void onSuccess(String[] apdus) {
                String apdu = apdus[apdus.length-1];
                if(apdu.endsWith("9000")){
                    String tmpApdu = apdu.substring(2,apdu.length() - 4);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","0");
                    params.put("ServiceInfo",tmpApdu);
                    _callback.resultCall(params);
                    return;
                }else{
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("ServiceCode","1");
                    params.put("ServiceInfo","fail");
                    _callback.resultCall(params);
                    return;
                }
            }
            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
                return;
            }
        });
    }

    /**
     * 获取设备信息（OBU编号）
     * @param _callback
     */
    public void readObuNoATS(final ATSCallBack _callback){
        // Asks for device info with the fixed type "C0" and passes the reply through the manager's
        // gbk2str before reporting it.
        findObjectInterFace.findArtObuManager().getDeviceInfo("C0",new ArtcInterface.SendDevDataCallBack() {
            @Override
            public void onSuccess(String msg) {
                String returnStr = findObjectInterFace.findArtObuManager().gbk2str(msg);
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","0");
                params.put("ServiceInfo",returnStr);
                _callback.resultCall(params);
            }

            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
            }
        });
    }

    /**
     * 获取设备信息
     * @param type
     * @param _callback
     */
    public void getDeviceInfoATS(String type,final ATSCallBack _callback){
        // Same request as readObuNoATS but for any caller-given type. The reply is reported as
        // received, with no gbk2str conversion.
        findObjectInterFace.findArtObuManager().getDeviceInfo(type,new ArtcInterface.SendDevDataCallBack() {
            @Override
            public void onSuccess(String msg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","0");
                params.put("ServiceInfo",msg);
                _callback.resultCall(params);
            }

            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
            }
        });
    }

    /**
     * 获取电量
     * @param _callback
     */
    public void readBattery(final ATSCallBack _callback){
        // Uses the fixed type "C2". The reply is read as hexadecimal and reported in decimal, so
        // "64" becomes "100".
        findObjectInterFace.findArtObuManager().getDeviceInfo("C2",new ArtcInterface.SendDevDataCallBack() {
            @Override
            public void onSuccess(String msg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","0");
                // A reply that is not valid hex makes Integer.parseInt throw NumberFormatException
                // inside onSuccess instead of building a result.
                params.put("ServiceInfo",Integer.parseInt(msg,16)+"");
                _callback.resultCall(params);
            }
            @Override
            public void onFail(String errMsg) {
                Map<String,String> params = new HashMap<String,String>();
                params.put("ServiceCode","1");
                params.put("ServiceInfo",errMsg);
                _callback.resultCall(params);
            }
        });
    }

    /**
     * Forces a disconnect with an empty BleConnectCallback. This method reports nothing to any
     * ATSCallBack and changes no field of this class.
     */
    public void closeDeviceATS(){
        findObjectInterFace.findArtObuManager().disconnectDeviceByForce(new BleConnectCallback() {
        });

    }
}
