/*
 * Singleton that takes a device reply already decoded to a hex string, stores it whole or with a
 * leading part cut off in OBUManager.RecData, and triggers the next step of ObuBleManager's
 * command flow. The first two characters select the reply kind and the next two are the status. A
 * status "00" reply of a listed kind calls runCmdFlow(1, 3), and any other status calls
 * runCmdFlow(1, 8). The public fields, mostly preset to zero-filled digit strings, and the static
 * sharedStatus can be read and changed by any caller.
 */
package com.example.obulibrary.com.obu.response;

import android.util.Log;

import com.example.obulibrary.com.obu.ble.ObuBleManager;
import com.example.obulibrary.com.obu.bean.CardInformation;
import com.example.obulibrary.com.obu.codec.ObuCommand;
import com.example.obulibrary.com.obu.util.EncodingUtil;
import com.example.obulibrary.com.service.OBUManager;

/**
 * @Description: 设备返回
 */
public class ObuResponseHandler {
    private static ObuResponseHandler instance;
    private boolean busy = false;
    private String lastData = "";
    private static final String logTag = "a";
    public String extraInfo = "";
    public String pendingData = "";
    public int state = -1;
    public String deviceId = "";
    public String errorMessage = "";
    public final String defaultMac = "010203040506";
    public String serialNo = "00000001";
    public String sequence = "00000001";
    public String reserved = "0000";
    public String amount = "00000000";
    public String initialBalance = "00000000";
    public CardInformation cardInfo = null;
    public String tradeInfo = "";
    public String responseFrame = "";
    public static String sharedStatus = "";

    /**
     * @param newData 新数据
     * @Title: handleResponse
     * @Description: 返回数据处理
     */
    public void handleResponse(String newData) {
        Log.e("wx", "解析后实际数据---> " + newData);

        // Cleared on every reply before parsing, so busy is false even if the parsing below
        // throws.
        this.busy = false;
        // newData must be non-null and hold at least four characters; a shorter string throws
        // StringIndexOutOfBoundsException here.
        if ("00".equals(newData.substring(2, 4))) {
            // B9 and BA drop the first six characters, B3 and BC drop the first ten, and B2, B5,
            // BF and BB keep the whole reply; a "00" reply of any other kind leaves RecData
            // unchanged and runs no flow step.
            if ("B2".equals(newData.substring(0, 2))) {
                OBUManager.RecData = newData;
                Log.e(logTag, " len = " + EncodingUtil.hexStringToInt(newData.substring(8, 10)));
                // Characters 8 and 9 are parsed as hex into the static ObuCommand.maxPackSize,
                // which is shared by later commands: "80" there gives 128.
                ObuCommand.maxPackSize = EncodingUtil.hexStringToInt(newData.substring(8, 10));
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("B5".equals(newData.substring(0, 2))) {
                OBUManager.RecData = newData;
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("B9".equals(newData.substring(0, 2))) {
                OBUManager.RecData = newData.substring(6);
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("B3".equals(newData.substring(0, 2))) {
                OBUManager.RecData = newData.substring(10);
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("BA".equalsIgnoreCase(newData.substring(0, 2))) {
                OBUManager.RecData = newData.substring(6);
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("BC".equalsIgnoreCase(newData.substring(0, 2))) {
                OBUManager.RecData = newData.substring(10);
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("BF".equalsIgnoreCase(newData.substring(0, 2))) {
                OBUManager.RecData = newData;
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            } else if ("BB".equalsIgnoreCase(newData.substring(0, 2))) {
                OBUManager.RecData = newData;
                ObuBleManager.getInstance().runCmdFlow(1, 3);
            }
        } else {
            // Any status other than "00" stores the full reply, status included, before the flow
            // is called with 8.
            OBUManager.RecData = newData;
            ObuBleManager.getInstance().runCmdFlow(1, 8);
        }
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static ObuResponseHandler getInstance() {
        // Created lazily on the first call and then kept for the life of the process; no lock
        // guards this check.
        if (instance == null) {
            instance = new ObuResponseHandler();
        }
        return instance;
    }
}
