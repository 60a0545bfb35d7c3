/*
 * Drives an ETC card and its ESAM over BLE. Three connect methods and one disconnect method manage
 * the link through static BuleCommonConstants fields, and the other methods exchange APDU-style
 * hex commands once the link is up. On each call, CardType.getMode() picks the pair of strings
 * sent with each command: card reads and writes use one set per mode, and the ESAM/OBU calls use
 * another. Reads select a directory first with selectDir, and PIN-guarded reads and the first
 * load-credit step verify the PIN next. Most public methods map lower-level failures to their own
 * ServiceCode range, such as 14xx, 18xx or 23xx, and fill beans or lists the caller supplies.
 */
package com.aldaria.etcble.service2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.aldaria.etcble.ble.BleService;
import com.aldaria.etcble.ble.CardDataParser;
import com.aldaria.etcble.ble.EtcBleProtocol;
import com.aldaria.etcble.bean.CardInformation;
import com.example.obulibrary.com.obu.bean.CardOwner;
import com.aldaria.etcble.bean.DeviceInformation;
import com.aldaria.etcble.bean.ESAMSysInfo;
import com.aldaria.etcble.bean.LoadInitCreditBean;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.constants.BleProtocolBuffers;
import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.ByteUtil;
import com.aldaria.etcble.util.CardType;
import com.aldaria.etcble.util.HexUtil;
import com.aldaria.etcble.util.LogUtil;

import java.util.List;

/**
 * Front end for the ETC BLE link. Each method builds a hex command, sends it through transCommand
 * or EtcBleProtocol, busy-waits on shared flags, and reports through one ServiceStatus. Every call
 * reuses and returns the same status object, so a result a caller kept is overwritten by the next
 * call. Replies arrive through shared BleProtocolBuffers fields, so commands must run one at a
 * time. All methods block with spin loops and sleeps, so none belongs on the main thread.
 */
public class BleCardService {

    //Singleton instance
    static BleCardService instance;

    /**
     * Returns the static instance when it is set and otherwise constructs a new BleCardService. A
     * new object starts with a null status, which the first method called on it creates.
     */
    public static BleCardService getInstance() {
        if (null != instance) {
            return instance;
        }
        return new BleCardService();
    }

    /**
     * Created lazily by whichever method runs first. Most methods reassign it from transCommand,
     * which returns this same field.
     */
    private ServiceStatus status;

    //1.蓝牙设备初始化
    //Bluetooth device initialization
    public ServiceStatus initialize(){
        LogUtil.info("/******************Runing::Do initialize() start!********************/");
        if(status == null)
            status = new ServiceStatus();

        // Only card types 0, 1 and 2 produce a command. Any other type leaves this empty, and
        // transCommand needs at least two characters to test for its "01" prefix.
        String INITSEND = "";

        //根据卡类型确定发送的指令
        //Determine the command by card type
        if(CardType.getMode()==0)
            INITSEND = "80";
        else if(CardType.getMode()==1)
            INITSEND = "A2";
        else if(CardType.getMode()==2)
            INITSEND = "C0";

        // A one-byte command is framed by transCommand, e.g. "80" goes out as "010180".
        status = transCommand(INITSEND,"","");//发送指令
        // Any failure code from transCommand (9901 to 9905) is logged and then replaced by 1401.
        // Callers therefore see one code for not-ready, send, timeout and parse failures alike.
        if(status.ServiceCode!=0){
            LogUtil.error("Error::Do transCommand() fail: "+status.ServiceCode);
            status.ServiceCode = 1401;
            status.ServiceInfo = "transCommand() fail";
            return status;
        }else{
            // On success, "success" replaces the reply hex that transCommand left in ServiceInfo,
            // so initialize reports no reply data to its caller.
            status.setServiceCode(0);
            status.setServiceInfo("success");
            LogUtil.info("/******************Runing::Do initialize() end!********************/");
        }
        return status;
    }


    /**
     * 2.连接蓝牙
     * (请勿在主线程中执行)
     *
     * @param device 要连接的蓝牙设备
     * @return 连接结果
     *
     *
     * Bluetooth connection
     * (Do not execute in the main thread)
     *
     * @param device Bluetooth device to connect
     * @return the connection result
     */
    public ServiceStatus connectDevice(BluetoothDevice device) {
        LogUtil.info("/**********Runing::Do connectDevice(BluetoothDevice device) start!**************/");
        if (this.status == null) {
            this.status = new ServiceStatus();
        }
        if (device != null) {
            // The device is stored before the conflag test. A call that finds the link already
            // flagged as connected still replaces BuleCommonConstants.bluetoothDevice.
            BuleCommonConstants.bluetoothDevice = device;
            // The success branches below set conflag to true after enableDevice returns 0. When it
            // is already true, the method returns code 0 without touching the adapter or
            // connectState.
            if (BuleCommonConstants.conflag) {
                LogUtil.info("/******************** Runing :: Do Connected**************/");
                this.status.setServiceCode(0);
                this.status.setServiceInfo("Is Connected");

            } else {
                // bleService and bluetoothAdapter live in static fields. They are created once and
                // shared by every BleCardService object and by the other connect and disconnect
                // methods.
                if (BuleCommonConstants.bleService == null) {
                    BuleCommonConstants.bleService = new BleService();
                }

                // Two paths follow. When connectState is not LINK_UP, a full connect runs: adapter
                // check, conDevice, wait, then enableDevice. When it is already LINK_UP but
                // conflag is false, only enableDevice is retried.
                if (BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP) {
                    // initialize bluetooth
                    if (BuleCommonConstants.bluetoothAdapter == null) {
                        BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    //Determine if the bluetooth is turned on
                    //判断蓝牙是否打开
                    if (!BuleCommonConstants.bluetoothAdapter.isEnabled()) {
                        LogUtil.error("isEnabled() is false");
                        // enable() starts turning the adapter on, and the fixed 3000 ms sleep is
                        // the only wait before the connect attempt begins.
                        BuleCommonConstants.bluetoothAdapter.enable();//Turn on bluetooth
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both link flags are reset before connecting. The wait loop below can then
                    // end only through a fresh LINK_UP or the scan timeout, never through a stale
                    // value.
                    BuleCommonConstants.conflag = false;
                    BuleCommonConstants.connectState = BuleCommonConstants.LINK_DOWN;

                    LogUtil.info("Runing::Do conDevice() start!");
                    BuleCommonConstants.scanFlag = false;
                    // device is non-null here because of the outer check, so only bluetoothDevice can send
                    // this to the 1203 branch.
                    if (BuleCommonConstants.bluetoothDevice != null && device != null) {
                        // conDevice starts the connection, then the loop polls connectState with
                        // no sleep until it becomes LINK_UP. With scanTimeout at, say, 10000 ms, a
                        // device that never links ends the call after about 11 s: ten seconds of
                        // polling plus the one-second sleep after stopLeScan.
                        BuleCommonConstants.bleService.conDevice();
                        long startTime = System.currentTimeMillis();

                        do {
                            if (System.currentTimeMillis() - startTime >= BuleCommonConstants.scanTimeout) {
                                try {
                                    // stopLeScan is given bleService.scanCallback on this
                                    // conDevice path too. An exception from it or from the sleep
                                    // is printed and ignored, so the timeout result is still
                                    // returned.
                                    BuleCommonConstants.bluetoothAdapter.stopLeScan(BuleCommonConstants.bleService.scanCallback);//停止扫描低功耗的设备
                                    Thread.sleep(1000L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BuleCommonConstants.scanFlag = false;
                                // Here code 1204 means scan timeout. connectDeviceByIdAndName uses
                                // 1203 and scanAndConnect uses 1202 for the same outcome, so codes
                                // must be read per method.
                                this.status.setServiceCode(1204);
                                this.status.setServiceInfo("scan timeout");
                                LogUtil.error("Error:: Do scan timeout");
                                return this.status;
                            }
                        }//等待设备连接
                        while (BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP);

                        LogUtil.info("connected acme's device");
                        // enableDevice returning 0 counts as success. The one-second sleep runs
                        // before conflag is set to true and the method returns.
                        if (BuleCommonConstants.bleService.enableDevice() == 0) {
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BuleCommonConstants.conflag = true;
                            this.status.ServiceCode = 0;
                            this.status.ServiceInfo = "connectDevice success!";
                            LogUtil.info("/********************connected ,enable success************************/");
                            return this.status;
                        } else {

                            // On enable failure, conflag stays false and connectState is not
                            // changed here. The wait loop exited on LINK_UP, so unless something
                            // changes that field, the next call takes the enable-only branch.
                            BuleCommonConstants.conflag = false;
                            this.status.ServiceCode = 1205;
                            this.status.ServiceInfo = "connectDevice fail!";
                            LogUtil.error("/********************connected ,enable fail************************/");
                        }
                    } else {
                        LogUtil.error("device or BuleCommonConstants.mDevice is null");
                        this.status.setServiceCode(1203);
                        this.status.setServiceInfo("device is null");
                    }
                }
                else {
                    LogUtil.error("connected ,don't enable");
                    // This is the enable-only retry: no scan and no wait loop. The result is 0 on
                    // success or 1202 on failure.
                    if (BuleCommonConstants.bleService.enableDevice() == 0) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BuleCommonConstants.conflag = true;
                        this.status.ServiceCode = 0;
                        this.status.ServiceInfo = "connectDevice success!";
                        LogUtil.error("/********************connected ,only enable success************************/");
                    } else {
                        BuleCommonConstants.conflag = false;
                        this.status.ServiceCode = 1202;
                        this.status.ServiceInfo = "connectDevice fail!";
                        LogUtil.error("/********************connected ,only enable fail************************/");
                    }
                }
            }
        }
        else {
            LogUtil.error("device is null");
            // A null device is rejected with 1201 before any shared field changes, so the device
            // stored by an earlier call stays in place.
            this.status.setServiceCode(1201);
            this.status.setServiceInfo("device is null");
        }
        return this.status;
    }

    //按设备ID和/或设备名称连接蓝牙
    //Connect to Bluetooth by device id and/or device name
    public ServiceStatus connectDeviceByIdAndName(String mac,String name){
        LogUtil.info("/**********Runing::Do connectDevice(String deviceId,String deviceName)  start!**************/");
        if(status==null)
            status = new ServiceStatus();

        // mac and name must be non-null, since equals is called on both; an empty string means
        // "not given". The strings are stored even when empty.
        BuleCommonConstants.targetId=mac;
        BuleCommonConstants.targetName=name;
        // The match flags follow which strings are non-empty. Name only gives matchByName true and
        // matchById false, mac only gives the reverse, and both give true and true.
        if(mac.equals("") && !name.equals("")){
            BuleCommonConstants.matchByName = true;
            BuleCommonConstants.matchById = false;
        }else if(!mac.equals("") && name.equals("")){
            BuleCommonConstants.matchByName = false;
            BuleCommonConstants.matchById = true;
        }else if(!mac.equals("") && !name.equals("")){
            BuleCommonConstants.matchByName = true;
            BuleCommonConstants.matchById = true;
        }else{
            //参数错误时仍继续执行下面的连接过程
            status.setServiceCode(1201);
            status.setServiceInfo("deviceId and deviceName  is null");
            LogUtil.error("Error:: paramater deviceId and deviceName  is null");
        }

        // Once conflag is true, the method returns code 0 at once, without comparing the new
        // target with anything.
        if(BuleCommonConstants.conflag ){
            LogUtil.info("/******************** Runing :: Do Connected**************/");
            status.setServiceCode(0);
            status.setServiceInfo("Is Connected");
            return status;
        }else{

            if(BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP){
                // initialize bluetooth
                if(BuleCommonConstants.bluetoothAdapter==null)
                    BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //Determine if the bluetooth is turned on
                //判断蓝牙是否打开
                if(!(BuleCommonConstants.bluetoothAdapter.isEnabled())){
                    LogUtil.error("isEnabled() is false");
                    BuleCommonConstants.bluetoothAdapter.enable();//Turn on bluetooth
                    try {
                        // Waits 5000 ms after enable(), longer than the 3000 ms used by
                        // connectDevice and scanAndConnect.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BuleCommonConstants.conflag = false;
                BuleCommonConstants.connectState =  BuleCommonConstants.LINK_DOWN;

                LogUtil.info("Runing::Do scanBleDevice() start!");

                BuleCommonConstants.scanFlag=false;
                if (BuleCommonConstants.bleService == null)
                    BuleCommonConstants.bleService = new BleService();
                //scanDevice Call
                //扫描设备
                BuleCommonConstants.bleService.scanBleDevice();
                long startTime = System.currentTimeMillis();

                do{
                    if(System.currentTimeMillis()-startTime >= BuleCommonConstants.scanTimeout){
                        try {
                            BuleCommonConstants.bluetoothAdapter.stopLeScan(BuleCommonConstants.bleService.scanCallback);//停止扫描低功耗的设备
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BuleCommonConstants.scanFlag = false;
                        // In this method, 1203 means scan timeout.
                        status.setServiceCode(1203);
                        status.setServiceInfo("scan timeout");
                        LogUtil.error("Error:: Do scan timeout");
                        return status;
                    }
                }//等待设备连接
                while(BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP);

                LogUtil.info("connected acme's device");

                if(BuleCommonConstants.bleService.enableDevice()==0){
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BuleCommonConstants.conflag = true;
                    status.ServiceCode = 0;
                    // On success, ServiceInfo takes BuleCommonConstants.connectInfo instead of a
                    // fixed string, so its text is whatever that shared field holds at this
                    // moment.
                    status.ServiceInfo = BuleCommonConstants.connectInfo;
                    LogUtil.info("/********************connected ,enable success************************/");
                    return status;
                }else{

                    BuleCommonConstants.conflag = false;
                    // Here 1204 is an enable failure after a full connect, and 1202 below is an
                    // enable-only failure.
                    status.ServiceCode = 1204;
                    status.ServiceInfo = "connectDevice fail!";
                    LogUtil.error("/********************connected , enable fail************************/");
                }
            }
            else{
                LogUtil.error("connected ,don't enable");
                if(BuleCommonConstants.bleService.enableDevice()==0){
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BuleCommonConstants.conflag = true;
                    status.ServiceCode = 0;
                    status.ServiceInfo = "connectDevice success!";
                    LogUtil.error("/********************connected ,only enable success************************/");
                }else{
                    BuleCommonConstants.conflag = false;
                    status.ServiceCode = 1202;
                    status.ServiceInfo = "connectDevice fail!";
                    LogUtil.error("/********************connected ,only enable fail************************/");
                }
            }
            return status;
        }
    }

    /*
     * 用自动扫描并匹配方式连接蓝牙
     */
    //Connect to Bluetooth in auto scan and match mode
    public ServiceStatus scanAndConnect(){
        LogUtil.info("/**********Runing::Do connectDevice() start!**************/");

        if(status==null)
            status = new ServiceStatus();

        // This method sets no target id, name or match flags. Those shared fields stay as earlier
        // calls left them when the scan starts.
        if(BuleCommonConstants.conflag ){
            LogUtil.info("/******************** Runing :: Do Connected**************/");
            status.setServiceCode(0);
            status.setServiceInfo("connected");
            return status;
        }else{
            if(BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP){
                // initialize bluetooth
                if(BuleCommonConstants.bluetoothAdapter==null)
                    BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //Determine if the bluetooth is turned on
                //判断蓝牙是否打开
                if(!(BuleCommonConstants.bluetoothAdapter.isEnabled())){
                    LogUtil.error("isEnabled()  == false");
                    BuleCommonConstants.bluetoothAdapter.enable();//Turn on bluetooth
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BuleCommonConstants.conflag = false;
                BuleCommonConstants.connectState =  BuleCommonConstants.LINK_DOWN;

                LogUtil.info("Runing::Do scanBleDevice() start!");

                BuleCommonConstants.scanFlag=false;
                if (BuleCommonConstants.bleService == null)
                    BuleCommonConstants.bleService = new BleService();
                //scanDevice Call
                BuleCommonConstants.bleService.scanBleDevice();
                long startTime= System.currentTimeMillis();
                do{
                    if(System.currentTimeMillis()-startTime >= BuleCommonConstants.scanTimeout){
                        try {
                            BuleCommonConstants.bluetoothAdapter.stopLeScan(BuleCommonConstants.bleService.scanCallback);//停止扫描低功耗的设备
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BuleCommonConstants.scanFlag = false;
                        // Codes in this method are 1202 for scan timeout, 1203 for enable failure
                        // after connecting, and 1201 for enable-only failure. None of them match
                        // the other connect methods.
                        status.setServiceCode(1202);
                        status.setServiceInfo("scan timeout");
                        LogUtil.error("Error:: Do scan timeout");
                        return status;
                    }
                }
                //等待设备连接
                while(BuleCommonConstants.connectState != BuleCommonConstants.LINK_UP);
                LogUtil.info("connected acme's device");

                if(BuleCommonConstants.bleService==null)
                    BuleCommonConstants.bleService = new BleService();
                if(BuleCommonConstants.bleService.enableDevice()==0){
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BuleCommonConstants.conflag = true;
                    status.ServiceCode = 0;
                    status.ServiceInfo = "connectDevice success!";
                    LogUtil.info("/********************connected ,enable success************************/");
                }else{

                    BuleCommonConstants.conflag = false;
                    status.ServiceCode = 1203;
                    status.ServiceInfo = "connectDevice fail!";
                    LogUtil.error("/********************connected , enable fail************************/");
                }
            }
            else{
                LogUtil.error("connected ,don't enable");
                if(BuleCommonConstants.bleService.enableDevice()==0){
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BuleCommonConstants.conflag = true;
                    status.ServiceCode = 0;
                    status.ServiceInfo = "connectDevice success!";
                    LogUtil.error("/********************connected ,only enable success************************/");
                }else{
                    BuleCommonConstants.conflag = false;
                    status.ServiceCode = 1201;
                    status.ServiceInfo = "connectDevice fail!";
                    LogUtil.error("/********************connected ,only enable fail************************/");
                }
            }
            return status;
        }
    }


    //3.断开蓝牙连接
    //Disconnect Bluetooth
    public ServiceStatus disconnectDevice(){
        LogUtil.info("/***************************Runing::Do disconnectDevice() begin!*******************/");
        if(null == status){
            status = new ServiceStatus();
        }
        // bleService and the adapter are created if missing, so disconnect and release can be
        // reached even before any connect call.
        if(BuleCommonConstants.bleService == null)
            BuleCommonConstants.bleService = new BleService();
        if(BuleCommonConstants.bluetoothAdapter==null)
            BuleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Exceptions from disconnect are printed and ignored, and only the polling below decides
        // the outcome.
        try{
            BuleCommonConstants.bleService.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Polls with no sleep for up to 2000 ms. It stops as soon as connectState is LINK_DOWN or
        // bluetoothGatt is null, so a call with no GATT object succeeds at once.
        long startTime= System.currentTimeMillis();
        while (true){
            if(System.currentTimeMillis()-startTime >= 2000L){
                status.setServiceCode(1301);
                status.setServiceInfo("disconnect timeout");
                LogUtil.error("Error::Do disconnectDevice() timeout!");

                if (BuleCommonConstants.bleService == null)
                    BuleCommonConstants.bleService = new BleService();
                // On timeout, release() runs on bleService before 1301 is returned. The success
                // path does not call release.
                BuleCommonConstants.bleService.release();
                return status;
            }
            //断开连接成功
            if(BuleCommonConstants.connectState == BuleCommonConstants.LINK_DOWN || BuleCommonConstants.bluetoothGatt == null) break;
        }

        // On success only scanFlag is cleared; this method does not change conflag or
        // connectState.
        BuleCommonConstants.scanFlag=false;
        LogUtil.error("Runing::Do disconnectDevice() success!");
        status.setServiceCode(0);
        status.setServiceInfo("disconnect success");
        LogUtil.info("/*****************Runing::Do disconnectDevice()  success**********************/");
        return status;
    }



    //4.获取ETC设备信息
    //Get ETC device information
    public ServiceStatus getDeviceInformation(String apdu1,String apduDirUse,DeviceInformation deviceInformation){
        LogUtil.info("/*******************************Runing::Do getDeviceInformation() begin!*****************************/");
        if(status == null){
            status = new ServiceStatus();
        }

        String SendData;
        // Type 0 puts "0100" between apduDirUse and apdu1, and type 1 puts "01". Every other type,
        // not just 2, wraps apdu1 with "04008002" before and "00" after. If apduDirUse starts with
        // "01", transCommand sends the whole string unchanged with no length prefix.
        if(CardType.getMode()==0){
            SendData = apduDirUse + "0100" + apdu1;
        }else if(CardType.getMode()==1){
            SendData = apduDirUse + "01" + apdu1;
        }else{
            SendData = apduDirUse + "04008002" + apdu1 + "00";
        }

        // Channel and type are both empty, so transCommand skips the status-word check. Success
        // then means only that a reply came in time and parseRxData accepted it.
        status  = transCommand(SendData, "","");//发送指令
        // Any transport failure becomes 2501. Code 2502 means a reply arrived but
        // parseApduResponse returned non-zero.
        if(status.ServiceCode!=0){
            status.ServiceCode = 2501;
            status.ServiceInfo = "transCommand() fail";
            LogUtil.error("Error::Do transCommand() fail："+status.ServiceCode);
            return status;
        }else {
            // parseApduResponse gets only the caller's DeviceInformation and returns 0 on success.
            // ServiceInfo then becomes "success!", so the reply hex is not handed back.
            int back = CardDataParser.parseApduResponse(deviceInformation);
            if(back == 0){
                status.ServiceCode = 0;status.ServiceInfo = "success!";
                LogUtil.info("/*******************************Runing::Do getDeviceInformation() end!****************************/");
            }else{
                status.ServiceCode = 2502;status.ServiceInfo = "decode_GetDeviceInfo() fail!";
                LogUtil.error("Error::Do decode_GetDeviceInfo() fail: "+back);
                return status;
            }
        }
        return status;
    }
    /**
     * Base exchange for most methods: it frames value, sends it, then busy-polls replyReady for up
     * to replyTimeoutMs. The result is 0 with the reply hex in ServiceInfo, or one of 9901 (not
     * ready), 9902 (send failed), 9903 (timeout), 9904 (parseRxData failed) or 9905 (status words
     * rejected). Callers in this class pass (command, typeStr, channelStr), so sendCommand gets
     * the type value second and the channel value third.
     */
    public ServiceStatus transCommand(String value, String channelStr, String typeStr){
        LogUtil.info("/************************Runing::Do transCommand() begin!*****************************/");

        // Cleared before sending, so a reply flag left over from an earlier exchange is not taken
        // as the answer to this one.
        BleProtocolBuffers.replyReady = false;
        if(null == this.status){
            this.status = new ServiceStatus();
        }

        // When LogUtil.isBluetoothReady() is false, nothing is sent and the 9901 status falls
        // through to the final return.
        if(!LogUtil.isBluetoothReady()){
            status.ServiceCode = 9901;status.ServiceInfo = "getCheck() fail";
            LogUtil.error("Error::Do ActionUtil.getCheck() return false!");
        }else{
            // The timeout clock starts before framing and sending, so replyTimeoutMs covers the
            // send as well as the wait.
            long sendT = System.currentTimeMillis();
            //不以"01"开头的指令前加上"01"和长度
            String str = (value.substring(0, 2).equals("01"))? value:
                    "01" + ByteUtil.byteToHex((byte) (value.length() / 2)) + value;

            // sendCommand returning anything but 0 is logged and reported as 9902 at once, with no
            // wait for a reply.
            int back = EtcBleProtocol.sendCommand(str, channelStr, typeStr);//发送指令
            if(back==0){
                // The loop has no sleep, so it keeps one thread spinning until the reply flag is
                // set or the time runs out.
                while(System.currentTimeMillis()-sendT < BleProtocolBuffers.replyTimeoutMs){
                    if(BleProtocolBuffers.replyReady){
                        // Reset before parsing, so the flag can signal the next reply and the
                        // reply-read loops elsewhere in this class start from false.
                        BleProtocolBuffers.replyReady = false;
                        back = EtcBleProtocol.parseRxData();//分析返回数据
                        if(back==0){
                            // The status-word check runs only when both strings are non-empty.
                            // initialize and getDeviceInformation pass empty strings, and so does
                            // any caller whose card mode is outside 0 to 2.
                            if(!channelStr.equals("") && !typeStr.equals("")){
                                // checkStatusWords reads the first dataLen bytes of
                                // frameConfig.content, which parseRxData has just filled. A
                                // non-zero result returns 9905.
                                back = CardDataParser.checkStatusWords(BleProtocolBuffers.frameConfig.content,BleProtocolBuffers.frameConfig.dataLen);
                                if(back != 0){
                                    status.ServiceCode = 9905;status.ServiceInfo = "decode_IS9000() fail!";
                                    LogUtil.error("Error::decode_IS9000() fail: " +back);
                                    return status;
                                }else{
                                    // ServiceInfo holds dataLen bytes of the reply as hex. Callers
                                    // such as selectDir, getRandom and the write methods replace
                                    // it with their own text.
                                    status.ServiceInfo = ByteUtil.bytesToHex(BleProtocolBuffers.frameConfig.content,BleProtocolBuffers.frameConfig.dataLen);
                                    status.ServiceCode = 0;
                                    LogUtil.info("/**********************************Runing::Do transCommand() end!*******************/");
                                    return status;

                                }
                            }else{
                                status.ServiceInfo = ByteUtil.bytesToHex(BleProtocolBuffers.frameConfig.content,BleProtocolBuffers.frameConfig.dataLen);
                                status.ServiceCode = 0;

                                LogUtil.info("/**********************************Runing::Do transCommand() end!*******************/");

                                return status;
                            }
                        }else{
                            status.ServiceCode = 9904;status.ServiceInfo = "analysis fail!";LogUtil.error("Error::analysis fail: " +back);
                            return status;
                        }
                    }
                }
                status.ServiceCode = 9903;status.ServiceInfo = "response timeout fail!";
                LogUtil.error("Error::response timeout fail!");
                return status;
            }else{
                status.ServiceCode = 9902;status.ServiceInfo = "send fail";
                LogUtil.error("Error::Do send data fail: " +back);
                return status;
            }
        }
        return status;
    }


    //5.读取卡片信息
    //Read card information
    public ServiceStatus getCardInfo(CardInformation cardinfo){
        LogUtil.info("/**********************Runing::Do getCardInfo(CardInformation cardinfo) begin!**************/");
        if(status == null){
            status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        // Card type picks the channel/type pair. A type outside 0..2 leaves both empty, so
        // transCommand skips the status-word check.
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            channelStr ="01";
            typeStr="C2";
        }

        // selectDir takes (dir, channel, cmdtype) and receives typeStr and channelStr in that
        // order. For mode 0, the select therefore reaches sendCommand with "82" and then "10".
        status  = selectDir("1001",typeStr,channelStr);//选择目录
        // Any select failure (1501 or 1502) becomes 1801; the earlier code is only logged.
        if(status.ServiceCode!=0){
            status.ServiceCode = 1801;status.ServiceInfo = "transCommand() fail";
            LogUtil.error("Error::Do selectDir() fail： "+status.ServiceCode);
            return status;
        }
        else{
            // The payload is two numbered entries, "01 05 …" and "02 05 …", each a length of five
            // followed by five bytes. It starts with "01", so transCommand sends it as is.
            status  = transCommand("010500B095002B0205805C000204",typeStr,channelStr);//发送指令
            // Transport or status-word failures of the combined read become 1802.
            if(status.ServiceCode!=0){
                LogUtil.error("Error::Do transCommand() fail： "+status.ServiceCode);
                status.ServiceCode = 1802;status.ServiceInfo = "transCommand() fail";
                return status;
            }
            else{
                // parseCardInformation fills cardinfo; a non-zero return is logged and mapped to
                // 1803.
                int back = CardDataParser.parseCardInformation(cardinfo);//分析获取到的返回，得到卡信息
                if(back == 0){
                    status.setServiceCode(0);
                    status.setServiceInfo("success");
                    LogUtil.info("/*************************Runing::Do getCardInfo(CardInformation cardinfo)end!*********************/");
                    return status;
                }else{
                    status.ServiceCode = 1803;status.ServiceInfo = "getCardInformation() fail";
                    LogUtil.error("Error::Do WJDataAnalysis.decode_GetCardInformation() error: "+back);
                    return status;
                }
            }
        }
    }

    //读取持卡人信息
    //Read card owner record
    public ServiceStatus readCardOwnerRecord(CardOwner cardOwner){
        LogUtil.info("/**********************Runing::Do readCardOwnerRecord(CardOwner cardOwner) begin!**************/");
        if(null == this.status){
            this.status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            channelStr ="01";
            typeStr="C2";
        }

        // Selects 3F00, not the 1001 that getCardInfo and the record reads use.
        this.status  = selectDir("3F00",typeStr,channelStr);//选择目录
        if(this.status.ServiceCode!=0){
            this.status.setServiceCode(11001);
            this.status.setServiceInfo("selectDir fail");
            LogUtil.error("Error::Do selectDir 3F00 fail："+this.status.ServiceCode);
        }else{
            // The command is the 01 05 prefix plus the five bytes 00 B0 96 00 37. It already
            // starts with 01, so transCommand adds nothing.
            this.status  = transCommand("010500B0960037",typeStr,channelStr);//发送指令
            if(this.status.ServiceCode!=0){
                LogUtil.error("Error::Do transCommand() fail："+this.status.ServiceCode);
                // Only the code changes to 1901. ServiceInfo keeps transCommand's own message,
                // such as "response timeout fail!".
                this.status.ServiceCode = 1901;
                //ServiceInfo保留transCommand的错误信息
                this.status.ServiceInfo = this.status.ServiceInfo;
            }else{
                int back = CardDataParser.parseCardOwner(cardOwner);
                if(back == 0){
                    this.status.setServiceCode(0);
                    this.status.setServiceInfo("success");
                    LogUtil.info("/*************************Runing::Do readCardOwnerRecord(CardOwner cardOwner) end!*********************/");
                }else{
                    // A parse failure gives 1902 with the text "transCommand() fail", so only the
                    // code tells it apart from a transport failure.
                    this.status.ServiceCode = 1902;
                    this.status.ServiceInfo = "transCommand() fail";
                    LogUtil.error("Error::Do WJGetDataInit.decode_ReadCardOwnerRecord() error:"+back);
                }
            }
        }
        return this.status;
    }

    //读取ESAM系统信息
    //Read ESAM system information
    public ServiceStatus getSysInfo(ESAMSysInfo esamSysInfo){
        LogUtil.info("/***************************Runing::Do getSysInfo(ESAMSysInfo esamSysInfo) begin!*****************************/");
        if(status == null){
            status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        // ESAM-side pair: mode 0 uses "20", mode 1 "AC" and mode 2 "02" as channel, where the card
        // reads use "10", "A3" and "01". Mode 1's type is also "AC" here instead of "A3".
        if(CardType.getMode()==0){
            channelStr ="20";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="AC";
        }else if(CardType.getMode()==2){
            channelStr ="02";
            typeStr="C2";
        }

        // Selects 3F00 on this side, then sends the five-byte command 00 B0 81 00 1B.
        status  = selectDir("3F00",typeStr,channelStr);//选择目录
        if(status.ServiceCode!=0){
            // Codes are 1701 for select failure, 1702 for transport failure and 1703 for a
            // non-zero parseEsamSysInfo. All three paths end at the single return.
            status.ServiceCode = 1701;
            status.ServiceInfo = "transCommand() fail";
            LogUtil.error("Error::Do selectDir() fail： "+status.ServiceCode);
        }else{
            status  = transCommand("010500B081001B",typeStr,channelStr);//发送指令
            if(status.ServiceCode!=0){
                LogUtil.error("Error::Do transCommand() fail： "+status.ServiceCode);
                status.ServiceCode = 1702;
                status.ServiceInfo = "transCommand() fail";
            }else{
                int back = CardDataParser.parseEsamSysInfo(esamSysInfo);
                if(back != 0){
                    LogUtil.error("Error::Do getSysInfo() error： "+back);
                    status.ServiceCode = 1703;
                    status.ServiceInfo = "getSysInfo() error";
                }else{
                    status.ServiceCode = 0;
                    status.ServiceInfo = "success";
                    LogUtil.info("/******************************Runing::Do getSysInfo(ESAMSysInfo esamSysInfo) end!*****************************/");
                }
            }
        }
        return status;
    }

    //读取卡片消费记录(0019文件)
    //Read card consume records
    public ServiceStatus readCardConsumeRecord(int maxNumber, List list){
        LogUtil.info("/**********************Runing::Do readCardConsumeRecord(int maxNumber,List<CardConsumeRecord> cardConsumeRecordList) begin!**************/");
        if(status == null){
            status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            channelStr ="01";
            typeStr="C2";
        }

        status  = selectDir("1001",typeStr,channelStr);//选择目录
        if(status.ServiceCode!=0){
            status.setServiceCode(2101);
            status.setServiceInfo("selectDir fail");
            LogUtil.error("Error::Do selectDir fail!");
            return status;
        }
        LogUtil.info("Running :: Do read0019 start!");
        // The list is cleared only after a successful select. A 2101 failure therefore leaves the
        // caller's earlier contents untouched.
        list.clear();
        // Out-of-range counts fall back to 10 instead of failing. For example, -3 and 25 both read
        // up to ten records, while 0 reads none and still returns success.
        if(maxNumber > 10 || maxNumber < 0){
            maxNumber = 10;
        }
        // Records are numbered from 1. Each pass sends 01 05 00 B2, the index, then CC 00,
        // straight through EtcBleProtocol.sendCommand. It gets no isBluetoothReady test and no
        // status-word check.
        for(int index = 1; index <= maxNumber; index++){
            // Each record gets its own replyTimeoutMs window, so ten records can take up to ten
            // windows in total.
            long startTime = System.currentTimeMillis();
            LogUtil.info("reading article：" + HexUtil.intToHex(index));
            // replyReady is not cleared before this send. It is false here because selectDir's
            // transCommand, and each earlier pass, cleared it after taking a reply.
            int back = EtcBleProtocol.sendCommand("010500B2" + HexUtil.intToHex(index) + "CC00", typeStr, channelStr);
            if(back != 0){
                status.ServiceCode = 2004;
                status.ServiceInfo = "send fail";
                LogUtil.error("Error::Do send data fail: " + back);
                return status;
            }
            // Busy-polls with no sleep. A timeout ends the whole read with 2005, and records
            // already appended stay in the list.
            do{
                if(System.currentTimeMillis()-startTime >= BleProtocolBuffers.replyTimeoutMs){
                    status.ServiceCode = 2005;
                    status.ServiceInfo = "response timeout fail!";
                    LogUtil.error("Error::response timeout fail!");
                    return status;
                }
            }while(!BleProtocolBuffers.replyReady);
            BleProtocolBuffers.replyReady = false;
            back = EtcBleProtocol.parseRxData();//分析返回数据
            if(back != 0){
                status.ServiceCode = 2006;
                status.ServiceInfo = "analysis fail!";
                LogUtil.error("Error::analysis fail: " + back);
                return status;
            }
            // parseConsumeRecord appends to list. A non-zero result stops reading further records,
            // and the method still reports 0 with what it collected.
            int result = CardDataParser.parseConsumeRecord(list);
            if(result != 0){
                //解析返回非0时结束读取
                LogUtil.info(result + "  0019文件= " + list.toString());
                break;
            }
        }
        status.setServiceCode(0);
        status.setServiceInfo("success");
        LogUtil.info("/*************************Runing :: Do readCardConsumeRecord(int maxNumber,List<CardConsumeRecord> cardConsumeRecordList) end!*********************/");
        return status;
    }

    //读取卡片交易记录
    //Read card transaction records
    public ServiceStatus readCardTransactionRecord(String pinCode, int maxNumber, List list){
        LogUtil.info("/**********Runing::Do readCardTransactionRecord() begin!*********/");
        if(status == null){
            status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            typeStr="C2";
            channelStr ="01";
        }

        status  = selectDir("1001",typeStr,channelStr);//选择目录
        if(status.ServiceCode!=0){
            status.ServiceCode = 2001;
            status.ServiceInfo = "seletor fail";
            LogUtil.error("Error::Do seletor fail:"+status.ServiceCode);
            return status;
        }
        LogUtil.info("Running :: Do pin start!");
        // pinCode must have an even number of characters. The check comes after the select, so a
        // bad PIN still costs one select exchange.
        if(pinCode.length()%2!=0){
            status.setServiceCode(2002);
            status.setServiceInfo("pinCode.length() is error!");
            LogUtil.error("Error::Do pinCode.length() is error!");
            return status;
        }
        // Verify-PIN framing, for example with pinCode "123456", which is 3 bytes. The length is
        // 3+5 = 8, covering 00 20 00 00, the Lc byte and the three PIN bytes, giving "01" +
        // intToHex(8) + "00200000" + intToHex(3) + "123456".
        status  = transCommand("01" + HexUtil.intToHex(pinCode.length() / 2 + 5) + "00200000" + HexUtil.intToHex(pinCode.length() / 2) + pinCode, typeStr, channelStr);//验证Pin码
        // Any PIN failure, including a 9905 status-word rejection, becomes 2003.
        if(status.ServiceCode!=0){
            status.ServiceCode = 2003;
            status.ServiceInfo = "transCommand fail";
            LogUtil.error("Error::Do transCommand() fail: "+status.ServiceCode);
            return status;
        }
        LogUtil.info("Running :: Do read0018 start!");
        list.clear();
        // One command asks for all records at once. Counts above 50 are cut to 50, so 80 is sent
        // as 50.
        String apdu = "010500B2" + HexUtil.intToHex(maxNumber > 50 ? 50 : maxNumber) + "C400";
        long startTime = System.currentTimeMillis();
        // Sent directly through sendCommand, like the consume-record loop. It relies on
        // transCommand having cleared replyReady after the PIN reply.
        int back = EtcBleProtocol.sendCommand(apdu, typeStr, channelStr);
        if(back != 0){
            status.ServiceCode = 2004;
            status.ServiceInfo = "send fail";
            LogUtil.error("Error::Do send data fail: " + back);
            return status;
        }
        do{
            // This wait uses a fixed 15000 ms, not replyTimeoutMs.
            if(System.currentTimeMillis()-startTime >= 15000L){
                status.ServiceCode = 2005;
                status.ServiceInfo = "response timeout fail!";
                LogUtil.error("Error::response timeout fail!");
                return status;
            }
        }while(!BleProtocolBuffers.replyReady);
        BleProtocolBuffers.replyReady = false;
        back = EtcBleProtocol.parseRxData();//分析返回数据
        if(back == 0){
            // Success here depends only on parseRxData. The list holds whatever
            // parseTransactionRecord appended, whatever that call returns.
            CardDataParser.parseTransactionRecord(list);
            status.setServiceCode(0);
            status.setServiceInfo("success");
            LogUtil.info("交易记录=" + list.toString());
            LogUtil.info("/************************Runing::Do readCardTransactionRecord() end!************************/");
            return status;
        }
        status.ServiceCode = 2006;
        status.ServiceInfo = "analysis fail!";
        LogUtil.error("Error::analysis fail: " + back);
        return status;
    }

    //逐条读取卡片交易记录
    //Read card transaction records one by one
    public ServiceStatus readCardTransactionRecordFor(String pinCode, int maxNumber, List list){
        LogUtil.info("/**********Runing::Do readCardTransactionRecordFor() begin!*********/");
        if(status == null){
            status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            typeStr="C2";
            channelStr ="01";
        }

        status  = selectDir("1001",typeStr,channelStr);//选择目录
        if(status.ServiceCode!=0){
            status.ServiceCode = 2001;
            status.ServiceInfo = "seletor fail";
            LogUtil.error("Error::Do seletor fail:"+status.ServiceCode);
            return status;
        }
        LogUtil.info("Running :: Do pin start!");
        if(pinCode.length()%2!=0){
            status.setServiceCode(2002);
            status.setServiceInfo("pinCode.length() is error!");
            LogUtil.error("Error::Do pinCode.length() is error!");
            return status;
        }
        status  = transCommand("01" + HexUtil.intToHex(pinCode.length() / 2 + 5) + "00200000" + HexUtil.intToHex(pinCode.length() / 2) + pinCode, typeStr, channelStr);//验证Pin码
        if(status.ServiceCode!=0){
            status.ServiceCode = 2003;
            status.ServiceInfo = "transCommand fail";
            LogUtil.error("Error::Do transCommand() fail: "+status.ServiceCode);
            return status;
        }
        LogUtil.info("Running :: Do read0018 start!");
        list.clear();
        // Counts above 50 are cut to 50. Zero or negative counts run no reads and return success
        // with an empty list.
        if(maxNumber > 50){
            maxNumber = 50;
        }
        for(int index = 1; index <= maxNumber; index++){
            long startTime = System.currentTimeMillis();
            // Per-record read: 01 05 00 B2, the index, then C4 17. There is one exchange per index
            // counting up from 1, each with its own replyTimeoutMs window.
            int back = EtcBleProtocol.sendCommand("010500B2" + HexUtil.intToHex(index) + "C417", typeStr, channelStr);
            if(back != 0){
                status.ServiceCode = 2004;
                status.ServiceInfo = "send fail";
                LogUtil.error("Error::Do send data fail: " + back);
                return status;
            }
            do{
                if(System.currentTimeMillis()-startTime >= BleProtocolBuffers.replyTimeoutMs){
                    status.ServiceCode = 2005;
                    status.ServiceInfo = "response timeout fail!";
                    LogUtil.error("Error::response timeout fail!");
                    return status;
                }
            }while(!BleProtocolBuffers.replyReady);
            BleProtocolBuffers.replyReady = false;
            back = EtcBleProtocol.parseRxData();//分析返回数据
            if(back != 0){
                status.ServiceCode = 2006;
                status.ServiceInfo = "analysis fail!";
                LogUtil.error("Error::analysis fail: " + back);
                return status;
            }
            //解析返回非0时结束读取
            if(CardDataParser.parseTransactionRecord(list) != 0){
                // Records already appended stay in list, and the method still returns 0.
                break;
            }
        }
        status.setServiceCode(0);
        status.setServiceInfo("success");
        LogUtil.info("交易记录=" + list.toString());
        LogUtil.info("/************************Runing::Do readCardTransactionRecordFor() end!************************/");
        return status;
    }

    //圈存初始化，获取MAC1
    //Load credit initialization, get MAC1
    public ServiceStatus loadCreditGetMac1(String cardId, int credit, String terminalNo, String pinCode, String procType, String keyIndex, LoadInitCreditBean creditBean){
        LogUtil.info("/**********Runing::Do loadCreditGetMac1(String cardId, int credit,String terminalNo, String pinCode, String procType,String keyIndex, LoadInitCreditBean creditBean) begin!*************/");
        if(null == this.status){
            this.status = new ServiceStatus();
        }
        String channelStr="";
        String typeStr="";
        if(CardType.getMode()==0){
            channelStr ="10";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="A3";
        }else if(CardType.getMode()==2){
            typeStr="C2";
            channelStr ="01";
        }

        this.status  = selectDir("1001",typeStr,channelStr);//选择目录
        if(this.status.ServiceCode!=0){
            this.status.setServiceCode(2301);
            this.status.setServiceInfo("selectDir fail");
            LogUtil.error("Error::Do selectDir fail："+this.status.ServiceCode);
        }else if(pinCode.length()%2!=0 || terminalNo.length()%2!=0){
            this.status.setServiceCode(2302);
            this.status.setServiceInfo("pinCode.length() is error!");
            LogUtil.error("Error::Do pinCode.length() is error!");
        }else{
            LogUtil.info("Running::Do pin start!");
            // Same verify-PIN framing as in the transaction reads; a failure here is reported as
            // 2303.
            this.status  = transCommand("01" + HexUtil.intToHex(pinCode.length() / 2 + 5) + "00200000" + HexUtil.intToHex(pinCode.length() / 2) + pinCode, typeStr, channelStr);//验证Pin码
            if(this.status.ServiceCode==0){
                LogUtil.info("Running::Do loadCredit start!");
                // procType and keyIndex must be exactly two characters and credit non-negative,
                // otherwise the result is 2304 and nothing more is sent. A null procType or
                // keyIndex is caught here too.
                if(procType != null && !procType.equals("") && procType.length() == 2 && keyIndex != null && !keyIndex.equals("") && keyIndex.length() == 2
                        && credit >= 0){
                    //金额按4字节大端编码
                    byte[] creditBytes = new byte[]{(byte) (credit >> 24), (byte) (credit >> 16), (byte) (credit >> 8), (byte) credit};
                    // Credit 1000 becomes the bytes 00 00 03 E8. The length byte 10 (16) covers 80
                    // 50 00, procType, 0B, keyIndex, four credit bytes and six terminal bytes.
                    // With 0B announcing 11 data bytes, terminalNo fits the frame at 12 hex
                    // characters.
                    this.status  = transCommand("0110805000" + procType + "0B" + keyIndex + HexUtil.bytesToHex(creditBytes) + terminalNo, typeStr, channelStr);
                    if(this.status.ServiceCode!=0){
                        LogUtil.error("Error::Do transCommand() fail: "+this.status.ServiceCode);
                        // The code becomes 2305, and ServiceInfo keeps transCommand's own failure
                        // text.
                        this.status.ServiceCode = 2305;
                        //ServiceInfo保留transCommand的错误信息
                        this.status.ServiceInfo = this.status.ServiceInfo;
                    }else{
                        // parseLoadCreditGetMac1 takes no arguments. Its results are read
                        // afterwards from BleProtocolBuffers.loadCreditInitResult.
                        int back = CardDataParser.parseLoadCreditGetMac1();
                        if(back != 0){
                            this.status.ServiceCode = 2306;
                            this.status.ServiceInfo = "decode_LoadCreditGetMac1  fail";
                            LogUtil.error("Error::Do WJInit.Decode_PROG_LoadCreditGetMac1() error: "+back);
                        }else{
                            // Balance becomes decimal text through bytesToLong; the other fields
                            // stay hex.
                            creditBean.setBalance(String.valueOf(ByteUtil.bytesToLong(BleProtocolBuffers.loadCreditInitResult.balance)));
                            creditBean.setOnlineSerial(HexUtil.bytesToHex(BleProtocolBuffers.loadCreditInitResult.onlineSerial));
                            creditBean.setRandom(HexUtil.bytesToHex(BleProtocolBuffers.loadCreditInitResult.random));
                            creditBean.setMac1(HexUtil.bytesToHex(BleProtocolBuffers.loadCreditInitResult.mac1));
                            // credit and terminalNo come from the arguments, not from the reply.
                            // The bean thus pairs the card's balance, serial, random and MAC1 with
                            // the values sent.
                            creditBean.setCredit(credit);
                            creditBean.setTerminalNo(terminalNo);
                            this.status.ServiceCode = 0;
                            this.status.ServiceInfo = "success";
                            LogUtil.info("/*********Runing::Do (String cardId, int credit,String terminalNo, String pinCode, String procType,String keyIndex, LoadInitCreditBean creditBean)  end!*********/");
                        }
                    }
                }else{
                    this.status.ServiceCode = 2304;
                    this.status.ServiceInfo = "pramater len error!";
                    LogUtil.error("Error::Do procType.length() or keyIndex.length() is error!");
                }
            }else{
                // 2303 means PIN verification failed, whichever code transCommand reported.
                this.status.ServiceCode = 2303;
                this.status.ServiceInfo = "transCommand() fail";
                LogUtil.error("Error::Do transCommand() fail:"+this.status.ServiceCode);
            }
        }
        return this.status;
    }

    //圈存写卡
    //Load credit and write card
    public ServiceStatus loadCreditWriteCard(String timeAndMAC){
        LogUtil.info("/*********Runing::Do loadCreditWriteCard(String timeAndMAC) begin!*********/");
        if(status == null){
            status = new ServiceStatus();
        }
        // timeAndMAC must be exactly 22 hex characters, the 11 bytes that the 0B in the command
        // announces. With 80 52 00 00 0B, that makes the 16 bytes the 10 length byte states.
        if(timeAndMAC != null && !timeAndMAC.equals("") && timeAndMAC.length() == 22){
            String channelStr="";
            String typeStr="";
            if(CardType.getMode()==0){
                channelStr ="10";
                typeStr="82";
            }else if(CardType.getMode()==1){
                channelStr ="00";
                typeStr="A3";
            }else if(CardType.getMode()==2){
                channelStr ="01";
                typeStr="C2";
            }

            // No select or PIN step precedes this command, so it runs against whatever state
            // earlier exchanges left on the card side.
            status  = transCommand("0110805200000B" + timeAndMAC, typeStr, channelStr);
            if(status.ServiceCode!=0){
                LogUtil.error("Error::Do transCommand() fail: "+status.ServiceCode);
                status.ServiceCode = 2402;
                status.ServiceInfo = "transCommand() fail";
            }else{
                // parseLoadCreditWriteCard returns 0 on success and non-zero on failure, which
                // maps to 2403.
                int back = CardDataParser.parseLoadCreditWriteCard();
                if(back != 0){
                    status.ServiceCode = 2403;
                    status.ServiceInfo = "decode_LoadCreditWriteCard fail";
                    LogUtil.error("Error::Do LoadCreditWriteCard() error: "+back);
                }else{
                    status.setServiceCode(0);
                    // On success, ServiceInfo carries loadCreditResult.data as hex instead of a
                    // fixed message.
                    status.setServiceInfo(HexUtil.bytesToHex(BleProtocolBuffers.loadCreditResult.data));
                    LogUtil.info("/***********Runing::Do loadCreditWriteCard(String timeAndMAC) end!**************/");
                }
            }
        }else{
            // 2401 covers null, empty and wrong-length input alike.
            status.ServiceCode = 2401;
            status.ServiceInfo = "The parameter mac2.length is error!";
            LogUtil.error("Error::The parameter mac2.length is error!");
        }
        return status;
    }

    /**
     * 6.选择目录
     * Select directory
     *
     * @param dir 目录号（4位）
     * @param channel 通道
     * @param cmdtype 指令类型
     * @return ServiceStatus
     */
    public ServiceStatus selectDir(String dir, String channel, String cmdtype){
        LogUtil.info("/******************Runing::Do selectDir(String dir, String channel,String cmdtype) start!********************/");
        if(null == this.status){
            this.status = new ServiceStatus();
        }
        // A null dir or any length other than 4 characters (two bytes) is rejected with 1501
        // before anything is sent.
        if(dir==null || dir.length()!=4){//目录号长度必须为4
            LogUtil.error("Error::Do parameter is error !");
            this.status.ServiceCode = 1501;
            this.status.ServiceInfo = " dir parameter is error";
            return this.status;
        }else{
            //选择目录
            this.status  = transCommand("010700A4000002" + dir, channel, cmdtype);
            // The select frame is 01 07, then 00 A4 00 00 02 and the two dir bytes; for example,
            // 3F00 gives 010700A40000023F00. On success the reply hex is replaced by a fixed
            // message.
            if(this.status.ServiceCode==0){
                this.status.ServiceCode = 0;
                this.status.ServiceInfo = "selectDir() success !";
                LogUtil.info("/*******************Runing::Do selectDir(String dir, String channel,String cmdtype) end!******************/");
            }else{//选择目录失败
                // Transport failures become 1502, and callers remap that again, for example to
                // 1801, 1701 or 2101.
                LogUtil.error("Error::Do transCommand() fail： "+ this.status.ServiceCode);
                this.status.ServiceCode = 1502;
                this.status.ServiceInfo = "transCommand() fail";
            }
        }
        return status;
    }

    //7.获取随机数
    //Get random number
    public ServiceStatus getRandom(String channel, String cmdtype){
        LogUtil.info("/******************Runing::Do getRandom(String channel,String cmdType) start!********************/");
        if(null == this.status){
            this.status = new ServiceStatus();
        }
        // The command is 01 05 plus the five bytes 00 84 00 00 04.
        this.status  = transCommand("01050084000004",channel,cmdtype);//读取随机数指令
        if(this.status.ServiceCode!=0){
            LogUtil.error("Error::Do transCommand() fail： "+ this.status.ServiceCode);
            this.status.ServiceCode = 1601;
            this.status.ServiceInfo = "transCommand() fail";
            return status;
        }else{
            // parseKeyInfo takes no arguments. On 0, the first four bytes of keyFrame.keyData
            // become ServiceInfo as eight hex characters.
            int back = CardDataParser.parseKeyInfo();//解析获取到的随机数
            if(back == 0){
                String rand = ByteUtil.bytesToHex(BleProtocolBuffers.keyFrame.keyData,4);
                this.status.ServiceCode = 0;
                this.status.ServiceInfo = rand;
                LogUtil.info("/*******************Runing::Do getRandom(String channel,String cmdType) end!******************/");
            }else{
                LogUtil.error("Error::Do getRandom() fail： "+back);
                this.status.ServiceCode = 1602;
                this.status.ServiceInfo = "getRandom() fail";
                return status;
            }
        }
        return status;
    }

    //10.写OBU信息
    //Write OBU information
    public ServiceStatus writeObuInfo(String obuInfo){
        LogUtil.info("/******************Runing::Do writeOBUInfo() start!********************/");
        if(null == status){
            status = new ServiceStatus();
        }
        String typeStr="";
        String channelStr ="";
        // Null, empty or odd-length input is rejected with 2701 before any mode lookup.
        if(obuInfo==null || obuInfo.equals("") || (obuInfo.length()%2!=0)){//The obuInfo length is wrong
            status.ServiceCode = 2701;
            status.ServiceInfo = "The parameter mac.length is error!";
            LogUtil.error("Error::The parameter mac.length is error!");
            return status;
        }else{
            if(CardType.getMode()==0){
                channelStr ="20";
                typeStr="82";
            }else if(CardType.getMode()==1){
                channelStr ="00";
                typeStr="AC";
            }else if(CardType.getMode()==2){
                channelStr ="02";
                typeStr="C2";
            }
            // The length byte is obuInfo.length()/2 cast to byte, so 300 bytes would be announced
            // as 2C. The string now starts with 01, so transCommand sends it without adding
            // another prefix.
            status  = transCommand("01" + ByteUtil.byteToHex((byte) (obuInfo.length()/2)) + obuInfo,typeStr,channelStr);
            // Success replaces the reply hex with "success"; failures of any kind become 2702.
            if(status.ServiceCode==0){
                status.ServiceCode  = 0;
                status.ServiceInfo = "success";
                LogUtil.info("/*******************Runing::Do writeOBUInfo() end!******************/");
                return status;
            }else{
                status.ServiceCode = 2702;
                status.ServiceInfo = "transCommand() fail";
                LogUtil.error("Error::Do transCommand() fail： "+status.ServiceCode);
                return status;
            }
        }
    }

    //11.写IC卡信息
    //Write IC card information
    public ServiceStatus writeICInfo(String icInfo){
        LogUtil.info("/******************Runing::Do writeICInfo() start!********************/");
        if(null == status){
            status = new ServiceStatus();
        }
        String channelStr ="";
        String typeStr="";
        if(icInfo==null || icInfo.equals("") ||(icInfo.length()%2!=0)){//icInfo.length() is wrong
            status.ServiceCode = 2801;
            status.ServiceInfo = "The parameter mac.length is error!";
            LogUtil.error("Error::The parameter mac.length is error!");
            return status;
        }else{
            // Uses the card-side pair (10, A3, 01), not the ESAM-side pair used by writeObuInfo.
            if(CardType.getMode()==0){
                channelStr ="10";
                typeStr="82";
            }else if(CardType.getMode()==1){
                channelStr ="00";
                typeStr="A3";
            }else if(CardType.getMode()==2){
                channelStr ="01";
                typeStr="C2";
            }

            //数据前加上长度
            //Prefix the data with its length
            status  = transCommand("01" + ByteUtil.byteToHex((byte) (icInfo.length()/2)) + icInfo,typeStr,channelStr);

            // Any transport or status-word failure becomes 2802.
            if(status.ServiceCode!=0){
                LogUtil.error("Error::Do transCommand() fail： "+status.ServiceCode);
                status.ServiceCode = 2802;
                status.ServiceInfo = "transCommand() fail";
                return status;
            }else{
                status.ServiceCode  = 0;
                status.ServiceInfo = "success";
                LogUtil.info("/*******************Runing::Do writeICInfo() end!******************/");
                return status;
            }
        }
    }

    //写OBU发行特殊标识
    //Write OBU issue special
    public ServiceStatus writeObuIssueSpecial(){
        LogUtil.info("/******************Runing::Do writeObuIssueSpecial() start!********************/");
        if(null == status){
            status = new ServiceStatus();
        }

        String channelStr ="";
        String typeStr="";
        // Uses the ESAM-side pair, as getSysInfo and writeObuInfo do.
        if(CardType.getMode()==0){
            channelStr ="20";
            typeStr="82";
        }else if(CardType.getMode()==1){
            channelStr ="00";
            typeStr="AC";
        }else if(CardType.getMode()==2){
            channelStr ="02";
            typeStr="C2";
        }

        // The fixed command is 01 05 plus the five bytes 00 59 00 00 01, and no directory select
        // precedes it.
        status  = transCommand("01050059000001", typeStr, channelStr);
        if(status.ServiceCode!=0){
            LogUtil.error("Error::Do transCommand() fail： "+status.ServiceCode);
            // Any failure from transCommand becomes 2601.
            status.ServiceCode = 2601;
            status.ServiceInfo = "transCommand() fail";
            return status;
        }else{
            status.ServiceCode  = 0;
            status.ServiceInfo = "success";
            LogUtil.info("/*******************Runing::Do writeObuIssueSpecial() end!******************/");
            return status;
        }
    }

}
