/*
 * Decodes one received hex frame from the OBU link. The command ID at characters 8–12 selects the
 * path. "2711" copies a six-byte field into OBUManager.RecData and moves the BLE manager to its
 * auth-request state. "2713" stores the whole frame, moves to the init-request state and enables
 * APDU. Any other frame is unpacked into an ObuCommand, which must match ObuCommand.lastHeader
 * from the latest buildCommands and pass its XOR check. Rejections return Integer 0, and the two
 * handshake paths return an empty ObuCommand, so callers must check the type.
 */
package com.example.obulibrary.com.obu.codec;

import android.util.Log;

import com.example.obulibrary.com.obu.ble.ObuBleManager;
import com.example.obulibrary.com.obu.util.EncodingUtil;
import com.example.obulibrary.com.service.OBUManager;

public class MessageParser {
    public static String pendingFrame = "";
    public static String defaultStatus = "00";
    public static String lastCommand = "";
    public static String lastResponse = "";
    public static String lastError = "";

    public static String lastStatus = "";
    public static String lastTag = "";
    public static String lastAddress = "";
    private static ApduBuffer session = new ApduBuffer();
    private static int frameLimit = 0x0D;
    private static int retryCount = 0;
    private static int maxRetries = 0x14;
    private static int errorCount = 0;
    private static int state = 1;
    private static String lastRecData = "";


    public static Object parseMessage(String hex) {
        ObuCommand cmd = new ObuCommand();
        ApduBuffer apduBuffer = new ApduBuffer();
        String data;
        // Reading the command ID needs at least 12 hex characters.
        if (hex == null || hex.length() < 12)
            return 0;
        if("2711".equals(hex.substring(8, 12)))
        {
            // The saved field spans characters 40–52, that is bytes 20 to 25.
            if (hex.length() < 52)
                return 0;
            apduBuffer.setLengthField(hex.substring(4, 8));
            apduBuffer.setCommandId(hex.substring(8, 12));
            apduBuffer.setSequence(hex.substring(12, 16));
            apduBuffer.setBody(hex.substring(16, hex.length()));
            lastRecData = hex.substring(40, 52);
            Log.e("MessageBuilder", "strDataLast = " +lastRecData);
            OBUManager.RecData = lastRecData;
            ObuBleManager.getInstance().advanceConnectState(1, ObuBleManager.getInstance().stateAuthRequest);
        }else if("2713".equals(hex.substring(8, 12))) {
            OBUManager.RecData = hex;
            ObuBleManager.getInstance().advanceConnectState(1, ObuBleManager.getInstance().stateInitRequest);
            ObuBleManager.getInstance().apduEnabled = true;
        }else{
            if (hex.length() < 24)
                return 0;
            apduBuffer.setLengthField(hex.substring(4, 8));
            apduBuffer.setCommandId(hex.substring(8, 12));
            apduBuffer.setSequence(hex.substring(12, 16));
            apduBuffer.setBodyHeader(hex.substring(16, 24));
            // The last byte of the body header holds the payload length in bytes.
            int len = EncodingUtil.hexStringToInt(hex.substring(22, 24));
            // High bit set: length continues in the next byte (7 bits each)
            if((len & 0x80) == 0x80){
                if (hex.length() < 26)
                    return 0;
                int high = 0x7F & EncodingUtil.hexStringToInt(hex.substring(24, 26));
                // For example, length byte 0x81 and next byte 0x02 give (2 << 7) + 1 = 257 bytes,
                // so 514 hex characters are read starting at character 26.
                len = (high << 7) + (len & 0x7F);
                len *= 2;
                if (len < 0 || 26 + len > hex.length())
                    return 0;
                data = hex.substring(26, 26 + len);
            }else {
                // Short form: length byte 0x0A means 10 bytes, so the payload is characters 24 to
                // 44.
                len = len * 2 + 24;
                if (len < 24 || len > hex.length())
                    return 0;
                data = hex.substring(24, len);
            }
            // Five bytes is the minimum: type, RSCTL, CTL, LEN and BCC.
            if (data.length() < 10)
                return 0;
            apduBuffer.setBody(data);
            cmd.setCmdType(apduBuffer.getBody().substring(0, 2));
            cmd.setRsctl(apduBuffer.getBody().substring(2, 4));
            cmd.setCtl(apduBuffer.getBody().substring(4, 6));
            cmd.setLen(apduBuffer.getBody().substring(6, 8));
            // The data is everything between LEN and the final BCC byte; the LEN value itself is
            // not compared with it.
            cmd.setData(apduBuffer.getBody().substring(8, apduBuffer.getBody().length() - 2));
            cmd.setBcc(apduBuffer.getBody().substring(apduBuffer.getBody().length() - 2, apduBuffer.getBody().length()));
            // Only the low hex digit of RSCTL is compared with the last sent header. lastHeader
            // must be non-empty, so buildCommands has to run before a reply is parsed.
            if(!ObuCommand.lastHeader.substring(1).equals(cmd.getRsctl().substring(1))){
                Log.e("wxBCC", "dedao:" + cmd.getRsctl() + "olde" + ObuCommand.lastHeader);
                return 0;
            }

            Log.e("MessageBuilder", "33数据:" + cmd.getCmdType() + " RSCTL="+ cmd.getRsctl() + " CTL=" + cmd.getCtl() + " len = " + cmd.getLen() + " data = " +cmd.getData() + "  \nweixinData = " + apduBuffer.getBody());
            // The frame is rejected when the XOR of RSCTL, CTL, LEN and the data bytes differs
            // from the trailing BCC.
            if(!cmd.getBcc().isEmpty() && !cmd.isBccValid()){
                Log.e("wxBCC", "校验不正确:" + cmd.getBccInput() + " bcc = " + cmd.getBcc());
                return 0;
            }
        }
        return cmd;
    }

    /**
     * Clears only the static buffer; parseMessage builds its own local buffer on each call.
     */
    public static void resetSession() {
        session.reset();
    }
}
