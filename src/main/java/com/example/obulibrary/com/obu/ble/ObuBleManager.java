/*
 * Manages one BLE GATT link to an OBU and the command exchange over it, with most of its state
 * static or held by this singleton. advanceConnectState connects, discovers the fee7 service,
 * picks the fec7 write and fec8 indicate characteristics and turns on indications one descriptor
 * at a time. runCmdFlow builds frames for the command held in OBUManager's static fields, splits
 * each into 20-byte chunks and writes them one by one; for commands other than 4E21 and 4E23,
 * onCharacteristicWrite re-enters it for the next chunk. Incoming fec8 indications are reassembled
 * by the FE01 length header, parsed in handleResponse and passed to ObuResponseHandler.
 * runApduFlow wraps TLV-parsed APDU text into one length-tagged block sent through runCmdFlow, and
 * onFlowResult maps each outcome onto OBUManager's status fields.
 */
package com.example.obulibrary.com.obu.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.obulibrary.com.obu.codec.ApduBuffer;
import com.example.obulibrary.com.obu.codec.MessageParser;
import com.example.obulibrary.com.obu.codec.ObuCommand;
import com.example.obulibrary.com.obu.codec.TlvParser;
import com.example.obulibrary.com.obu.log.CZLocalLogPrinter;
import com.example.obulibrary.com.obu.response.ObuResponseHandler;
import com.example.obulibrary.com.obu.util.EncodingUtil;
import com.example.obulibrary.com.service.OBUManager;
import com.example.obulibrary.com.service.ServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ObuBleManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and therefore all of its
     * flow state.
     */
    private static ObuBleManager instance;
    /**
     * When true, sendHex sleeps sleepDurationMs milliseconds before each chunk write.
     */
    public boolean sleepBeforeSend = false;
    public int sleepDurationMs = 10;
    /**
     * Current step of runCmdFlow; static, so only one command flow can be in progress at a time.
     */
    public static int cmdStep;
    public static int retryCount;
    public static int linkStep;
    public static int timeoutCount;


    public static int defaultTimeoutMs = 3000;


    private Context context;


    private BluetoothGatt gatt = null;
    public BluetoothDevice bluetoothDevice = null;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;

    /**
     * Set only when onServicesDiscovered finds the fee7 service with at least one fec8 indicate
     * characteristic; sendBytes drops every write while it is false, and disconnect clears it.
     */
    private boolean serviceReady = false;
    private boolean discovering = false;


    public boolean flowAborted = false;
    /**
     * Gates runApduFlow step 0; the disconnect callback clears it.
     */
    public boolean apduEnabled = false;

    /**
     * Start time of the last timed event; runCmdFlow and handleResponse log the milliseconds since
     * it and then move it forward.
     */
    public static long lastTimestamp;
    public static long currentTimestamp;


    /**
     * Holds one of the state constants below; advanceConnectState reads and moves it.
     */
    public int connectState;

    public final int stateIdle = 0;
    public final int stateConnecting = 1;
    public final int stateConnectGatt = 2;
    public final int stateGattConnected = 3;
    public final int stateDiscoverServices = 4;
    public final int stateServicesDiscovered = 5;
    public final int stateInitialized = 6;
    public final int stateDone = 7;
    public final int stateAuthRequest = 8;
    public final int stateInitRequest = 9;
    public final int stateFailed = 10;


    public static boolean isReady;

    /**
     * Tracks which frame and which chunk of the current command are being sent; runCmdFlow and
     * onCharacteristicWrite move its indices.
     */
    public static ApduBuffer apduBuffer = new ApduBuffer();
    /**
     * Frames built by ApduBuffer.buildFrames for the current command, consumed in order by
     * cmdStepSend.
     */
    public static List<ApduBuffer> apduFrames = new ArrayList<>();

    /**
     * Total byte count announced by the FE01 header of the notification being reassembled;
     * receivedHex collects its hex text until the counts match.
     */
    private int expectedLength = 0;
    private String receivedHex = "";
    private String hexResponse = "";
    /**
     * Accumulates data of parsed messages whose ctl is neither 80 nor 00, until a 00 message
     * closes the sequence.
     */
    private static String partialResponse = "";

    /**
     * Timer and task are always cleared together by cancelTimeout.
     */
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    private List<Handler> handlers = new ArrayList<Handler>();
    private int handlerCount = 0;

    private final int maxAttempts = 3;
    private int connectAttempt = 0;

    private final int maxCommandRetries = 3;
    private final int cmdStepStart = 0;
    private final int cmdStepSend = 1;
    private final int cmdStepAwait = 2;
    private final int cmdStepFinish = 3;

    private int errorCount = 0;

    /**
     * Current step of runApduFlow; 0 parses TLV text, 1 sends, 2 collects responses, 3 sends a
     * follow-up.
     */
    public int apduStep;
    private final int retryLimit = 2;
    private final int statusPending = 1;
    private final int statusIdle = 0;
    private final int statusError = 3;
    /**
     * Filled by TLV parsing in step 0 and emptied after step 1 sends them, so step 2 finishes
     * unless entries are added again.
     */
    public List<String> apduCommands;
    /**
     * Step 2 appends each response here; responseCount counts the appends.
     */
    public StringBuilder resultBuffer;


    /**
     * TLV text that runApduFlow step 0 parses into apduCommands.
     */
    public static String apduText = "";
    /**
     * Hex strings of 20 bytes or fewer for the frame being sent, indexed by apduBuffer's chunk
     * index.
     */
    public ArrayList<String> currentChunks = new ArrayList<>();

    // 应答方式
    private int responseMode = 0;
    private final int resultReceived = 1;
    private final int resultLinked = 2;
    private final int resultSendFailed = 3;
    private final int resultReset = 4;
    private final int resultDisconnected = 5;
    private final int resultRead = 6;
    private final int resultState = 7;

    /**
     * Indicate-capable fec8 characteristics, enabled one per descriptor write; characteristicIndex
     * names the next to enable.
     */
    private ArrayList<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    private static byte characteristicIndex = 0;


    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ObuBleManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static ObuBleManager getInstance() {
        if (instance == null) {
            synchronized (ObuBleManager.class) {
                if (instance == null) {
                    instance = new ObuBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize()初始化 Activity上下文
     * @param context
     */
    public void Initialize(Context context){
        // Only the first non-null context is kept; later calls are ignored. connectGatt uses it.
        if(this.context == null){
            this.context = context;
        }
    }

    /**
     * 取消超时定时器
     */
    private int cancelTimeout(){
        // The task is cancelled before the timer, and both fields are nulled, so repeated calls
        // are harmless; the result is always 0.
        if (timeoutTask != null) {
            timeoutTask.cancel();// 将原任务从队列中移除
        }
        timeoutTask = null;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();// 清除队列中已取消的任务
        }
        timeoutTimer = null;
        return 0;
    }


    /**
     * 蓝牙连接状态
     * @param nForce
     * @param nState
     */
    public void advanceConnectState(int nForce, int nState){
        // A nonzero nForce jumps to nState; otherwise the call proceeds only when the machine
        // already sits at nState, so a callback arriving at the wrong step does nothing. For
        // example onServicesDiscovered calls (0, 5) and advances only if connectState is 5.
        if(nForce != 0){
            connectState = nState;
        }
        if (nState != connectState) {
            return;
        }
        boolean bContinue = true;
        // Cases that set bContinue fall straight into the next state; the others stop and wait for
        // a GATT callback or a later call to re-enter.
        while (bContinue) {
            bContinue = false;
            switch (connectState) {
                case stateIdle:     // 0
                    // Forcing state 0 closes any old GATT and leaves the machine at
                    // stateConnecting without continuing; a call with state 1 is needed to
                    // proceed.
                    connectAttempt = 0;
                    if (gatt != null) {
                        gatt.close();
                    }
                    connectState = stateConnecting;
                    break;
                case stateConnecting:   // 1
                    connectState = stateConnectGatt;       // 2
                    connectAttempt = 0;
                    bContinue = true;
                    break;
                case stateConnectGatt:    // 建立GATT连接
                    // autoConnect is false, so a direct connection is attempted; bluetoothDevice
                    // must have been set first. Connection events come to gattCallback.
                    gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
                    connectState = stateGattConnected;      // 3
                    break;
                case stateGattConnected:     // 清空地址
                    MessageParser.lastAddress = "";
                    connectState = stateDiscoverServices;      // 4
                    bContinue = true;
                    break;
                case stateDiscoverServices:     // 发现服务
                    // Discovery completes asynchronously in onServicesDiscovered, which advances
                    // from stateServicesDiscovered.
                    gatt.discoverServices();
                    connectState = stateServicesDiscovered;      // 5
                    break;
                case stateServicesDiscovered:
                    connectState = stateInitialized;
                    bContinue = true;
                    break;
                case stateInitialized:
                    // Reaching here with serviceReady set means the link can carry writes.
                    if (serviceReady) {
                        Log.e("MainConnect", "连接 初始化成功");
                    }
                    break;

                case stateDone:
                    break;
                case stateAuthRequest:
                    try {
                        // RecData must equal deviceMAC; a mismatch sets result 4 and drops the
                        // link, a match starts command 4E21 with the first four hex characters of
                        // RecData.
                        String strAddr = OBUManager.RecData;
                        Log.e("wxrenzheng", "Mac" + strAddr + "deviceMAC" + OBUManager.deviceMAC);
                        if (!OBUManager.deviceMAC.equals(strAddr)) {
                            OBUManager.nBleConnectResult = 4;
                            Log.e("wxrenzheng", "");
                            disconnect();
                        } else {
                            // Data shorter than four characters throws here; the catch below then
                            // disconnects.
                            String strSeq = OBUManager.RecData.substring(0, 4);
                            Log.e("wxrenzheng", "");
                            OBUManager.strCmd = "4E21";
                            OBUManager.strType = "";
                            OBUManager.strApdu = strSeq;
                            runCmdFlow(1, cmdStepStart);
                            OBUManager.RecData = "";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        disconnect();
                        Log.e("wxrenzheng", "");
                    }
                    break;
                case stateInitRequest:
                    try {
                        // Empty RecData sets result 5; otherwise hex characters 12 to 16 become
                        // the payload of command 4E23. Too short data or null RecData throws and
                        // also yields result 5.
                        if (OBUManager.RecData.isEmpty() || "".equals(OBUManager.RecData)) {
                            OBUManager.nBleConnectResult = 5;
                            Log.e("wxrenzheng", "");
                        } else {
                            String strSeq = OBUManager.RecData.substring(12, 16);
                            Log.e("wxrenzheng", "");
                            OBUManager.strCmd = "4E23";
                            OBUManager.strType = "";
                            OBUManager.strApdu = strSeq;
                            runCmdFlow(1, cmdStepStart);
                            OBUManager.RecData = "";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        OBUManager.nBleConnectResult = 5;
                        Log.e("wxrenzheng", "");
                    }
                    break;

                case stateFailed:
                    // Resets the retry state and sends an empty command with isConnectFlow set to
                    // 2.
                    flowAborted = false;
                    retryCount = 0;
                    OBUManager.isConnectFlow = 2;
                    OBUManager.strCmd = "";
                    OBUManager.strType = "";
                    OBUManager.strApdu = "";
                    runCmdFlow(1, cmdStepStart);
                    break;

                case 99:
                    // Cancels any pending timeout and reports state 4, which sets
                    // OBUManager.connectStatus to 2.
                    cancelTimeout();
                    flowAborted = false;
                    retryCount = 0;
                    onFlowResult(0, 4, "", "");
                    break;
            }
        }
    }


    public void postToMain(Runnable runnable){
        // 指定主线程looper
         new Handler(Looper.getMainLooper()).post(runnable);
    }


    /**
     * 指令发送流程
     * @param nForce 非0时强制切换至 nState
     * @param nState 目标状态
     */
    public void runCmdFlow(int nForce, int nState) {
        Log.i("weixinsetCmd", "BleCmdFlow");
        if (nForce != 0) {   // 需要强制切换至指定状态时使用
            cmdStep = nState;
        }
        // Same gating as advanceConnectState: unforced calls do nothing unless cmdStep already
        // equals nState.
        if (nState != cmdStep) {
            return;
        }
        boolean bContinue = true;

        while (bContinue) {
            bContinue = false;
            switch (cmdStep) {
                case cmdStepStart:          // 0
                    currentTimestamp = System.currentTimeMillis();
                    Log.i("MainConnect", "业务开始时间" + currentTimestamp);
                    ObuBleManager.lastTimestamp = currentTimestamp;
                    try {
                        // The command is parsed from hex: 4E21 is 20001 and 4E23 is 20003, and
                        // only those two keep the current sequence number; every other command
                        // advances it first.
                        int nCmd = EncodingUtil.hexStringToInt(OBUManager.strCmd);
                        Log.e("weixinsetCmd ", "" + nCmd + "  strType\n"
                                + OBUManager.strType + "" + OBUManager.strApdu);
                        if(nCmd != 20001 && nCmd != 20003){
                            ObuCommand.nextSequence();
                        }
                        // If parsing or building throws, apduFrames keeps its previous content and
                        // the flow still moves on to sending.
                        apduFrames = ApduBuffer.buildFrames(nCmd, OBUManager.strType, OBUManager.strApdu);    // 生成了一条或者多条指令
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cmdStep = cmdStepSend;      // 1
                    bContinue = true;
                    break;
                case cmdStepSend:
                    // 设置待发送的报文列表
                    apduBuffer.setFrames(apduFrames);
                    // 如果还有待发送的报文
                    if(apduBuffer.hasNextFrame()){
                         currentChunks = splitIntoChunks(apduFrames.get(apduBuffer.getFrameIndex()));

                        // 将拆分好的分包设置进 ApduBuffer
                         apduBuffer.setChunks(currentChunks);
                         bContinue = true;
                    }else{
                        apduBuffer.setFrameIndex(0);
                    }
                    cmdStep = cmdStepAwait;    // 2
                    break;
                case cmdStepAwait:
                    // Sends one chunk and returns; onCharacteristicWrite advances the chunk index
                    // and forces this step again, so chunks go out strictly one write at a time.
                    if (apduBuffer.hasNextChunk()) {
                         sendHex(currentChunks.get(apduBuffer.getChunkIndex()));
                    } else {
                        // All chunks of this frame are written, so the next frame is selected and
                        // cmdStepSend is re-entered recursively, which sends that frame's first
                        // chunk.
                        apduBuffer.nextFrame();
                        apduBuffer.setChunkIndex(0);
                        runCmdFlow(1, cmdStepSend);
                        break;
                    }
                    break;
                case cmdStepFinish:
                    Log.e("", "STEP_CMD_4");
                    // Logs the elapsed milliseconds since the flow began and reports state 1 with
                    // the received data.
                    currentTimestamp = System.currentTimeMillis();
                    Log.i("MainConnect","业务结束时间" + (currentTimestamp - ObuBleManager.lastTimestamp));
                    ObuBleManager.lastTimestamp = currentTimestamp;
                    onFlowResult(OBUManager.isConnectFlow, 1, OBUManager.strCmd, OBUManager.RecData);
                    break;
                case 4:
                    Log.i("MainConnect", "STEP_CMD_5");
                    // These numbered steps stop the timeout; 8 reports state 6, 9 and 10 report
                    // state 3, and 11 reports state 7.
                    cancelTimeout();
                    break;
                case 5:
                    Log.i("MainConnect", "STEP_CMD_6");
                    cancelTimeout();
                    break;

                case 8:
                    Log.i("MainConnect", "STEP_CMD_ERROR");
                    cancelTimeout();
                    onFlowResult(OBUManager.isConnectFlow, 6, "", "");
                    break;
                case 9:
                    Log.i("MainConnect", "STEP_CMD_9");
                    cancelTimeout();
                    onFlowResult(OBUManager.isConnectFlow, 3, "", "");
                    break;
                case 10:
                    Log.i("MainConnect", "STEP_CMD_10");
                    cancelTimeout();
                    onFlowResult(OBUManager.isConnectFlow, 3, "", "");
                    break;
                case 11:
                    Log.i("MainConnect", "STEP_CMD_ERROR");
                    cancelTimeout();
                    onFlowResult(OBUManager.isConnectFlow, 7, "", "");
                    break;
            }
        }
    }

    /**
     * responseCount is raised once per response collected by runApduFlow step 2 and is put, in
     * hex, in front of the combined result.
     */
    public int sentCount = 0;
    public int receivedCount = 0;
    public int responseCount = 0;

    /**
     * 发送一包十六进制数据，可选先休眠
     * @param strHex
     */
    private void sendHex(String strHex) {
        // The hex text must have an even number of characters to map to whole bytes.
        byte[] nBuf = EncodingUtil.hexStringToByte(strHex);
        if (sleepBeforeSend) {
            try {
                Thread.sleep(sleepDurationMs);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                // In finally, so the chunk is still sent when the sleep is interrupted.
                sendBytes(nBuf);
            }
        } else {
            sendBytes(nBuf);
        }
        return;
    }


    /**
     * 拼接指令
     */
    private String buildApduHex(ApduBuffer apdu) {
        String hex;
        // When getCommand is non-empty the full frame is built with sub-command, length and
        // trailer; otherwise only head, type, sequence, command and payload are joined.
        if (!"".equals(apdu.getCommand()) && !"".equals(apdu.getCommand())) {
            hex = apdu.getHead() + apdu.getType() +
                    apdu.getSequence() + apdu.getCommand() +
                    apdu.getSubCommand() + apdu.getLength() +
                    apdu.getPayload() + apdu.getTrailer();
        } else {
            hex = apdu.getHead() + apdu.getType() +
                    apdu.getSequence() + apdu.getCommand() +
                    apdu.getPayload();
        }
        return hex;
    }


    /**
     * 将整包数据按20字节拆分
     * @param apdu
     * @return
     */
    private ArrayList<String> splitIntoChunks(ApduBuffer apdu) {
        ApduBuffer cmdApdu = new ApduBuffer();
        ArrayList<String> array = new ArrayList<String>();
        // Joins the frame fields into one hex string; every two characters are one byte.
        String fullCommand = buildApduHex(apdu);
        CZLocalLogPrinter.getInstance().writeLog("MainConnect", "微信协议发送的一整包数据 ---> " + fullCommand);

        // An empty frame yields null instead of an empty list.
        if(fullCommand.isEmpty() || "".equals(fullCommand)){
            return null;
        }

        // Chunk count is the byte length divided by 20, rounded up. For a 45-byte command (90 hex
        // characters), 45 / 20 is 2 with remainder 5, so there are 3 chunks of 20, 20 and 5 bytes.
        int chunkSize = 20;
        int chunkCount = 0;
        if (fullCommand.length() / 2 % chunkSize == 0) {
            chunkCount = fullCommand.length() / 2 / chunkSize;
        } else {
            chunkCount = fullCommand.length() / 2 / chunkSize + 1;
        }
        // 拆分报文  拆分为20字节为一包的字节
        for (int i = 0; i < chunkCount; i++) {
            String chunk;
            // Full chunks take 40 hex characters off the front; whatever remains is taken as the
            // last chunk, shorter than 20 bytes and unpadded.
            if (fullCommand.length() / 2 >= chunkSize) {
                chunk = fullCommand.substring(0, chunkSize * 2);   // 每包20字节，即40个十六进制字符
                fullCommand = fullCommand.substring(chunkSize * 2, fullCommand.length());
                array.add(chunk);
            } else {
                int strAddLen = chunkSize - fullCommand.length() / 2;
                for (int ilen = 0; ilen < strAddLen; ilen++) {
                }
                chunk = fullCommand;
                array.add(chunk);
            }
        }
        return array;
    }


    /**
     * 给逻辑层返回连接状态
     * @param nFlow
     * @param nState
     * @param strCmd
     * @param strRec
     */
    public void onFlowResult(int nFlow, int nState, String strCmd, String strRec) {
        // nFlow names the caller: 0 and the default go to OBUManager's status fields, while 1
        // hands the result to runApduFlow step 2. nState is the outcome code.
        Log.i("test", "" + nFlow + ",type=" + nState);
        switch (nState) {
            case 3:
                // Failure: flow 1 sets responseMode 1 so APDU step 2 reports the failure; the
                // other flows set connectStatus 2.
                if (nFlow == 0) {
                    OBUManager.connectStatus = 2;
                } else if (nFlow == 1) {
                    responseMode = 1;   // 应答方式
                    runApduFlow(1, 2);   // APDU
                } else {
                    OBUManager.connectStatus = 2;
                }
                break;
            case 4:
                OBUManager.connectStatus = 2;
                break;
            case 2:
                OBUManager.connectStatus = 1;
                OBUManager.nBleConnectResult = 1;
                break;
            case 1:
                // Success: flow 0 marks the device readable and connected, flow 1 sets
                // responseMode 0 so step 2 stores RecData and continues, the other flows set
                // connectStatus 1.
                if (nFlow == 0) {
                    OBUManager.readFlag = true;
                    OBUManager.connectStatus = 1;
                    OBUManager.nBleConnectResult = 1;
                } else if (nFlow == 1) {
                    responseMode = 0;   // 应答方式
                    runApduFlow(1, 2);
                } else {
                    OBUManager.connectStatus = 1;
                }

                break;
            case 5:
                // Reports service code 1000 to the callback registered on OBUManager, if any; the
                // disconnect callback and a disabled APDU flow both end here.
                ServiceStatus serviceStatus = new ServiceStatus();
                serviceStatus.setServiceCode(1000);
                serviceStatus.setServiceInfo("");
                if (OBUManager.getinstance().callback != null)
                    OBUManager.getinstance().callback.onResult(serviceStatus);
                break;
            case 6:
                // Flow 0 is treated as connected and readable; any other flow marks the device
                // unreadable with connectStatus 3.
                if (nFlow == 0) {
                    OBUManager.readFlag = true;
                    OBUManager.connectStatus = 1;
                    OBUManager.nBleConnectResult = 1;
                } else {
                    OBUManager.readFlag = false;
                    OBUManager.connectStatus = 3;
                }
                break;
            case 7:
                if (nFlow == 0) {
                    // Reads the second byte of RecData (hex characters 2 to 4): 01 or 02 leave
                    // readFlag false, any other value sets it true. RecData shorter than four
                    // characters throws here, and nothing catches it.
                    if ("01".equals(OBUManager.RecData.substring(2, 4))) {
                        OBUManager.readFlag = false;
                    } else if ("02".equals(OBUManager.RecData.substring(2, 4))) {
                        OBUManager.readFlag = false;
                    } else {
                        OBUManager.readFlag = true;
                    }
                    OBUManager.connectStatus = 1;
                    OBUManager.nBleConnectResult = 1;
                } else {
                    OBUManager.readFlag = false;
                    OBUManager.connectStatus = 2;
                }
                break;
        }
    }


    /**
     * 断开并关闭 GATT 连接
     */
    public void disconnect() {
        try {
            // gatt.disconnect runs later on the main thread and reads the gatt field then, not
            // now.
            if (gatt != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        gatt.disconnect();
                    }
                });
            }
        } catch (Exception ex) {
            // Do nothing
        } finally {
            // The gatt is closed by the disconnect callback, which a close here would cut off.
            serviceReady = false;
            // Cleared at once, without waiting for the disconnect callback, so sendBytes drops
            // writes immediately.
            discovering = false;
        }
    }

    public void sendBytes(byte[] nData) {
        // Writes are dropped without notice while the service is not ready or the data is null.
        if (serviceReady) {
            if (nData == null) {
                return;
            }
            writeBytes(nData);
        }
    }

    /**
     * 微信写数据
     * @param nData
     */
    private void writeBytes(byte[] nData) {
        if (nData == null) {
            Log.e("MainConnect", "Send failed. The content is null.");
            return;
        }
        Log.e("wxSend", "微信协议发送 ---> " + EncodingUtil.bytesToHexString(nData));

        EncodingUtil.writeLog("微信协议发送 ---> " + EncodingUtil.bytesToHexString(nData));
        CZLocalLogPrinter.getInstance().writeLog("MainConnect", "微信协议发送 ---> " + EncodingUtil.bytesToHexString(nData));
        // The value is set on the shared characteristic and the write is queued; its completion
        // arrives in onCharacteristicWrite, which drives the next chunk.
        writeCharacteristic.setValue(nData);
        gatt.writeCharacteristic(writeCharacteristic);
    }



    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Must be set before advanceConnectState reaches stateConnectGatt, where connectGatt is
        // called on it.
        this.bluetoothDevice = bluetoothDevice;
    }


    /**
     * APDU 指令组包与应答处理流程
     * @param nForce
     * @param nState
     */
    public void runApduFlow(int nForce, int nState) {
        // Same gating as the other step machines: unforced calls run only when apduStep equals
        // nState.
        if (nForce != 0) {
            apduStep = nState;
        }
        if (nState != apduStep) {
            return;
        }
        boolean bContinue = true;
        while (bContinue) {
            bContinue = false;
            switch (apduStep) {
                case 0:             // 0
                    // With APDU disabled the flow ends at once and reports state 5, which reaches
                    // the registered callback.
                    if (!apduEnabled) {
                        onFlowResult(OBUManager.isConnectFlow, 5, "", "");
                        return;
                    }
                    Log.e("MainConnect", "APDULIST " + apduText);
                    apduCommands = TlvParser.parseTlvList(apduText);
                    apduStep = 1;
                    bContinue = true;
                    break;
                case 1:
                    Log.i("MainConnect", "");
                    apduStep = 2;
                    String fullCmd = "";
                    // All queued commands are joined into one block, sent as a single command.
                    for (int i = 0; i < apduCommands.size(); i++) {
                        Log.e("MainConnect", "cmdList.get(i) " + apduCommands.get(i));
                        fullCmd += apduCommands.get(i);
                    }
                    String strLen = "";
                    // Length encoding for the joined block: up to 80 bytes uses one length field;
                    // 81 to 255 bytes get prefix 81; larger blocks get prefix 82 with a four-digit
                    // field. A 100-byte block therefore starts 80 81 and its length. The 80 tag
                    // goes in front of all of it.
                    if ((fullCmd.length() / 2) <= 80) {
                        strLen = EncodingUtil.desToHex((fullCmd.length() / 2), 2);
                    } else {
                        int apdulen = fullCmd.length() / 2;
                        Log.e("MainConnect", "strlen " + apdulen);
                        if (apdulen <= 255) {
                            strLen = "81" + EncodingUtil.desToHex((apdulen), 2);
                        } else {
                            strLen = "82" + EncodingUtil.desToHex((apdulen), 4);
                        }
                    }
                    fullCmd = "80" + strLen + fullCmd;
                    EncodingUtil.desToHex((fullCmd.length() / 2), 4);
                    OBUManager.strApdu = fullCmd;
                    Log.e("wxflag", OBUManager.strApdu + "");
                    // Sends with whatever strCmd and strType the previous caller left in
                    // OBUManager.
                    runCmdFlow(1, cmdStepStart);
                    apduCommands.clear();
                    break;
                case 2:
                    // In response mode 0 each response is appended; while commands remain the flow
                    // loops back to step 1, otherwise the hex response count is put in front of
                    // the joined results.
                    if (responseMode == 0) {
                        responseCount++;
                        resultBuffer.append(OBUManager.RecData);
                        Log.e("MainConnect", "strResult=" + resultBuffer.toString());

                        if (!apduCommands.isEmpty()) {
                            Log.i("MainConnect", "");
                            apduStep = 1;
                            bContinue = true;
                            break;
                        } else {
                            String nLen = EncodingUtil.addzero(Integer.toHexString(responseCount), 1);
                            nLen += resultBuffer.toString();
                            // Setting isConnectFlow to 2 first makes onFlowResult take its default
                            // branch, so the result is not routed back into this step.
                            OBUManager.isConnectFlow = 2;
                            Log.i("MainConnect", "STEP_APDU_3 接收结束 nGoon=" + 0);
                            OBUManager.RecData = resultBuffer.toString();
                            onFlowResult(OBUManager.isConnectFlow, 1, OBUManager.strCmd, nLen);
                        }
                    } else {
                        // Response mode 1 means the command failed; reporting state 3 with flow 2
                        // sets connectStatus 2.
                        OBUManager.isConnectFlow = 2;
                        Log.i("MainConnect", "");
                        onFlowResult(OBUManager.isConnectFlow, 3, "", "");
                        break;
                    }
                    break;
                case 3:
                    OBUManager.strCmd = "";
                    OBUManager.strType = "";
                    // Sends a follow-up with empty command and type, carrying the second byte of
                    // RecData as payload.
                    OBUManager.strApdu = OBUManager.RecData.substring(2, 4);
                    ObuBleManager.getInstance().runCmdFlow(1, cmdStepStart);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 开启特征值的通知并写入描述符
     */
    private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Without a GATT no notification is enabled and the chain of descriptor writes stops.
        if (gatt == null) {
            Log.w("MainConnect", "BluetoothAdapter not initialized");
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        try {
            // 2902 is the standard Client Characteristic Configuration descriptor, which the
            // device reads to start sending.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The second setValue replaces the first, so the descriptor is written with the
                // indication value.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // The write's completion triggers onDescriptorWrite, which enables the next
                // characteristic; a missing descriptor returns false and no callback follows.
                return gatt.writeDescriptor(descriptor);
            }
            return false;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * 依次开启下一个特征值的通知
     */
    public boolean enableNextNotification(BluetoothGatt gatt, boolean enabled) {
        // Once the index reaches the list size every characteristic has been handled and true is
        // returned; otherwise the post-increment moves the index past the one being enabled.
        if (characteristicIndex == notifyCharacteristics.size()) {
            return true;
        }
        return enableNotification(gatt, notifyCharacteristics.get(characteristicIndex++), enabled);
    }


    /**
     * Dispatches one reassembled message by its ctl byte. 80 is handed over whole; 00 ends a
     * sequence, so the earlier partial data is put in front of this message's data and cleared.
     * Any other ctl appends the data and yields the marker 1, so nothing is dispatched. For
     * example ctl 01 with data AA, then ctl 00 with data BB, delivers AABB. A message that fails
     * to parse is only logged, and partialResponse keeps what it had.
     */
    public void handleResponse(BluetoothGatt gatt, byte[] value) {

        hexResponse = EncodingUtil.bytesToHexString(value);
        currentTimestamp = System.currentTimeMillis();
        Log.i("MessageBuilder", "" + (currentTimestamp - ObuBleManager.lastTimestamp));
        ObuBleManager.lastTimestamp = currentTimestamp;
        Log.e("MainConnect", "接收的总数据recall<-------" + hexResponse);
        CZLocalLogPrinter.getInstance().writeLog("MainConnect", "" + hexResponse);

        Object result;
        try {
            ObuCommand command = (ObuCommand) MessageParser.parseMessage(hexResponse);
            result = command;
            if ("80".equals(command.getCtl())) {
                result = command;
            } else if ("00".equals(command.getCtl())) {  // 终点
                partialResponse += command.getData();
                command.setData(partialResponse);
                partialResponse = "";
            } else {    // 分包未结束，继续累加
                partialResponse += command.getData();
                result = Integer.valueOf(1);
            }
        } catch (Exception ex) {
            Log.e("MainConnect", "解析异常，收到的数据不正确" + hexResponse);
            ex.printStackTrace();
            return;
        }


        if (result == null) {
            Log.e("MainConnect", "disable failed. result == null");
            return;
        }
        // ObuCommand results give their data to ObuResponseHandler; an ApduBuffer result gives its
        // payload and then resets the parser session.
        if (result instanceof ObuCommand) {
            try {
                EncodingUtil.writeLog("最终通道指令返回<----" + ((ObuCommand) result).getData());
                ObuResponseHandler.getInstance().handleResponse(((ObuCommand) result).getData());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (result instanceof ApduBuffer) {
            try {
                ObuResponseHandler.getInstance().handleResponse(((ApduBuffer) result).getPayload());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            MessageParser.resetSession();
        }
    }

    /**
     * The link's event source: connection changes, discovery, descriptor and write completions and
     * indications all arrive here and drive the step machines above.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect the machine advances only if it is still at stateGattConnected, where
            // connectGatt left it.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                advanceConnectState(0, stateGattConnected);
                Log.e("MainConnect", "连接成功的回调");
                CZLocalLogPrinter.getInstance().writeLog("MainConnect", "连接成功的回调");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e("MainConnect", "断开连接的回调" + " " + OBUManager.isConnectFirst);
                CZLocalLogPrinter.getInstance().writeLog("MainConnect", "断开连接的回调" + " " + OBUManager.isConnectFirst);
                // On disconnect the stored GATT is closed, the MAC, received data and APDU flag
                // are cleared, and state 5 notifies the registered callback.
                ObuBleManager.this.gatt.close();
                OBUManager.deviceMAC = "";
                OBUManager.RecData = "";
                apduEnabled = false;
                onFlowResult(2, 5, "", "");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> gattServiceList = gatt.getServices();
            // The fee7 service is required; without it the link stays not ready and the connect
            // machine stays at stateServicesDiscovered.
            BluetoothGattService gattService = gatt.getService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
            if (gattServiceList == null || gattService == null) {
                serviceReady = false;
                return;
            }
            List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
            notifyCharacteristics.clear();
            characteristicIndex = 0;
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                int charaProp = characteristic.getProperties();
                // substring(4, 8) of a UUID string is its 16-bit short form, so 0000fec8-0000-...
                // gives fec8. Indicate-capable fec8 characteristics are queued, a writable fec7
                // becomes the write target, and the last readable characteristic is kept.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0 && "fec8".equals(characteristic.getUuid().toString().substring(4, 8))) {
                    notifyCharacteristics.add(characteristic);
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 && "fec7".equals(characteristic.getUuid().toString().substring(4, 8))) {
                    writeCharacteristic = characteristic;
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    readCharacteristic = characteristic;
                }
            }
            // With no indicate characteristic the device cannot answer, so the link stays not
            // ready.
            if (notifyCharacteristics.size() < 1) {
                serviceReady = false;
                return;
            }
            serviceReady = true;
            // Enables the first characteristic here; onDescriptorWrite enables the rest one at a
            // time.
            enableNotification(gatt, notifyCharacteristics.get(characteristicIndex++), true);
            advanceConnectState(0, stateServicesDiscovered);
            discovering = false;
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.e("MainConnect", "UUID = " + characteristic.getUuid());
            // Only fec8 indications are reassembled; other characteristics are only logged.
            if ("0000fec8-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                 String strNOTIFYRecData = EncodingUtil.bytesToHexString(characteristic.getValue());
                Log.e("MainConnect", strNOTIFYRecData + "");
                CZLocalLogPrinter.getInstance().writeLog("MainConnect", strNOTIFYRecData + "");
                // A packet starting FE01 begins a new message and resets the buffer; bytes 2 and 3
                // give the total length in bytes, header included. For example FE01001C announces
                // 28 bytes, so a 20-byte packet and then an 8-byte packet complete it. Only an
                // exact match dispatches the message.
                String strHeader = strNOTIFYRecData.length() > 4 ? strNOTIFYRecData.substring(0, 4) : "";
                // 包头：记录总长度；否则为后续分包，继续拼接
                if ("FE01".equals(strHeader)) {
                    expectedLength = EncodingUtil.hexStringToInt(strNOTIFYRecData.substring(4, 8));
                    receivedHex = strNOTIFYRecData;
                } else {
                    receivedHex += strNOTIFYRecData;
                }
                if (expectedLength == receivedHex.length() / 2) {
                    byte nBuf[] = EncodingUtil.hexStringToByte(receivedHex);
                    handleResponse(gatt, nBuf);
                    receivedHex = "";
                    expectedLength = 0;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Each finished descriptor write starts the next; the status is not checked.
            enableNextNotification(gatt, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // For 4E23 a successful write sets the connect result to 1, and 4E21 only logs. Other
            // commands advance the chunk index and re-enter cmdStepAwait, which sends the next
            // chunk or moves to the next frame. A failed write advances nothing and re-enters no
            // step.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if ("4E23".equals(OBUManager.strCmd)) {
                    OBUManager.nBleConnectResult = 1;
                    Log.e("MainConnect", "4E23 Send GATT_SUCCESS!!!!");
                } else if ("4E21".equals(OBUManager.strCmd)) {
                    Log.e("MainConnect", "4E21 Send GATT_SUCCESS!!!!");
                } else {
                    Log.e("MainConnect", "7531 Send GATT_SUCCESS!!!!");
                    apduBuffer.nextChunk();
                    runCmdFlow(1, cmdStepAwait);
                }
            } else {
                // 发送失败
                Log.e("MainConnect", "Send failed!!!!");
            }
        }
    };

}
