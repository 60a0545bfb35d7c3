/*
 * Drives an OBU and its card over Bluetooth LE through ObuBleManager, blocking the calling thread
 * for each operation and reporting a ServiceStatus (1000/1001, or 0/-1 in TLVcomd and
 * deviceCommand). Each command fills the shared statics strCmd, strType, strApdu or
 * ObuBleManager.apduText, and isConnectFlow. It then calls runCmdFlow or runApduFlow, clears
 * connectStatus and polls it until it turns 1, when RecData holds the answer. Card answers are
 * mostly unwrapped with TlvParser and accepted only when they end in 9000. Calls go initializeObu,
 * connectDevice, one operation at a time, then disconnectDevice; hasOpera and apduEnabled guard
 * the operations, and failures are thrown with a message and caught into the failure status.
 */
package com.example.obulibrary.com.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.obulibrary.com.obu.ble.ObuBleManager;
import com.aldaria.etcble.bean.CardConsumeRecord2;
import com.example.obulibrary.com.obu.bean.CardInformation;
import com.example.obulibrary.com.obu.bean.CardOwner;
import com.aldaria.etcble.bean.CardTransactionRecord2;
import com.example.obulibrary.com.obu.bean.CreditGetMacInfo;
import com.example.obulibrary.com.obu.bean.DeviceInfo;
import com.example.obulibrary.com.obu.codec.TlvParser;
import com.example.obulibrary.com.obu.log.CZLocalLogPrinter;
import com.example.obulibrary.com.obu.log.LocalLogPrinter;
import com.example.obulibrary.com.obu.util.BluetoothHelper;
import com.example.obulibrary.com.obu.util.EncodingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance reached through getinstance. Its hasOpera flag and the static request and
 * answer fields below are used by every operation. Each operation assigns strType, RecData,
 * connectStatus and startTime itself, so two operations running at once would overwrite each
 * other's request, answer and wait clock.
 */
public class OBUManager {
    private static final String TAG = " OBUManager ";
    private static OBUManager instance;
    /**
     * Pause between polls in the wait loops. With TIME_OUT at 5000 ms, a wait that never gets an
     * answer makes about 5000 / 5 = 1000 polls before it gives up. The checkCard loop does not
     * sleep.
     */
    private static final int SLEEP_MILLIS = 5;//交互时的系统休眠时间
    /**
     * connectDevice sets this to 0, most commands set it to 2 before sending, and TransCommand
     * sets it to 5. It is public and static, so classes outside this one can see its value.
     */
    public static int isConnectFlow= 0;//连接步骤标记
    /**
     * connectDevice sets this to 0 and waits while it stays 0. It sets 3 itself after 15 s, and
     * the report then uses the timeout branch. Any value written from outside ends the wait; only
     * 1 counts as a successful connection.
     */
    public static int nBleConnectResult= 0;//连接状态
    /**
     * Holds the address last given to connectDevice after EncodingUtil.getDeviceMac. It is stored
     * before the apduEnabled check, so it changes even when no new connection is made.
     */
    public static String deviceMAC = "";
    /**
     * Every assignment in this class sets 7531 just before a send.
     */
    public static String strCmd = "";
    /**
     * Payload for runCmdFlow requests. It is empty for the reset, check and info requests, holds
     * the framed command in cardCommand and esamCommand, and holds the caller's whole string in
     * TransCommand and upgrade.
     */
    public static String strApdu = "";
    /**
     * Request type sent with each command. cardCommand and esamCommand frame their input the same
     * way and differ only here (A300 versus AC00). deviceCommand appends its argument to A501, and
     * TransCommand leaves this empty.
     */
    public static String strType = "";
    /**
     * Answer of the current command, read once connectStatus turns 1. Most steps overwrite it with
     * the unwrapped form (first TlvParser element minus four hex characters), so after a step it
     * no longer holds the raw answer.
     */
    public static String RecData = "";//接受返回的数据
    /**
     * Volatile so each poll rereads the value that ends the wait. 0 means waiting and 1 means an
     * answer is in RecData. Loops here write 2 or 3 on timeout. Waits that time out with 2 report
     * an outside 3 as a separate failure, while waits that time out with 3 cannot tell the two
     * apart.
     */
    public static volatile int  connectStatus= 0;//处理状态
    /**
     * connectDevice sets this to 1 before starting a new connection and to 4 once the connection
     * is reported successful.
     */
    public static int isConnectFirst;
    public static boolean readFlag = false;//正在读数据
    /**
     * Wait limit in milliseconds for every command wait except checkCard (60 s) and the connection
     * wait in connectDevice (15 s).
     */
    private int TIME_OUT = 5000;
    /**
     * Start time of the current wait. It is shared by all methods and reset before each wait, so a
     * timeout is measured from the latest send, not from the start of the operation.
     */
    private long startTime = 0L;
    /**
     * Busy flag. Device operations return a refusal while it is true, set it before their first
     * send, and clear it just before reporting, whether they succeed or fail. readSysInfo and
     * readCarInfo clear it before calling TransCommand, because TransCommand refuses while it is
     * set.
     */
    private boolean hasOpera = false;//是否有业务正在进行

    /**
     * Returns a fixed library version string after logging; no device traffic takes place.
     */
    public String getVersion(){
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3getVersion()");
        return "1.0.1";
    }

    private Context mContext = null;
    /**
     * Private so that the only instance comes from getinstance.
     */
    private OBUManager(){
        Log.d(TAG,"JL\u63a5\u53e3OBUManager()");
    }
    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static OBUManager getinstance(){
        if (instance == null) {
            synchronized (OBUManager.class) {
                if (instance == null) {
                    instance = new OBUManager();
                    Log.d(TAG,"JL\u63a5\u53e3getinstance()");
                }
            }
        }

        return instance;
    }

    /**
     * 初始化OBUManager
     * @param context
     */
    public void initializeObu(Context context){
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3initializeObu()"+context);
        Log.d(TAG,"JL\u63a5\u53e3initializeObu()-jar\u5305\u7248\u672cV1.0.0");
        // The log printer is initialized on every call, before the first-call check below.
        LocalLogPrinter.getInstance().init(context);
        // Only the first call stores the context, initializes ObuBleManager and enables Bluetooth.
        // A later call with a different context keeps the first context and repeats only the log
        // setup.
        if(mContext == null){
            this.mContext = context;
            ObuBleManager.getInstance().Initialize(mContext);
            BluetoothHelper.enable();
        }
    }
    /**
     * Methods that take a callback parameter use that parameter, which hides this field. Only
     * disconnectDevice reads the field.
     */
    public ResultJLCallback callback;

    /**
     * Stores the callback that disconnectDevice reports to; without one, disconnectDevice reports
     * nothing.
     */
    public void setDisConnect(ResultJLCallback callback){
        this.callback = callback;
    }
    /**
     * 进行OBU蓝牙连接
     * @param deviceName
     * @param deviceMac
     * @param callback
     */

    public void connectDevice(String deviceName, String deviceMac, ResultJLCallback callback){
        // Blocks the caller for up to about 15 s. It checks the address, starts a GATT connection
        // through ObuBleManager unless apduEnabled already shows a link, polls nBleConnectResult
        // every 5 ms, and reports 1000 or 1001 to callback on the calling thread. hasOpera is
        // neither checked nor set here.
        Log.e(TAG,"JL\u63a5\u53e3connectDevice("+deviceName+","+deviceMac+")");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3connectDevice("+deviceName+","+deviceMac+")");
        boolean flag = true;
        ServiceStatus serviceStatus = new ServiceStatus();
        // Android's checkBluetoothAddress accepts only six colon-separated upper-case hex pairs,
        // such as 00:11:22:AA:BB:CC. Lower-case letters or a missing colon fail here, and the
        // method reports 1001 without touching the connection.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceMac)) {
            serviceStatus.setServiceCode(1001);
            serviceStatus.setMessage("\u84dd\u7259\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e");
            callback.onResult(serviceStatus);
            return;
        }
        // Resets the flow marker before any connection work, including when the connect step below
        // is skipped.
        isConnectFlow = 0;
        deviceMAC = EncodingUtil.getDeviceMac(deviceMac);
        // When apduEnabled is already true, the whole connect step is skipped and the verdict
        // below rests on the nBleConnectResult left by an earlier call. After a previous success
        // it is still 1, so a repeated call reports success without reconnecting.
        if (!ObuBleManager.getInstance().apduEnabled){//apdu不可用，说明没有连上
            isConnectFirst = 1;
            // getRemoteDevice receives the caller's original address, not the value produced by
            // EncodingUtil.getDeviceMac for deviceMAC.
            ObuBleManager.getInstance().setBluetoothDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMac));
            ObuBleManager.getInstance().advanceConnectState(1, ObuBleManager.getInstance().stateConnectGatt);
            // Cleared just before the wait. The loop ends only when the value changes, either
            // through the timeout below or through a write from outside this method.
            nBleConnectResult = 0;
            long startTimeConnectProcess = System.currentTimeMillis();
            while (nBleConnectResult == 0) {
                try {
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    long connectTime = System.currentTimeMillis() - startTimeConnectProcess;
                    // Checked in finally, so the timeout still applies when the sleep is
                    // interrupted. Example: no result arrives; after a little more than 15000 ms
                    // the value becomes 3, the loop ends, and the report uses the 3 message.
                    if( connectTime > 15000L ) {
                        nBleConnectResult = 3;
                    }
                }
            }
        }
        Log.e(TAG,"while end  "+nBleConnectResult);
        // Only 1 counts as success and also moves isConnectFirst to 4. Any other value fails the
        // connection.
        if (nBleConnectResult == 1){
            isConnectFirst = 4;
            flag = true;
        }else{
            flag = false;
        }
        if(flag){
            serviceStatus.setServiceCode(1000);
            serviceStatus.setServiceInfo("\u8fde\u63a5\u6210\u529f");
        }
        else{
            serviceStatus.setServiceCode(1001);
            // On failure apduEnabled is forced false, so the operations that check it refuse until
            // a later connectDevice succeeds.
            ObuBleManager.getInstance().apduEnabled = false;
            // Status 3 is the value the 15 s timeout above writes, so it gets its own message.
            // Every other non-1 value shares the general failure message.
            if(nBleConnectResult != 3)
                serviceStatus.setMessage("\u8fde\u63a5\u5931\u8d25");
            else
                serviceStatus.setMessage("\u8fde\u63a5\u8d85\u65f6");
        }
        callback.onResult(serviceStatus);
    }


    /**
     * Sends the AB request with an empty payload and waits up to 60 s for any answer. Success is
     * 1000 with no serviceInfo, so the answer stays only in RecData. Unlike the other waits, this
     * loop polls without sleeping.
     */
    public void checkCard(ResultJLCallback callback){
        Log.e(TAG, "JL\u63a5\u53e3checkCard()");
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        // Taken only after both refusal checks, so a refused call leaves the flag of a running
        // operation untouched.
        hasOpera = true;
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AB";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                // Any exception from the send becomes one fixed message; the original exception is
                // only printed.
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            // Cleared after runCmdFlow returns, so the loop only notices a status written after
            // this line. startTime is taken here as well, so the send itself does not count toward
            // the limit.
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            // 等待应答，最长60秒
            while(connectStatus == 0){
                // 60000 ms is twelve times TIME_OUT. The timeout writes 2, which leaves 3 free to
                // mean a failure set from outside, reported with its own message.
                if(System.currentTimeMillis() - startTime > 60000L){
                    connectStatus = 2;
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        // Cleared before the callback runs, so the callback itself can start another operation
        // without being refused as busy.
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * CPU卡复位
     * @param callback
     */


    public void ICCReset(ResultJLCallback callback){
        // Sends the A90104 request with an empty payload and reports only whether an answer came.
        // getCardInformation, readCardTransactionRecord, readCardOwnerRecord and readCardBalance
        // begin with this same request before their card commands.
        Log.e(TAG, "JL\u63a5\u53e3ICCReset()");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3ICCReset()");
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setServiceInfo("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A90104";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // TIME_OUT (5000 ms) applies here. Timeout writes 2, so the 3 branch below
                    // covers only a failure signalled from outside.
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 卡指令发送cardCommand
     * @param esamContent
     * @param callback
     */

    public void cardCommand(String esamContent , ResultJLCallback callback){
        // Frames a caller's hex command, sends it with runCmdFlow, and returns the unwrapped
        // answer, status word included, in serviceInfo. A null esamContent throws from isEmpty
        // before any catch and before hasOpera is set, so the exception reaches the caller.
        Log.e(TAG,"JL\u63a5\u53e3cardCommand()");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3cardCommand()");
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        // Refuses an empty or odd-length string, since the framing below counts bytes as length/2.
        // A 5-character string would otherwise be counted as 2 bytes.
        if(esamContent.isEmpty()||((esamContent.length()%2)!= 0)){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u53c2\u6570\u6709\u8bef");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                strCmd = "7531";
                strType = "A300";//指令类型
                isConnectFlow = 2;
                String prefix = "01";
                //数据域
                String dataLen = EncodingUtil.desToHex(esamContent.length()/2, 2);
                esamContent = prefix+dataLen+esamContent;
                //app数据域长度
                String esaml = EncodingUtil.desToHex(esamContent.length()/2, 2);
                esamContent = "80" +esaml+esamContent;
                strApdu = esamContent;
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                // Unwraps the answer by taking the first length-prefixed element from TlvParser
                // and dropping its first four hex characters. If that element or list is too
                // short, the exception lands in the catch and is reported as 1001 with its own
                // message.
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(RecData);
            }else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * ESAM复位
     * @param callback
     */

    public void ESAMReset(ResultJLCallback callback) {
        // Same flow as ICCReset but with request type AA. readSysInfo and readCarInfo begin with
        // this same AA request before their TransCommand steps.
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3ESAMReset()");
        Log.e(TAG, "JL\u63a5\u53e3ESAMReset()");
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AA";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * ESAM指令传输
     * @param esamContent
     * @param callback
     */

    public void esamCommand(String esamContent, ResultJLCallback callback) {
        // Same as cardCommand apart from strType AC00 and the use of TextUtils.isEmpty, which
        // treats null as empty. A null esamContent is therefore refused with 1001 here instead of
        // throwing.
        Log.e(TAG,"JL\u63a5\u53e3esamCommand()");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3esamCommand() -command"+esamContent);
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }

        if(TextUtils.isEmpty(esamContent)||((esamContent.length()%2)!= 0)){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u53c2\u6570\u6709\u8bef");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                strCmd = "7531";
                strType = "AC00";
                isConnectFlow = 2;
                String prefix = "01";
                //数据域
                String dataLen = EncodingUtil.desToHex(esamContent.length()/2, 2);
                esamContent = prefix+dataLen+esamContent;
                //app数据域长度
                String esaml = EncodingUtil.desToHex(esamContent.length()/2, 2);
                esamContent = "80" +esaml+esamContent;
                strApdu = esamContent;
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                // No 9000 check follows, so any answer, card error status included, is returned as
                // 1000 in serviceInfo.
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(RecData);
            }else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取系统基本信息
     * @param callback
     */

    public void readSysInfo(ResultJLCallback callback) {
        // Resets with AA, then sends two fixed strings through TransCommand, each of which must
        // end in 9000. The callback receives the second TransCommand's status, whose serviceInfo
        // is that step's unwrapped answer.
        Log.e(TAG, "JL\u63a5\u53e3readSysInfo()");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readSysInfo()");
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        /*-----------ESAM复位-----------*/
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AA";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                // Cleared here because TransCommand refuses while hasOpera is set. The flag stays
                // false through both TransCommand steps, so another operation's busy check would
                // not see this one during them.
                hasOpera = false;
                // iStatus is replaced by TransCommand's result, which drops the 1000 set just
                // above. If a later step throws, the catch writes 1001 and the message into
                // whichever status object is current.
                iStatus = TransCommand("AC000B008009010700A40000023F00");
                // TransCommand returns 1000 whenever any response arrives, so the 9000 check is
                // what catches a card error. The card's answer then becomes the failure message;
                // a failed TransCommand passes on its own message.
                if(iStatus.getServiceCode() != 1000 || !iStatus.getServiceInfo().toString().endsWith("9000") ){
                    throw new NullPointerException(iStatus.getServiceCode() != 1000 ? iStatus.getMessage() : iStatus.getServiceInfo().toString());
                }
                // Runs only after the first step passed its 9000 check. If this step fails, the
                // first step's answer is lost, because iStatus is overwritten.
                iStatus = TransCommand("AC0009008007010500B081001B");
                Log.e(TAG,"Code = "+iStatus.getServiceCode());
                if(iStatus.getServiceCode() != 1000 || !iStatus.getServiceInfo().toString().endsWith("9000") ){
                    throw new NullPointerException(iStatus.getServiceCode() != 1000 ? iStatus.getMessage() : iStatus.getServiceInfo().toString());
                }
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取车辆信息
     * @param obuRand
     * @param callback
     */

    public void readCarInfo(String obuRand, ResultJLCallback callback) {
        // Resets with AA, then sends two TransCommand steps. The first ends with the same
        // 010700A4000002DF01 that getObuRandom sends for type 1, which its documentation describes
        // as selecting DF01. The second embeds obuRand. The callback receives the second step's
        // status.
        Log.e(TAG, "JL\u63a5\u53e3readCarInfo()random = "+obuRand);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readCarInfo()random = "+obuRand);
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        // Only emptiness is checked, and TextUtils.isEmpty treats null as empty. The length and
        // hex form of obuRand are not validated before it is spliced into the command.
        if(TextUtils.isEmpty(obuRand)){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u53c2\u6570\u6709\u8bef");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AA";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                hasOpera = false;
                iStatus = TransCommand("AC000B008009010700A4000002DF01");
                if(iStatus.getServiceCode() != 1000 || !iStatus.getServiceInfo().toString().endsWith("9000") ){
                    throw new NullPointerException(iStatus.getServiceCode() != 1000 ? iStatus.getMessage() : iStatus.getServiceInfo().toString());
                }
                // In the earlier strings, each embedded length byte (07, 09, 0B) counts the bytes
                // nested inside it. By the same rule, the fixed 0F, 11 and 13 here add up only for
                // a 16-hex-character obuRand; any other size is sent with those same fixed bytes.
                iStatus = TransCommand("AC0013008011010F00B400000A"+obuRand+"4F00");
                if(iStatus.getServiceCode() != 1000 || !iStatus.getServiceInfo().toString().endsWith("9000") ){
                    throw new NullPointerException(iStatus.getServiceCode() != 1000 ? iStatus.getMessage() : iStatus.getServiceInfo().toString());
                }
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 获取卡信息
     * @param callback
     */
    public void getCardInformation(ResultJLCallback callback) {
        // Chains four exchanges: the A90104 reset, a select of 1001, a read of 0015, and a balance
        // read. Each card step must end in 9000, and the decoded 0015 fields together with the
        // balance come back as a CardInformation.
        Log.e(TAG, "JL\u63a5\u53e3getCardInformation()");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3getCardInformation()");
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }

        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }

        hasOpera = true;
        // Declared after the refusal checks because each of those builds its own status object in
        // its own block.
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A90104";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                try{
                    strCmd = "7531";
                    isConnectFlow = 2;
                    strType = "A300";
                    // After the reset, card commands go through runApduFlow with the text in
                    // ObuBleManager.apduText rather than strApdu. strType is still set to A300
                    // first.
                    ObuBleManager.apduText = "0109010700A40000021001";
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                ObuBleManager.linkStep = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            // These inner waits write 3 on timeout, so for the card steps a
                            // timeout and any outside failure end up with the same step message,
                            // unlike the reset wait, which writes 2.
                            connectStatus = 3;
                        }
                    }
                }
                Log.e(TAG,"while end  "+connectStatus);
                if(connectStatus != 1){
                    throw new NullPointerException("\u90091001\u76ee\u5f55\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                // Unwraps the select answer. The answer must end in 9000, otherwise the whole
                // unwrapped answer becomes the failure message.
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }
                try{
                    strCmd = "7531";
                    isConnectFlow = 2;
                    strType = "A300";
                    // The final byte 2B is 43; 43 bytes are 86 hex characters, which is exactly
                    // the last offset the 0015 parser below reads (for card version 40).
                    ObuBleManager.apduText = "0107010500B095002B";
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 3;
                        }
                    }
                }
                if(connectStatus != 1){
                    throw new NullPointerException("\u90090015\u6587\u4ef6\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }
                // Strips the trailing four-character status, leaving only the file data for the
                // offset parsing below.
                String file0015Str = RecData.substring(0, RecData.length() - 4);
                Log.e(TAG,"file0015 =" + file0015Str);
                try{
                    strCmd = "7531";
                    isConnectFlow = 2;
                    strType = "A300";
                    // The final 04 matches the 8 hex characters that the parsing below reads as
                    // the balance. The answer's length itself is not checked.
                    ObuBleManager.apduText = "01070105805C000204";
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 3;
                        }
                    }
                }
                if(connectStatus != 1){
                    throw new NullPointerException("\u90090015\u6587\u4ef6\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }
                String balance = RecData.substring(0, RecData.length() - 4);
                // Parsed as base-16 into a long: a balance of 00002710 gives 10000. Text that is
                // not hex throws NumberFormatException, and the call then reports 1001 with that
                // exception's message.
                Long balanceCent = Long.parseLong(balance, 16);
                Log.e(TAG,"balance=" + balance);

                // Offsets below are hex-character positions in the 0015 data, and characters 8 to
                // 16 are not read. Data shorter than an offset used throws
                // StringIndexOutOfBoundsException, which turns the whole call into 1001.
                CardInformation cardInformation = new CardInformation();
                cardInformation.setStrFile0015(file0015Str);
                // The first 8 hex characters (4 bytes) are converted to text with
                // EncodingUtil.HexToAsciiStringSubXXByFlag and stored as the provider.
                String isp = EncodingUtil.HexToAsciiStringSubXXByFlag(file0015Str.substring(0, 8),0,1);
                cardInformation.setProvider(isp);
                String cardType = file0015Str.substring(16, 18);
                cardInformation.setCardType(cardType);
                String version = file0015Str.substring(18, 20);
                cardInformation.setCardVersion(version);
                // 20 hex characters, 10 bytes, are kept as hex text, not converted.
                String cardId = file0015Str.substring(20, 40);
                cardInformation.setCardid(cardId);
                String signedDate = file0015Str.substring(40, 48);
                cardInformation.setSignedDate(signedDate);
                String expiredDate = file0015Str.substring(48, 56);
                cardInformation.setExpireddate(expiredDate);
                // 24 hex characters (12 bytes) are converted to text for the vehicle number, using
                // the same helper as the provider.
                String vehicleInfo = file0015Str.substring(56, 80);
                String vehicleNum = EncodingUtil.HexToAsciiStringSubXXByFlag(vehicleInfo,0,1);
                cardInformation.setVehicleNumber(vehicleNum);
                String userType = file0015Str.substring(80, 82);
                cardInformation.setUserType(userType);
                String carColor = file0015Str.substring(82, 84);
                cardInformation.setPlateColor(carColor);
                // Only card version 40 reads characters 84 to 86 as the vehicle mode. Any other
                // version gets 00 and needs just 84 characters of data.
                if("40".equals(cardInformation.getCardVersion())) {
                    String energyType = file0015Str.substring(84, 86);
                    cardInformation.setVehicleMode(energyType);
                } else {
                    cardInformation.setVehicleMode("00");
                }
                cardInformation.setBalance(balanceCent);
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(cardInformation);
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取最新交易记录
     * @param esamTradeCode PIN码
     * @param recdNum 最多读取的记录条数
     * @param callback
     */

    public void readCardTransactionRecord(String esamTradeCode,int recdNum, ResultJLCallback callback) {
        // Resets with A90104, selects 1001, and verifies esamTradeCode. It then reads transaction
        // records from number 1 up to recdNum (capped at 50), stopping early on 6A83 or at the
        // count held in record 1. The callback receives the list as serviceInfo.
        Log.e(TAG, "JL\u63a5\u53e3readCardTransactionRecord() maxNumber=" + recdNum);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readCardTransactionRecord() maxNumber=" + recdNum);
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        // Only emptiness (or null) is checked; an odd-length code is still framed and sent, with
        // its byte count rounded down.
        if(TextUtils.isEmpty(esamTradeCode)){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u53c2\u6570\u6709\u8bef");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        List<CardTransactionRecord2> CardTransactionRecordList = new ArrayList<CardTransactionRecord2>();//返回数据
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A90104";
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                try{
                    isConnectFlow = 2;
                    strCmd = "7531";
                    strType = "A300";
                    ObuBleManager.apduText = "0109010700A40000021001";
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                ObuBleManager.linkStep = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 3;
                        }
                    }
                }
                Log.e(TAG,"while end  "+connectStatus);
                if(connectStatus != 1) {
                    throw new NullPointerException("\u90091001\u76ee\u5f55\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a" + RecData);
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                if (!RecData.endsWith("9000")) {
                    throw new NullPointerException(RecData);
                }
                try {
                    isConnectFlow = 2;
                    strCmd = "7531";
                    strType = "A300";
                    // Three-level framing example: esamTradeCode 112233 (3 bytes) becomes 00200000
                    // plus a count plus the code, 8 bytes. Then 01 plus a count gives 10 bytes,
                    // and again 01 plus a count gives the 12 bytes placed in apduText. The
                    // parameter variable is reused for each level.
                    String prefix = "00200000";
                    String dataLen1 = EncodingUtil.desToHex(esamTradeCode.length() / 2, 2);
                    esamTradeCode = prefix + dataLen1 + esamTradeCode;
                    prefix = "01";
                    String dataLen2 = EncodingUtil.desToHex(esamTradeCode.length() / 2, 2);
                    esamTradeCode = prefix + dataLen2 + esamTradeCode;
                    prefix = "01";
                    String dataLen3 = EncodingUtil.desToHex(esamTradeCode.length() / 2, 2);
                    esamTradeCode = prefix + dataLen3 + esamTradeCode;
                    ObuBleManager.apduText = esamTradeCode;
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                ObuBleManager.linkStep = 1;
                startTime = System.currentTimeMillis();
                while (connectStatus == 0) {
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (System.currentTimeMillis() - startTime > TIME_OUT) {
                            connectStatus = 3;
                        }
                    }
                }
                Log.e(TAG, "while end  " + connectStatus);
                if (connectStatus != 1) {
                    throw new NullPointerException("\u9a8c\u8bc1PIN\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
                }
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                if (!RecData.endsWith("9000")) {
                    throw new NullPointerException(RecData);
                }
                //------------------------ 交易记录文件---------------------------
                if (recdNum > 50) {
                    recdNum = 50;
                }
                int currentRecdNum = 0;
                boolean noRecord = false;//是否读到无记录
                // Example: recdNum 10 and record 1 holds 0003 in its first four characters.
                // Records 1, 2 and 3 are read and the loop stops at i == 3. If record 2 answers
                // 6A83 instead, the loop stops with one record.
                for (int i = 1; i <= recdNum; i++) {
                    try {
                        isConnectFlow = 2;
                        strCmd = "7531";
                        strType = "A300";
                        // Read command framing: 010500B2, the record number from desToHex(i, 2),
                        // and C417 make 7 bytes, and the 05 already counts the five after it.
                        // Prefixing 01 and desToHex(7, 2) gives 9 bytes. The final 17 is 23 bytes,
                        // the 46 hex characters parsed below.
                        String readRecord = "010500B2";
                        String recordNo = EncodingUtil.desToHex(i, 2);
                        readRecord = readRecord + recordNo + "C417";
                        String len = EncodingUtil.desToHex(readRecord.length() / 2, 2);
                        ObuBleManager.apduText = "01" + len + readRecord;
                        Log.e(TAG, "max = " + ObuBleManager.apduText);
                        ObuBleManager.getInstance().runApduFlow(1, 0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                    }
                    connectStatus = 0;
                    ObuBleManager.linkStep = 1;
                    startTime = System.currentTimeMillis();
                    while (connectStatus == 0) {
                        try {
                            Thread.sleep(SLEEP_MILLIS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (System.currentTimeMillis() - startTime > TIME_OUT) {
                                connectStatus = 3;
                            }
                        }
                    }
                    Log.e(TAG, "while end  " + connectStatus);
                    if (connectStatus != 1) {
                        throw new NullPointerException("\u8bfb\u4ea4\u6613\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
                    }
                    RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                    Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                    // 6A83 means record not found and ends the loop. noRecord is set whenever it
                    // occurs. If record 3 is missing after records 1 and 2 were read, the result
                    // is 1000 with those two records; only an empty list gives 1001.
                    if(RecData.endsWith("6A83")){
                        noRecord = true;
                        break;
                    }else if (!RecData.endsWith("9000")) {
                        throw new NullPointerException(RecData);
                    }
                    String file0018Str = RecData.substring(0, RecData.length() - 4);
                    Log.e(TAG,"file0018=" + file0018Str);

                    CardTransactionRecord2 cardTransactionRecord = new CardTransactionRecord2();
                    String onlineAccumCount = file0018Str.substring(0, 4);
                    cardTransactionRecord.setOnlineSn(onlineAccumCount);
                    // Only record 1's counter is read as the number of records to fetch. Example:
                    // 0003 parses to 3; 0000 gives 0, which never equals i, so the loop runs to
                    // recdNum.
                    if (i == 1) {
                        currentRecdNum = Integer.parseInt(onlineAccumCount, 16);//当前记录条数
                    }
                    // A failed parse leaves 0 in place. Eight hex characters above 7FFFFFFF
                    // overflow Integer.parseInt, so such an amount is recorded as 0 rather than
                    // failing the call.
                    int quotaBalance = 0;//累计消费金额限值
                    try{
                        quotaBalance = Integer.parseInt(file0018Str.substring(4, 10), 16);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    cardTransactionRecord.setOverdrawLimit(quotaBalance+"");
                    int transAmount = 0;//交易金额
                    try{
                        transAmount = Integer.parseInt(file0018Str.substring(10, 18), 16);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    cardTransactionRecord.setTransAmount(transAmount+"");
                    cardTransactionRecord.setTransType(file0018Str.substring(18,20));
                    cardTransactionRecord.setTerminalNo(file0018Str.substring(20,32));
                    cardTransactionRecord.setTransDate(file0018Str.substring(32,40));
                    cardTransactionRecord.setTransTime(file0018Str.substring(40,46));
                    CardTransactionRecordList.add(cardTransactionRecord);
                    // Checked after the record is added, so the record whose number equals the
                    // counter is still included in the list.
                    if(i == currentRecdNum){
                        break;
                    }
                }
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(CardTransactionRecordList);
                // Only a list that is still empty turns 6A83 into 1001. A partial list keeps 1000
                // while the message stays unset.
                if (noRecord == true && CardTransactionRecordList.isEmpty()) {
                    iStatus.setServiceCode(1001);
                    iStatus.setMessage("\u6ca1\u6709\u4ea4\u6613\u8bb0\u5f55");
                }
            }else if(connectStatus == 3){
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
            }
            else{
                throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取消费记录
     * @param maxNumber
     * @param CardConsumeRecordList 读到的记录加入此列表
     * @param licype
     * @return
     */
    private ServiceStatus readCardConsumeRecord(int maxNumber,List<CardConsumeRecord2> CardConsumeRecordList,String licype) {
        // Selects 1001 with runApduFlow, then reads record 1 of 0019 into a CardConsumeRecord2
        // appended to the caller's list. It returns a status whose serviceInfo is that record's
        // raw hex. It takes hasOpera itself but sends no reset first, and maxNumber appears only
        // in the log lines.
        Log.e(TAG, "JL\u63a5\u53e3readCardConsumeRecord() maxNumber=" + maxNumber);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readCardConsumeRecord() maxNumber=" + maxNumber);
        ServiceStatus iStatus;
        if(hasOpera){
            iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            return iStatus;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            return iStatus;
        }
        hasOpera = true;
        iStatus = new ServiceStatus();
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = "0109010700A40000021001";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1){
                throw new NullPointerException("\u90091001\u76ee\u5f55\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            String file0019Str = "";
            String file0019StrTemp = "";
            boolean noRecord = false;//无明细标志
            int i = 1;//明细条数
            // The body runs once. After record 1 is parsed, i becomes 2, and the next pass copies
            // that record into file0019Str and leaves. At most one record is read and added
            // whatever maxNumber is.
            while(true){
                if(i > 1){
                    file0019Str = file0019StrTemp;
                    break;
                }
                try{
                    isConnectFlow = 2;
                    strCmd = "7531";
                    strType = "A300";
                    String prefix = "010500B2";
                    String esamContentr = "";
                    String recordNo = EncodingUtil.desToHex(i, 2);
                    // licype 10 asks for CC27 and anything else for CC2B. 0x27 is 39 bytes, the 78
                    // hex characters parsed without reserve2; 0x2B is 43 bytes, the 86 that the 11
                    // branch below reads.
                    if("11".equals(licype)){
                        esamContentr = prefix+recordNo+"CC2B";
                    }
                    else if("10".equals(licype)){
                        esamContentr = prefix+recordNo+"CC27";
                    }
                    else{
                        esamContentr = prefix+recordNo+"CC2B";
                    }
                    // Same wrapping as the transaction read: the 7-byte read command becomes 9
                    // bytes with 01 and its count in front.
                    String len = EncodingUtil.desToHex(esamContentr.length()/2, 2);
                    ObuBleManager.apduText = "01" + len + esamContentr;
                    Log.e(TAG, "APDULIST"+ ObuBleManager.apduText);
                    ObuBleManager.getInstance().runApduFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                ObuBleManager.linkStep = 1;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 3;
                        }
                    }
                }
                Log.e(TAG,"while end  "+connectStatus);
                if(connectStatus != 1) {
                    throw new NullPointerException("\u8bfb\u6d88\u8d39\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
                }
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                // 6A83 on record 1 leaves the list untouched and makes the result 1001 further
                // down. Any other non-9000 answer is thrown as the message.
                if(RecData.endsWith("6A83")){
                    noRecord = true;
                    break;
                }
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }
                file0019StrTemp = RecData.substring(0, RecData.length() - 4);
                Log.e(TAG,"file0019=" + file0019StrTemp);

                CardConsumeRecord2 cardConsumeRecord = new CardConsumeRecord2();
                String applicationID = file0019StrTemp.substring(0, 2);
                cardConsumeRecord.setApplicationId(applicationID);
                String recordLength = file0019StrTemp.substring(2, 4);
                cardConsumeRecord.setRecordLength(recordLength);
                String isLocked = file0019StrTemp.substring(4, 6);
                cardConsumeRecord.setApplicationLockFlag(isLocked);
                String netwkNodeID = file0019StrTemp.substring(6, 10);
                cardConsumeRecord.setTollRoadNetworkId(netwkNodeID);
                String TollZanID = file0019StrTemp.substring(10, 14);
                cardConsumeRecord.setTollStationId(TollZanID);
                String laneID = file0019StrTemp.substring(14, 16);
                cardConsumeRecord.setTollLaneId(laneID);
                String transTime = file0019StrTemp.substring(16, 24);
                cardConsumeRecord.setTimeUnix(transTime);
                String vehicleClass = file0019StrTemp.substring(24, 26);
                cardConsumeRecord.setVehicleModel(vehicleClass);
                String entryExitFlag = file0019StrTemp.substring(26, 28);
                cardConsumeRecord.setPassStatus(entryExitFlag);
                String reserve1 = file0019StrTemp.substring(28, 46);
                cardConsumeRecord.setReserve1(reserve1);
                String operatorID = file0019StrTemp.substring(46, 52);
                cardConsumeRecord.setStaffNo(operatorID);
                String MTCNum = file0019StrTemp.substring(52, 54);
                cardConsumeRecord.setMtcSequenceNo(MTCNum);
                String vehicleNumHex = file0019StrTemp.substring(54, 78);
                String vehicleNum = EncodingUtil.HexToAsciiStringSubXXByFlag(vehicleNumHex,0,1);
                cardConsumeRecord.setVehicleNumber(vehicleNum);
                // Only licype 11 reads characters 78 to 86 as reserve2. An unlisted licype also
                // fetched 43 bytes, but those last four bytes are not parsed.
                if("11".equals(licype)) {
                    String reserve = file0019StrTemp.substring(78, 86);
                    cardConsumeRecord.setReserve2(reserve);
                }
                CardConsumeRecordList.add(cardConsumeRecord);
                i++;
            }

            // serviceInfo carries the raw hex of the record read, not the parsed object; the
            // parsed object is in the caller's list.
            Log.e(TAG,"the last file0019="+file0019Str);
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(file0019Str);
            iStatus.setMessage("\u8bfb\u6301\u4ea4\u6613\u4fe1\u606f\u6210\u529f");
            if(noRecord==true){
                iStatus.setServiceCode(1001);
                iStatus.setMessage("\u6ca1\u6709\u6d88\u8d39\u8bb0\u5f55");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        return iStatus;
    }

    /**
     * 读持卡人信息
     * @param callback
     */

    public void readCardOwnerRecord(ResultJLCallback callback) {
        // Resets with A90104, selects 3F00, reads 0016, and returns the decoded CardOwner. The
        // final byte 37 of the read command is 55 bytes, the 110 hex characters the parser below
        // uses.
        Log.e(TAG,"JL\u63a5\u53e3readCardOwnerRecord() ");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readCardOwnerRecord() ");
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            // 复位及选3F00目录阶段的任何异常都报告为COS指令失败
            try{
                try{
                    isConnectFlow = 2;
                    strCmd = "7531";
                    strType = "A90104";
                    strApdu = "";
                    ObuBleManager.getInstance().runCmdFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 2;
                        }
                    }
                }
                Log.e(TAG,"while end  "+connectStatus);
                if(connectStatus != 1) {
                    if(connectStatus == 3){
                        throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
                    }
                    throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                // Sent in the same try as the reset, so an exception from this send is also
                // reported with the outer fixed message.
                ObuBleManager.apduText = "0109010700A40000023F00";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90093F00\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = "0107010500B0960037";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                // Unlike most send failures, this message keeps the original exception's message
                // after the fixed prefix.
                throw new NullPointerException("\u90090016\u6587\u4ef6\u5f02\u5e38:"+ e1.getMessage());
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90090016\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            String file0016Str = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG,"file0016="+file0016Str);

            // Offsets in hex characters: 0–2 owner ID, 2–4 staff ID, 4–44 (20 bytes) name, 44–108
            // (32 bytes) license number, and 108–110 license type. The name and number go through
            // HexToAsciiStringSubXXByFlag, and the rest stay hex. Short data throws, which turns
            // the call into 1001.
            CardOwner cardOwner = new CardOwner();
            cardOwner.setStr0016File(file0016Str);
            String OwnerUserType = file0016Str.substring(0, 2);
            cardOwner.setOwnerId(OwnerUserType);
            String Ownerpid = file0016Str.substring(2, 4);
            cardOwner.setStaffId(Ownerpid);
            String Owner = file0016Str.substring(4, 44);
            String OwnerName = EncodingUtil.HexToAsciiStringSubXXByFlag(Owner,0,1);
            cardOwner.setOwnerName(OwnerName);
            String identity = file0016Str.substring(44, 108);
            String identityValue = EncodingUtil.HexToAsciiStringSubXXByFlag(identity,0,1);
            cardOwner.setOwnerLicenseNumber(identityValue);
            String identityType = file0016Str.substring(108, 110);
            cardOwner.setOwnerLicenseType(identityType);
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(cardOwner);
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取卡余额
     * @param callback
     */

    public void readCardBalance(ResultJLCallback callback) {
        // Resets with A90104, selects 1001, sends the same balance command as getCardInformation,
        // and returns the balance as an Integer in serviceInfo.
        Log.e(TAG,"JL\u63a5\u53e3readCardBalance() ");
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3readCardBalance() ");
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            // 复位及选1001目录阶段的任何异常都报告为COS指令失败
            try{
                try{
                    isConnectFlow = 2;
                    strCmd = "7531";
                    strType = "A90104";
                    strApdu = "";
                    ObuBleManager.getInstance().runCmdFlow(1, 0);
                }catch(Exception e1){
                    e1.printStackTrace();
                    throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
                }
                connectStatus = 0;
                startTime = System.currentTimeMillis();
                while(connectStatus == 0){
                    try{
                        Thread.sleep(SLEEP_MILLIS);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(System.currentTimeMillis() - startTime > TIME_OUT){
                            connectStatus = 2;
                        }
                    }
                }
                Log.e(TAG,"while end  "+connectStatus);
                if(connectStatus != 1) {
                    if(connectStatus == 3){
                        throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u5931\u8d25");
                    }
                    throw new NullPointerException("\u590d\u4f4d\u4e1a\u52a1\u8d85\u65f6");
                }
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = "0109010700A40000021001";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90091001\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = "01070105805C000204";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90090002\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            String balance = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG,"balance="+balance);
            iStatus.setServiceCode(1000);
            // Integer.parseInt with base 16: 00002710 gives 10000. Eight hex digits above 7FFFFFFF
            // throw NumberFormatException, which gives 1001, whereas getCardInformation parses the
            // same field as a long.
            iStatus.setServiceInfo(Integer.parseInt(balance, 16));
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }


    /**
     * 圈存初始化 之文件操作 步骤1
     * @param cardNo
     * @param credit
     * @param terminalNo
     * @param esamTradeCode
     * @param procType
     * @param keyIndex
     * @param callback
     */

    public void loadCreditGetMac1(String cardNo, String credit, String terminalNo,
                                  String esamTradeCode, String procType, String keyIndex, ResultJLCallback callback) {
        // Selects 1001, verifies esamTradeCode with the same three-level framing as
        // readCardTransactionRecord, and sends the initialization built from procType, keyIndex,
        // credit and terminalNo. It returns the fields of the answer as a CreditGetMacInfo. No
        // reset is sent first.
        Log.e(TAG,"JL\u63a5\u53e3loadCreditGetMac1() cardi="+cardNo+", credit="+ credit + ", terminalNo="+ terminalNo
                +", procType="+ procType + ", keyIndex="+ keyIndex);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3loadCreditGetMac1() cardi="+cardNo+", credit="+ credit + ", terminalNo="+ terminalNo
                +", procType="+ procType + ", keyIndex="+ keyIndex);
        // No argument is validated. A null esamTradeCode throws inside the PIN step's try and gets
        // the fixed send-failure message. A null procType, keyIndex, credit or terminalNo is
        // concatenated as the text null into the command.
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                ObuBleManager.apduText = "0109010700A40000021001";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90091001\u76ee\u5f55\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            /*--------验证PIN---------*/
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                String prefix = "00200000";
                String dataLen1 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen1+esamTradeCode;
                prefix = "01";
                String dataLen2 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen2+esamTradeCode;
                prefix = "01";
                String dataLen3 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen3+esamTradeCode;
                ObuBleManager.apduText = esamTradeCode;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();

            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u9a8c\u8bc1PIN\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            /*-----------圈存初始化-----------*/
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                // The fixed 0B equals 11, the bytes of keyIndex, credit and terminalNo at 1, 4 and
                // 6 bytes, and it is not recomputed. With those sizes paraData is 16 bytes, 18
                // with the first 01 wrapper, and 20 in apduText.
                String paraData = "805000" + procType + "0B" + keyIndex + credit + terminalNo;
                String dataLen2 = EncodingUtil.desToHex(paraData.length()/2, 2);
                paraData = "01"+dataLen2+paraData;
                String dataLen3 = EncodingUtil.desToHex(paraData.length()/2, 2);
                ObuBleManager.apduText = "01"+dataLen3+paraData;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            ObuBleManager.linkStep = 1;
            // This step alone also sets ObuBleManager.timeoutCount to 19 before waiting. Its own
            // wait still ends after TIME_OUT.
            ObuBleManager.timeoutCount = 19;
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while (connectStatus == 0) {
                try {
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (System.currentTimeMillis() - startTime > TIME_OUT) {
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG, "while end  " + connectStatus);
            if (connectStatus != 1) {
                throw new NullPointerException("\u5708\u5b58\u521d\u59cb\u5316\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a" + RecData);
            if (!RecData.endsWith("9000")) {
                throw new NullPointerException(RecData);
            }
            // Layout of the answer data in hex characters: 0–8 balance, 8–12 serial number, 12–14
            // algorithm, 14–16 key, 16–24 random, 24–32 MAC. Data shorter than 32 characters
            // throws, which gives 1001.
            String result = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG, "result=" + result);
            CreditGetMacInfo creditGetMacInfo = new CreditGetMacInfo();
            // cardNo is not sent to the card. It only fills the card ID, minus its first four
            // characters, and a cardNo shorter than four characters throws, which gives 1001.
            creditGetMacInfo.setCardID(cardNo.substring(4));
            creditGetMacInfo.setCreditStr(credit);
            creditGetMacInfo.setBalance(result.substring(0, 8));
            creditGetMacInfo.setIccTradeSerialNum(result.substring(8, 12));
            creditGetMacInfo.setRandom(result.substring(16, 24));
            creditGetMacInfo.setMac(result.substring(24, 32));
            creditGetMacInfo.setAlgorithm(result.substring(12, 14));
            creditGetMacInfo.setSecretKey(result.substring(14, 16));
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(creditGetMacInfo);
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }
    /**
     * 圈存初始化 之文件操作 步骤1（金额为整数）
     * @param cardNo
     * @param credit
     * @param terminalNo
     * @param esamTradeCode
     * @param procType
     * @param keyIndex
     * @param callback
     */

    public void loadCreditGetMac2(String cardNo, int credit, String terminalNo,
                                  String esamTradeCode, String procType, String keyIndex, ResultJLCallback callback) {
        // Same flow as loadCreditGetMac1, except that credit is an int, rendered to 8 hex
        // characters for the command and stored with setCredit instead of setCreditStr.
        Log.e(TAG,"JL\u63a5\u53e3loadCreditGetMac1() cardi="+cardNo+", credit="+ credit + ", terminalNo="+ terminalNo
                +", procType="+ procType + ", keyIndex="+ keyIndex);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3loadCreditGetMac1() cardi="+cardNo+", credit="+ credit + ", terminalNo="+ terminalNo
                +", procType="+ procType + ", keyIndex="+ keyIndex);
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                ObuBleManager.apduText = "0109010700A40000021001";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u90091001\u76ee\u5f55\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            /*--------验证PIN---------*/
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                String prefix = "00200000";
                String dataLen1 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen1+esamTradeCode;
                prefix = "01";
                String dataLen2 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen2+esamTradeCode;
                prefix = "01";
                String dataLen3 = EncodingUtil.desToHex(esamTradeCode.length()/2, 2);
                esamTradeCode = prefix+dataLen3+esamTradeCode;
                ObuBleManager.apduText = esamTradeCode;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();

            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u9a8c\u8bc1PIN\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            /*-----------圈存初始化-----------*/
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                // EncodingUtil.desToHex with width 8 fills the same eight hex characters that
                // loadCreditGetMac1 takes from the caller as a string.
                String paraData = "805000" + procType + "0B" + keyIndex + EncodingUtil.desToHex(credit,8) + terminalNo;
                String dataLen2 = EncodingUtil.desToHex(paraData.length()/2, 2);
                paraData = "01"+dataLen2+paraData;
                String dataLen3 = EncodingUtil.desToHex(paraData.length()/2, 2);
                ObuBleManager.apduText = "01"+dataLen3+paraData;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            ObuBleManager.linkStep = 1;
            ObuBleManager.timeoutCount = 19;
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while (connectStatus == 0) {
                try {
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (System.currentTimeMillis() - startTime > TIME_OUT) {
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG, "while end  " + connectStatus);
            if (connectStatus != 1) {
                throw new NullPointerException("\u5708\u5b58\u521d\u59cb\u5316\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a" + RecData);
            if (!RecData.endsWith("9000")) {
                throw new NullPointerException(RecData);
            }
            String result = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG, "result=" + result);
            CreditGetMacInfo creditGetMacInfo = new CreditGetMacInfo();
            creditGetMacInfo.setCardID(cardNo.substring(4));
            creditGetMacInfo.setCredit(credit);
            creditGetMacInfo.setBalance(result.substring(0, 8));
            creditGetMacInfo.setIccTradeSerialNum(result.substring(8, 12));
            creditGetMacInfo.setRandom(result.substring(16, 24));
            creditGetMacInfo.setMac(result.substring(24, 32));
            creditGetMacInfo.setAlgorithm(result.substring(12, 14));
            creditGetMacInfo.setSecretKey(result.substring(14, 16));
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(creditGetMacInfo);
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }
    /**
     * 圈存写卡
     * @param date_mac2
     * @param callback
     */

    public void loadCreditWriteCard(String date_mac2, ResultJLCallback callback) {
        // Sends a single write built from date_mac2, with no select, reset or PIN step first, and
        // returns the first 8 hex characters of the answer data. It relies on a card state left by
        // the preceding loadCreditGetMac call.
        Log.e(TAG,"JL\u63a5\u53e3loadCreditWriteCard() date_mac2="+date_mac2);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3loadCreditWriteCard() date_mac2="+date_mac2);
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                // The fixed header is 5 bytes, and its 0B is not recomputed from date_mac2. With a
                // 22-character date_mac2, dct is 16 bytes, 18 with the first 01 wrapper, and 20 in
                // apduText.
                String dct =  "805200000B";
                dct+= date_mac2;
                String dataLen = EncodingUtil.desToHex(dct.length()/2, 2);
                dct = "01"+dataLen+dct;
                String dataLen2 = EncodingUtil.desToHex(dct.length()/2, 2);
                ObuBleManager.apduText = "01"+dataLen2+dct;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1) {
                throw new NullPointerException("\u5199\u5361\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a" + RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }

            String result = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG,"result="+result);
            iStatus.setServiceCode(1000);
            // Only the first 8 hex characters of the data are returned. Data shorter than that
            // throws, which gives 1001.
            iStatus.setServiceInfo(result.substring(0, 8));
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 读取设备信息
     * @param callback
     */

    public void deviceInfo(ResultJLCallback callback) {
        // Sends request type A2 with an empty payload and decodes the raw answer into a
        // DeviceInfo. TlvParser is not used, so the offsets below refer to RecData as received.
        Log.e(TAG, "JL\u63a5\u53e3deviceInfo()");
        CZLocalLogPrinter.getInstance().writeLog(TAG, "JL\u63a5\u53e3deviceInfo()");
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        // Set before the try, unlike most methods, so an exception from these assignments would
        // not be caught here.
        strApdu = "";
        strCmd = "7531";
        strType = "A2";
        try{
            isConnectFlow = 2;
            try{
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        // Timeout writes 2, so an outside 3 keeps its own failure message,
                        // separate from the timeout message.
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"connectStatus=  "+connectStatus);
            if(connectStatus != 1){
                if(connectStatus == 3){
                    throw new NullPointerException("A2\u6307\u4ee4\u4e1a\u52a1\u5931\u8d25");
                }
                throw new NullPointerException("A2\u6307\u4ee4\u4e1a\u52a1\u8d85\u65f6");
            }
            // 解析应答中的任何异常都报告为A2指令业务失败
            try{
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                // Characters 2–4 must be 00, otherwise the call fails. RecData shorter than that
                // throws inside this try and ends up with the same fixed failure message.
                if(!"00".equals(RecData.substring(2, 4))){
                    throw new NullPointerException("A2\u6307\u4ee4\u4e1a\u52a1\u5931\u8d25");
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                // Example: byte 4–6 worth 2 with 6–8 equal to 00 gives a non-OBU result with no
                // other fields. A value of 3, or 01 at 6–8, makes the code read manufacturer,
                // channel type and device ID from characters 10 to 40.
                if(EncodingUtil.hexStringToInt(RecData.substring(4, 6)) <= 2
                        && !"01".equals(RecData.substring(6, 8))){
                    deviceInfo.setOBU(false);
                }else{
                    deviceInfo.setManufacturer(RecData.substring(10, 14));
                    deviceInfo.setChanneltype(RecData.substring(14, 16));
                    // The device ID joins hex characters 16–24, the text of 24–32 from
                    // asciiToString2, and hex characters 32–40.
                    deviceInfo.setDeviceID(RecData.substring(16, 24) + EncodingUtil.asciiToString2(RecData.substring(24, 32))
                            + RecData.substring(32, 40));
                    deviceInfo.setOBU(true);
                }
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(deviceInfo);
            }catch(Exception e){
                throw new NullPointerException("A2\u6307\u4ee4\u4e1a\u52a1\u5931\u8d25");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 获取OBU随机数
     * @param type 1选DF01目录，其余选3F00目录
     * @param callback
     */

    public void getObuRandom(int type, ResultJLCallback callback) {
        // Selects a directory and then fetches a random value, both with strType AC00 through
        // runApduFlow. serviceInfo holds the answer data before the 9000 status.
        Log.e(TAG, "JL\u63a5\u53e3getObuRandom() type " + type);
        CZLocalLogPrinter.getInstance().writeLog(TAG, "JL\u63a5\u53e3getObuRandom() type " + type);
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AC00";
                // Per the documentation, type 1 chooses DF01 and any other value 3F00.
                ObuBleManager.apduText = type == 1 ? "0109010700A4000002DF01" : "0109010700A40000023F00";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1){
                throw new NullPointerException("\u9009\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "AC00";
                ObuBleManager.apduText = "010701050084000004";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1){
                throw new NullPointerException("\u83b7\u53d6\u968f\u673a\u6570\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            // Everything before the trailing 9000 is returned, and its length is not checked
            // against the 04 in the request.
            String random = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG,"random="+random);
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(random);
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 获取卡片随机数
     * @param type 1选3F00目录，其余选1001目录
     * @param callback
     */

    public void getcardRandom(int type, ResultJLCallback callback) {
        // Same two steps as getObuRandom but with strType A300. Type 1 selects 3F00 and any other
        // value 1001, so the mapping of type differs from getObuRandom's.
        Log.e(TAG, "JL\u63a5\u53e3getcardRandom() type " + type);
        CZLocalLogPrinter.getInstance().writeLog(TAG, "JL\u63a5\u53e3getcardRandom() type " + type);
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = type == 1 ? "0109010700A40000023F00" : "0109010700A40000021001";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1){
                throw new NullPointerException("\u9009\u6587\u4ef6\u8fde\u63a5\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A300";
                ObuBleManager.apduText = "010701050084000004";
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus != 1){
                throw new NullPointerException("\u83b7\u53d6\u968f\u673a\u6570\u4e1a\u52a1\u8d85\u65f6");
            }
            RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
            Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
            if(!RecData.endsWith("9000")){
                throw new NullPointerException(RecData);
            }
            String random = RecData.substring(0, RecData.length() - 4);
            Log.e(TAG,"random="+random);
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo(random);
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 系统信息写入
     * @param esamContent
     * @param callback
     */

    public void writeSysInfo(String esamContent, ResultJLCallback callback) {
        // Frames esamContent twice and sends it with strType AC00, returning the unwrapped answer
        // once it ends in 9000. No emptiness or parity check is made; an empty string is still
        // sent as a two-byte body, and null throws inside the try, giving the fixed send-failure
        // message.
        Log.e(TAG, "JL\u63a5\u53e3writeSysInfod()esamContent "+ esamContent);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3writeSysInfod()esamContent "+ esamContent);
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                String dataLen = EncodingUtil.desToHex(esamContent.length()/2, 2);
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "AC00";
                // Example: 10 bytes of content become 12 after 01 and its count, and 14 in
                // apduText after the second wrapper.
                esamContent = "01"+ dataLen + esamContent;
                String dataLen2 = EncodingUtil.desToHex(esamContent.length()/2, 2);
                ObuBleManager.apduText = "01"+ dataLen2 + esamContent;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        // Timeout writes 2, and every non-1 status falls into the same single
                        // failure branch below.
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }else{
                    iStatus.setServiceCode(1000);
                    iStatus.setServiceInfo(RecData);
                }
            }else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 车辆信息写入
     * @param esamContent
     * @param callback
     */

    public void writeCarInfo(String esamContent, ResultJLCallback callback) {
        // Same framing, strType and wait as writeSysInfo. The two differ only in how a non-9000
        // answer is reported.
        Log.e(TAG,"JL\u63a5\u53e3writeCarInfo()esamContent "+ esamContent );
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3writeCarInfo()esamContent "+ esamContent);
        ServiceStatus iStatus = new ServiceStatus();
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        try{
            try{
                String dataLen = EncodingUtil.desToHex(esamContent.length()/2, 2);
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "AC00";
                esamContent = "01"+ dataLen + esamContent;
                String dataLen2 = EncodingUtil.desToHex(esamContent.length()/2, 2);
                ObuBleManager.apduText = "01"+ dataLen2 + esamContent;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                // A non-9000 answer is reported with the same message as the no-answer branch, and
                // the answer itself is not passed on.
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
                }else{
                    iStatus.setServiceCode(1000);
                    iStatus.setServiceInfo(RecData);

                }
            }else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 写0015文件
     * @param command 写卡指令
     * @param callback
     */

    public void write15Info(String command, ResultJLCallback callback) {
        // Wraps a complete APDU twice, sends it with strType A300 through runApduFlow, and returns
        // the unwrapped answer when it ends in 9000. Otherwise the answer itself becomes the
        // failure message. The command's length and parity are not checked.
        Log.e(TAG,"JL\u63a5\u53e3write15Info()connect "+ command);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3write15Info()connect "+ command);
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                // command is a complete APDU in hex and is wrapped twice: a 5-byte command becomes
                // 7 bytes, then 9.
                String dataLen = EncodingUtil.desToHex(command.length()/2, 2);
                String content = "01"+ dataLen + command;
                String dataLen2 = EncodingUtil.desToHex(content.length()/2, 2);
                ObuBleManager.apduText = "01"+ dataLen2 + content;
                ObuBleManager.getInstance().runApduFlow(1, 0);

            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                if(!RecData.endsWith("9000")){
                    throw new NullPointerException(RecData);
                }else{
                    iStatus.setServiceCode(1000);
                    iStatus.setServiceInfo(RecData);
                }
            }else{
                throw new NullPointerException("\u5199\u6587\u4ef6\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    /**
     * 写0016文件
     * @param command 写卡指令
     * @param callback
     */

    public void write16Info(String command, ResultJLCallback callback){
        // Same framing and wait as write15Info; only the handling of a non-9000 answer differs.
        Log.e(TAG,"JL\u63a5\u53e3write16Info()connect "+ command);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3write16Info()connect "+ command);
        if(hasOpera){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            ServiceStatus iStatus = new ServiceStatus();
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        hasOpera = true;
        ServiceStatus iStatus = new ServiceStatus();
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "A300";
                String dataLen = EncodingUtil.desToHex(command.length()/2, 2);
                String content = "01"+ dataLen + command;
                String dataLen2 = EncodingUtil.desToHex(content.length()/2, 2);
                ObuBleManager.apduText = "01"+ dataLen2 + content;
                ObuBleManager.getInstance().runApduFlow(1, 0);

            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 0;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u6570\u636e\uff1a"+RecData);
                // An answer that is not 9000 fails with 1001 and the answer in serviceInfo.
                if(!RecData.endsWith("9000")){
                    iStatus.setServiceCode(1001);
                    iStatus.setServiceInfo(RecData);
                }else{
                    iStatus.setServiceCode(1000);
                    iStatus.setServiceInfo(RecData);
                }
            }else{
                throw new NullPointerException("\u5199\u6587\u4ef6\u4e1a\u52a1\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        callback.onResult(iStatus);
    }

    //************交易统一指令上传****************
    private ServiceStatus TransCommand(String dct) {
        Log.e(TAG,"JL\u63a5\u53e3TransCommand()");
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            return iStatus;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            return iStatus;
        }
        if(TextUtils.isEmpty(dct) || dct.length()%2 != 0){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u53c2\u6570\u6709\u8bef");
            return iStatus;
        }
        try{
            try{
                strCmd = "7531";
                // An empty strType with the whole string in strApdu differs from the other
                // runCmdFlow requests, which put the type in strType.
                strType = "";
                isConnectFlow = 5;
                strApdu = dct;
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("COS\u6307\u4ee4\u5931\u8d25");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        // Timeout writes 2, and any non-1 status produces the same message below.
                        connectStatus = 2;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                RecData = TlvParser.splitLengthPrefixed(RecData).get(0).substring(4);
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(1000);
                iStatus.setServiceInfo(RecData);

            }else{
                throw new NullPointerException("\u4e1a\u52a1\u8d85\u65f6");
            }
        } catch (Exception e) {
            iStatus.setServiceCode(1001);
            iStatus.setMessage(e.getMessage());
        }
        hasOpera = false;
        return iStatus;
    }


    /*******断开蓝牙*********/
    public void disconnectDevice(){
        // Reports through the callback field stored by setDisConnect. If disconnect throws, the
        // result is 1001 with a fixed message. The callback runs before apduEnabled is cleared, so
        // any operation it starts synchronously still passes the connection check.
        Log.e(TAG,"JL\u63a5\u53e3disconnectDevice()");
        ServiceStatus iStatus = new ServiceStatus();
        try{
            ObuBleManager.getInstance().disconnect();
            iStatus.setServiceCode(1000);
            iStatus.setServiceInfo("\u65ad\u5f00\u6210\u529f");
        }catch(Exception e){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u65ad\u5f00\u5931\u8d25");
        }
        if (callback != null)
            callback.onResult(iStatus);
        // Cleared whether or not disconnect succeeded, so every operation that checks apduEnabled
        // refuses until connectDevice runs again.
        ObuBleManager.getInstance().apduEnabled = false;
    }

    /**
     * Sends command unframed as ObuBleManager.apduText and returns the answer exactly as received,
     * not unwrapped by TlvParser. Success is 0 and failure -1 with the message in serviceInfo,
     * though the busy and not-connected refusals still return 1001 with a message.
     */
    public ServiceStatus TLVcomd(String command) {
        Log.e(TAG,"JL\u63a5\u53e3TLVcomd()");
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            return iStatus;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            return iStatus;
        }
        if(TextUtils.isEmpty(command) || command.length()%2 != 0){
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo("\u53c2\u6570\u6709\u8bef");
            return iStatus;
        }
        hasOpera = true;
        strCmd = "7531";
        strType = "A300";
        try{
            try{
                isConnectFlow = 2;
                ObuBleManager.apduText = command;
                ObuBleManager.getInstance().runApduFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                // The original exception's message is appended after the fixed prefix.
                throw new NullPointerException("\u5361\u7247\u6307\u4ee4\u5f02\u5e38:"+ e1.getMessage());
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        // Timeout writes 3, and every non-1 status ends in the single message
                        // below.
                        connectStatus = 3;
                    }
                }
            }
            Log.e(TAG,"while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(0);
                // substring(0, length()) yields the whole string, so the answer is passed through
                // unchanged.
                iStatus.setServiceInfo(RecData.substring(0, RecData.length()));
            }else{
                throw new NullPointerException("\u8d85\u6642");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo(e.getMessage());
        }
        hasOpera = false;
        return iStatus;
    }

    /**
     * 升级指令
     * @param command 升级指令内容
     * @return 执行结果
     */

    public String upgrade(String command) {
        // Sends command with request type AF and returns a String instead of a status. It checks
        // hasOpera and the command text but not apduEnabled. Any send failure or parsing exception
        // is reported as a fixed text.
        Log.e("test","\u63a5\u53e3upgrade()");
        String result = "";
        if(hasOpera){
            result = "\u5df2\u6709\u4e1a\u52a1\u8fdb\u884c\u4e2d";
            return result;
        }
        if(TextUtils.isEmpty(command)){
            result= "\u6307\u4ee4\u5185\u5bb9\u4e3a\u7a7a";
            return result;
        }
        if(command.length()%2 != 0){
            result = "\u6307\u4ee4\u957f\u5ea6\u4e0d\u6b63\u786e";
            return result;
        }
        hasOpera = true;
        try{
            try{
                strCmd = "7531";
                isConnectFlow = 2;
                strType = "AF";
                OBUManager.strApdu = command;
                ObuBleManager.getInstance().runCmdFlow(1, 0);
            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("\u6267\u884c\u5931\u8d25:");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        connectStatus = 3;
                    }
                }
            }
            Log.e("test","while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                // Characters 2–4 decide the result: 00 returns the whole answer, while 01, 02 and
                // 03 return BF01, BF02 and BF03. Any other flag, or an answer under four
                // characters, leaves the result as the empty string.
                if(RecData.length()>=4){
                    String uflag = RecData.substring(2, 4);
                    if("00".equals(uflag)){
                        result =  RecData;
                    }
                    else if("01".equals(uflag)){
                        result = "BF01";
                    }
                    else if("02".equals(uflag)){
                        result = "BF02";
                    }
                    else if("03".equals(uflag)){
                        result = "BF03";
                    }
                }
            }else {
                result = "\u8bbe\u5907\u8d85\u65f6";
            }
        }catch (Exception e) {
            e.printStackTrace();
            result = "\u6267\u884c\u5931\u8d25: ";
        }

        hasOpera = false;
        return result;
    }

    /************* 厂商指令执行 *******************/
    public ServiceStatus deviceCommand(String command){
        // Appends command to A501 as the request type with an empty payload and returns the raw
        // answer in serviceInfo. Success is 0 and every refusal or failure -1, with the message
        // also in serviceInfo.
        Log.e("test", "JL\u63a5\u53e3deviceCommand command = "+ command);
        CZLocalLogPrinter.getInstance().writeLog(TAG,"JL\u63a5\u53e3deviceCommand() command = "+ command);
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            return iStatus;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            return iStatus;
        }
        if(TextUtils.isEmpty(command) || command.length()%2 != 0){
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo("\u53c2\u6570\u6709\u8bef");
            return iStatus;
        }
        hasOpera = true;
        try{
            try{
                isConnectFlow = 2;
                strCmd = "7531";
                strType = "A501"+ command;
                strApdu = "";
                ObuBleManager.getInstance().runCmdFlow(1, 0);

            }catch(Exception e1){
                e1.printStackTrace();
                throw new NullPointerException("\u5382\u5546\u6307\u4ee4\u6267\u884c\u5931\u8d25:");
            }
            connectStatus = 0;
            ObuBleManager.linkStep = 1;
            startTime = System.currentTimeMillis();
            while(connectStatus == 0){
                try{
                    Thread.sleep(SLEEP_MILLIS);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    if(System.currentTimeMillis() - startTime > TIME_OUT){
                        // Timeout writes 2, so an outside 3 keeps the separate message in the
                        // branch below.
                        connectStatus = 2;
                    }
                }
            }
            Log.e("test","while end  "+connectStatus);
            if(connectStatus == 1){
                Log.e(TAG, "JL\u63a5\u53e3\u63a5\u6536\u5230\u7684\u6570\u636e"+RecData);
                iStatus.setServiceCode(0);
                iStatus.setServiceInfo(RecData);
            }else if(connectStatus == 3){
                throw new NullPointerException("\u5931\u8d25");
            }else {
                throw new NullPointerException("\u8d85\u65f6");
            }
        }catch (Exception e) {
            iStatus.setServiceCode(-1);
            iStatus.setServiceInfo(e.getMessage());
        }
        hasOpera = false;
        return iStatus;
    }


    /**** 查询版本********/
    public void getObuVersion(ResultJLCallback callback){
        // Checks busy and connection like the device operations but sends nothing, answering 0
        // with a fixed version string. hasOpera is never set here, so clearing it below changes
        // nothing.
        Log.e(TAG,"JL\u63a5\u53e3getObuVersion()");
        ServiceStatus iStatus = new ServiceStatus();
        if(hasOpera){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u5df2\u7ecf\u6709\u4e1a\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d");
            callback.onResult(iStatus);
            return;
        }
        if(!ObuBleManager.getInstance().apduEnabled){
            iStatus.setServiceCode(1001);
            iStatus.setMessage("\u8fde\u63a5\u5df2\u7ecf\u65ad\u5f00");
            callback.onResult(iStatus);
            return;
        }
        iStatus.setServiceCode(0);
        iStatus.setServiceInfo("V1.0");
        hasOpera = false;
        callback.onResult(iStatus);
    }

}
