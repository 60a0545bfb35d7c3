/*
 * Writes messages to android.util.Log under one fixed tag, reports whether the shared Bluetooth
 * state in BuleCommonConstants is usable, and repacks length-prefixed command lists into TPDU and
 * APDU layouts. The class holds no state of its own. buildTpdu and buildApdu log their packed
 * result before returning it.
 */
package com.aldaria.etcble.util;

import android.util.Log;

import com.aldaria.etcble.constants.BuleCommonConstants;

public class LogUtil {
    /**
     * Tag attached to every message the logging methods write.
     */
    private static final String TAG = "wjsdk.jar";
    /**
     * Returns true only when connectState is not 21 and the callback, device and adapter are all
     * non-null.
     */
    public static boolean isBluetoothReady()
    {
        // The checks run in order, and any single failure leaves the result false.
        boolean isSetServiceSucceed = false;
        //判断是否设置服务成功
        if(BuleCommonConstants.connectState==BuleCommonConstants.LINK_DOWN)
        {
            isSetServiceSucceed = false;
        }else if(BuleCommonConstants.bleService==null)
        {
            isSetServiceSucceed = false;
        }else if(BuleCommonConstants.bluetoothDevice==null)
        {
            isSetServiceSucceed = false;
        }else if(BuleCommonConstants.bluetoothAdapter==null) {
            isSetServiceSucceed = false;
        }else {
            isSetServiceSucceed = true;
        }
        return   isSetServiceSucceed;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    //打印警告
    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    //打印错误
    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    //打印调试
    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Same as info: both write at info level, just as e matches error and d matches debug.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }
    //构建TPDU头
    public static byte[] buildTpdu(byte[] rawData, int rawDataLen) {
        // Input layout: rawData[0] holds the entry count, then each entry is a length byte
        // followed by that many bytes; rawDataLen is clamped to the array size.
        int dataLen = Math.min(rawDataLen, rawData.length);
        // The output needs two bytes per entry for at most ten entries, plus data bytes that never
        // exceed dataLen, so dataLen + 20 always suffices.
        byte[] cmdTpduBuffer=new byte[Math.max(dataLen, 0)+20];
        byte[] cmdTlvlen = new byte[10];
        byte[][] tempDataBuffer=new byte[10][256];
        int totalTlvlistNum = dataLen > 0 ? rawData[0] : 0;
        int i;
        int tlvoffset = 0x01;
        int rawindex = 0;
        while (tlvoffset < dataLen && rawindex < cmdTlvlen.length)
        {
            //获取消息TLV长度
            byte nTLVLen=rawData[tlvoffset];
            // Parsing stops at a negative length or at an entry that would run past dataLen, and
            // at most ten entries are read.
            if (nTLVLen < 0 || nTLVLen > tempDataBuffer[rawindex].length || tlvoffset + 1 + nTLVLen > dataLen)
            {
                break;
            }
            rawindex++;
            tlvoffset++;
            cmdTlvlen[rawindex-1]=nTLVLen;
            for(int w=0;w<nTLVLen;w++)
            {
                tempDataBuffer[rawindex-1][w]=rawData[tlvoffset];
                tlvoffset++;
            }
        }
        int index =0;
        // The count comes from rawData[0], capped at ten. Declared entries that were not parsed
        // are written with length 0, and a count byte of 0x80 or above is negative and writes
        // nothing.
        int tlvCount = Math.min(totalTlvlistNum, cmdTlvlen.length);
        for(i=0;i<tlvCount;i++)
        {
            // Each entry is tagged with its 1-based position, so {0x02, 0x01,0xAA, 0x02,0xBB,0xCC}
            // becomes {0x01,0x01,0xAA, 0x02,0x02,0xBB,0xCC}.
            cmdTpduBuffer[index++]=(byte) (i+1);
            cmdTpduBuffer[index++]=cmdTlvlen[i];
            for(int o=0;o<cmdTlvlen[i];o++)
            {
                cmdTpduBuffer[index++]=tempDataBuffer[i][o];
            }
        }
        byte[] trueBytes = new byte[index];
        System.arraycopy(cmdTpduBuffer, 0, trueBytes, 0, index);
        String cmdTPDU_Str = HexUtil.bytesToHex(trueBytes);
        info("cmdTPDU_Str = " + cmdTPDU_Str);
        return trueBytes;
    }

    //构建APDU头
    public static String buildApdu(String rawData) {
        // Input is hex text of tag, length and data triples, with tags 1..10 and lengths 0..20;
        // the output drops the tags and starts with a count byte.
        byte[] byteCmdSendCmd = HexUtil.hexToBytes(rawData);
        int cmdSendCmdLen = byteCmdSendCmd.length;
        byte[] cmdAPDUlen = new byte[10];
        byte[][] tempAPDUBuffer=new byte[10][20];
        // One count byte plus ten slots of one length byte and twenty data bytes makes 211 bytes,
        // which covers the largest result.
        byte[] cmdAPDUBuffer=new byte[1 + cmdAPDUlen.length * (1 + tempAPDUBuffer[0].length)];
        //APDU消息字段中的第一个字节表示后续APDU消息的总数n(n≤0xFF)
        int cmdTLVNum = 0;
        int i;
        int offset = 0;
        int index = 0;
        while (offset + 1 < cmdSendCmdLen)
        {
            int nTLVT = byteCmdSendCmd[offset];
            //获取消息TLV长度
            byte nTLVLen=byteCmdSendCmd[offset + 1];
            // The first triple with an out-of-range tag or length, or one that runs past the
            // input, ends parsing; triples before it are kept.
            if (nTLVT < 1 || nTLVT > cmdAPDUlen.length || nTLVLen < 0
                    || nTLVLen > tempAPDUBuffer[nTLVT-1].length || offset + 2 + nTLVLen > cmdSendCmdLen)
            {
                break;
            }
            offset += 2;
            // The count is the tag of the last accepted triple, not the highest one, and a
            // repeated tag overwrites that slot's length.
            cmdTLVNum=nTLVT;
            cmdAPDUlen[nTLVT-1]=nTLVLen;
            for(int k=0;k<nTLVLen;k++)
            {
                tempAPDUBuffer[nTLVT-1][k]=byteCmdSendCmd[offset];
                offset++;
            }
        }
        cmdAPDUBuffer[index++]=(byte) cmdTLVNum;
        // Slots are written in tag order without their tags, so "0102AABB0201CC" gives {0x02,
        // 0x02,0xAA,0xBB, 0x01,0xCC}; slots below the count that no triple filled are written with
        // length 0.
        for(i=0;i<cmdTLVNum;i++)
        {
            cmdAPDUBuffer[index++]=cmdAPDUlen[i];
            for(int o=0;o<cmdAPDUlen[i];o++)
            {
                cmdAPDUBuffer[index++]=tempAPDUBuffer[i][o];
            }
        }
        byte[] trueBytes = new byte[index];
        System.arraycopy(cmdAPDUBuffer, 0, trueBytes, 0, index);
        String cmdAPDU_Str = HexUtil.bytesToHex(trueBytes);
        info("cmdAPDU_Str = " + cmdAPDU_Str);
        // Returns the hex text of the packed bytes, the same value it logs.
        return cmdAPDU_Str;
    }
}
