/*
 * Models one frame of the "33" command protocol and splits outgoing payloads into frames.
 * buildCommands prefixes the type, plus a two-byte length for some types, then cuts the hex string
 * into pieces of at most maxPackSize bytes. Each frame gets the current sequence as RSCTL, a CTL
 * byte with the first-frame flag and the count of frames still to follow, LEN, and an XOR BCC. The
 * static sequence and lastHeader are shared with MessageParser, which accepts a reply only if it
 * matches lastHeader. buildCommands never advances the sequence; only nextSequence changes it.
 */
package com.example.obulibrary.com.obu.codec;

import android.util.Log;

import com.example.obulibrary.com.obu.util.EncodingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ObuCommand {
    private String cmdType = "33";
    private String ctl = "";
    private int packIndex = 0;
    private int packTotal = 0;
    private int headerLength = 3;
    private String head = "";
    private String rsctl = "";
    private String deviceType = "";
    private String subType = "";
    private String reserved = "";
    private String len = "";
    private String data = "";
    private String bcc = "";
    /**
     * Limit in bytes, so each frame carries at most 190 hex characters. It is public and static,
     * so changing it affects every later build.
     */
    public static int maxPackSize = 95;
    private static int sequence = 0;
    public static String lastHeader = "";

    /**
     * Wraps within 0–15, so 15 becomes 0.
     */
    public static void nextSequence() {
        ++sequence;
        if(sequence > 0x0F)
            sequence = 0;
    }

    public static List<ObuCommand> buildCommands(String type, String data){
        Log.i("test", "Builde cmd");
        List<ObuCommand> list = new ArrayList<>();
        String dataStr = "";
        StringBuilder builder = new StringBuilder();
        // An empty type sends the data as given, with no prefix or length.
        if("".equals(type)){
            builder.append(data);
        }else {
            // These commands carry a two-byte little-endian length before the data
            if("A3".equals(type.subSequence(0, 2)) || "A4".equals(type.subSequence(0, 2)) || "A6".equals(type.subSequence(0, 2)) || "AC".equals(type.subSequence(0, 2))){
                // For example, a 300-byte payload gives "012C", which is swapped to "2C01". The
                // type must be at least two characters long for the subSequence checks.
                String strVal = EncodingUtil.desToHex(data.length() / 2, 4);
                Log.e("len", "len" + strVal);
                strVal = strVal.substring(2) + strVal.substring(0, 2);
                data = strVal + data;
            }
            builder.append(type);
            builder.append(data);
        }
        dataStr = builder.toString();
        int cmdLen = dataStr.length();
        cmdLen = cmdLen/2;
        if(cmdLen > maxPackSize) {
            // Ceiling division: 200 bytes gives 200 / 95 = 2 with a remainder of 10, so three
            // frames of 95, 95 and 10 bytes.
            int paks = cmdLen/maxPackSize + (cmdLen%maxPackSize > 0 ? 1 : 0);
            Log.e("weixinsetCmd", "paks = " + paks);
            for (int i = 0; i < paks; i++){
                ObuCommand cmd = new ObuCommand();
                cmd.setCmdType("33");
                // Every frame of one build carries the same sequence value.
                cmd.rsctl = EncodingUtil.desToHex(sequence, 2);
                lastHeader = cmd.getRsctl();
                // With three frames, CTL becomes 0x82, then 0x01, then 0x00. Only the first frame
                // has the 0x80 flag.
                int packetsToFollow = paks - i - 1;
                if(i == 0) {
                    cmd.setCtl(encodeCtl(1, packetsToFollow));
                }else{
                    cmd.setCtl(encodeCtl(0, packetsToFollow));
                }
                int pos = i + 1;
                if(pos == paks) {
                    cmd.data = dataStr.substring(maxPackSize * i * 2);
                }else{
                    cmd.setData(dataStr.substring(maxPackSize * i * 2, maxPackSize * i * 2 + maxPackSize * 2));
                }
                cmd.setLen(EncodingUtil.addzero(Integer.toHexString(cmd.getData().length() / 2),1));
                cmd.setBcc(EncodingUtil.addzero(EncodingUtil.yihuo1(cmd.getBccInput()), 1));
                list.add(cmd);
            }
        }else {
            ObuCommand cmd = new ObuCommand();
            cmd.setCmdType("33");
            cmd.rsctl = EncodingUtil.desToHex(sequence, 2);
            lastHeader = cmd.getRsctl();
            cmd.setCtl(encodeCtl(1, 0));
            // A single frame uses CTL 0x80 and the full payload length.
            cmd.len = EncodingUtil.addzero(Integer.toHexString(cmdLen), 1);
            cmd.data = dataStr;
            cmd.bcc = EncodingUtil.addzero(EncodingUtil.yihuo1(cmd.getBccInput()), 1);
            list.add(cmd);
        }
        return list;
    }

    /**
     * A non-zero type sets the high bit by adding 128, and len sits in the low seven bits, so (1,
     * 2) becomes hex 82. The hex text is then passed to addzero.
     */
    public static String encodeCtl(int type, int len) {
        String hex = "";
        if(type == 0)
            hex = EncodingUtil.addzero(Integer.toHexString(len),1);
        else
            hex = EncodingUtil.addzero(Integer.toHexString(len + 128),1);
        return hex;
    }

    public String getFullFrame() {
        return getCmdType() + getRsctl() + getCtl() + getLen() + getData() + getBcc();
    }

    /**
     * The checksum covers every field except the command type byte.
     */
    public String getBccInput() {
        return getRsctl() + getCtl() + getLen() + getData();
    }

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String str) {
        cmdType = str;
    }

    public String getCtl() {
        return ctl;
    }

    public void setCtl(String str) {
        ctl = str;
    }

    public String getRsctl() {
        return rsctl;
    }

    /**
     * Upper-cases the value and sets deviceType from it; the value needs at least two characters.
     * A 'B' in second place overrides an 'A' in first place.
     */
    public void setRsctl(String str) {
        char[] chars;
        rsctl = str.toUpperCase(Locale.ENGLISH);
        chars = rsctl.toCharArray();
        if(('A' == chars[0]) || ('a' == chars[0]))
            deviceType = "type_mobile";
        if(('B' == chars[1]) || ('b' == chars[1]))
            deviceType = "type_obu";
    }

    public String getLen() {
        return len;
    }

    public void setLen(String str) {
        len = str.toUpperCase(Locale.ENGLISH);
    }

    public String getData() {
        return data;
    }

    public void setData(String str) { data = str.toUpperCase(Locale.ENGLISH); }

    public String getBcc() {
        return bcc;
    }

    /**
     * Reads the stored BCC as hex, so a non-hex value throws NumberFormatException.
     */
    private int getBccValue() {
        return Integer.parseInt(this.bcc,16);
    }

    public void setBcc(String str) { this.bcc = str.toUpperCase(Locale.ENGLISH); }

    /**
     * Recomputes the XOR and compares it: bytes 01, 80 and 02 give 0x01 ^ 0x80 ^ 0x02 = 0x83.
     */
    public boolean isBccValid() {
        String source = getBccInput();
        int bccExpected = xorChecksum(source);
        int bccReceived = getBccValue();
        return bccExpected == bccReceived;
    }

    /**
     * Joins head, rsctl, subType, reserved, len, data and bcc, leaving out cmdType and ctl. It
     * does not produce the wire frame; getFullFrame does.
     */
    @Override
    public String toString()
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(head).append(rsctl).append(subType).append(reserved).append(len).append(data).append(bcc);
        return sBuffer.toString();
    }

    private static int xorChecksum(String hex) {
        String[] hexParts = splitHexBytes(hex);
        int result = 0;
        for (int i = 0; i < hexParts.length; i++) {
            result ^= Integer.parseInt(hexParts[i], 16);
        }
        return result;
    }

    private static String[] splitHexBytes(String hex) {
        // An odd trailing hex character is dropped, because size rounds down.
        int size = hex.length() / 2;
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            try {
                result[i] = hex.substring(i * 2, i * 2 + 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
