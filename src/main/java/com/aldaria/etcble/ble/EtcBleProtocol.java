/*
 * Sends hex commands to a BLE card reader and rebuilds the reader's replies, keeping all shared
 * state in static BleProtocolBuffers fields. sendCommand packs the command, with optional channel
 * bytes and a 0x80 length prefix, and then calls resetRxState. It then splits the bytes into 0x50
 * frames (mode 0) or into 0x33 segments inside an FE 01 transport frame (other modes), and writes
 * them in 20-byte chunks. Incoming notifications reach receiveData, which picks a reassembler by
 * CardType.getMode(). Each reassembler fills one frameBuffers row per packet, checks an XOR BCC
 * and joins the payloads into readBuffer. A return of 0 sets replyReady, after which parseRxData
 * decodes readBuffer into frameConfig. sendCommand must run before the reply arrives, because its
 * reset clears the counters and arms awaitingFirstPacket.
 */
package com.aldaria.etcble.ble;

import android.content.Intent;
import android.os.Build;

import com.aldaria.etcble.constants.BleProtocolBuffers;
import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.CardType;
import com.aldaria.etcble.util.HexUtil;
import com.aldaria.etcble.util.LogUtil;

/**
 * Holds only static members, so every caller reads and writes the same BleProtocolBuffers state.
 */
public class EtcBleProtocol {

    // Parses the reassembled receive buffer into frameConfig according to the current mode
    public static int parseRxData() {
        // Return codes are -1 when fewer than 7 bytes were gathered, -2 for an unknown channel
        // byte, -3 for a nonzero result byte, -4 for a header length above 1400, and 0 on success.
        // receivedLength is the total the reassembler counted, which includes framing bytes, not
        // only payload.
        if (BleProtocolBuffers.receivedLength < 7) {
            LogUtil.e("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");
            return -1;
        }
        // Channel and result are stored before any check, so frameConfig holds them even when the
        // method returns -3 or -2.
        BleProtocolBuffers.frameConfig.channel = BleProtocolBuffers.readBuffer[0];
        BleProtocolBuffers.frameConfig.result = BleProtocolBuffers.readBuffer[1];

        // Each mode has its own channel bytes and header layout. For a mode outside 0 to 2, no
        // branch runs, so only channel and result are set and the method returns 0.
        if (CardType.getMode() == 0) {
            if (BleProtocolBuffers.readBuffer[1] != 0) {
                LogUtil.e("CODE " + BleProtocolBuffers.frameConfig.channel + " is error!");
                return -3;
            }
            switch (BleProtocolBuffers.frameConfig.channel) {
                case (byte)0x90:
                case (byte)0x91:
                case (byte)0x94: {
                    // The length is little-endian in bytes 2 and 3 with data from byte 4. For
                    // example, bytes 10 01 give 0x0110 = 272 bytes.
                    BleProtocolBuffers.frameConfig.dataLen = ((BleProtocolBuffers.readBuffer[3] & 0xff) << 8) + (BleProtocolBuffers.readBuffer[2] & 0xff);
                    if (BleProtocolBuffers.frameConfig.dataLen > 1400 || BleProtocolBuffers.frameConfig.dataLen < 0) return -4;
                    System.arraycopy(BleProtocolBuffers.readBuffer, 4, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    break;
                }
                case (byte)0x92: {
                    // Channel 0x92 has a sub-code at byte 2, a little-endian length in bytes 3 and
                    // 4, and data from byte 5.
                    BleProtocolBuffers.frameConfig.subCode = BleProtocolBuffers.readBuffer[2];
                    BleProtocolBuffers.frameConfig.dataLen = (BleProtocolBuffers.readBuffer[4] & 0xff) << 8;
                    BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.frameConfig.dataLen + (BleProtocolBuffers.readBuffer[3] & 0xff);
                    if (BleProtocolBuffers.frameConfig.dataLen > 1400 || BleProtocolBuffers.frameConfig.dataLen < 0) return -4;
                    // With TLV on, data is copied only if byte 5 is 0x81, and byte 6 picks the
                    // length form. 0x81 means one length byte at 7 with data from 8. 0x82 means a
                    // big-endian length at 7 and 8 with data from 9. Any other value is itself the
                    // length, with data from 7. For example, 81 81 20 copies 32 bytes from index
                    // 8. If byte 5 is not 0x81, content is left untouched and dataLen keeps the
                    // header value.
                    if (!CardType.tlvDisabled()) {
                        int pos = 5;
                        if ((BleProtocolBuffers.readBuffer[pos] & 0xff) == 0x81) {
                            if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x81) {
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 2] & 0xff;
                                pos = 8;
                            } else if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x82) {
                                BleProtocolBuffers.frameConfig.dataLen = (BleProtocolBuffers.readBuffer[pos + 2] & 0xff) << 8;
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.frameConfig.dataLen + (BleProtocolBuffers.readBuffer[pos + 3] & 0xff);
                                pos = 9;
                            } else {
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 1] & 0xff;
                                pos = 7;
                            }
                            System.arraycopy(BleProtocolBuffers.readBuffer, pos, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                        }
                    } else {
                        // With TLV off, the header length is used as is and the data is taken from
                        // byte 5.
                        System.arraycopy(BleProtocolBuffers.readBuffer, 5, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    LogUtil.d("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleProtocolBuffers.frameConfig.dataLen);
                    // When TPDU handling is on, LogUtil.buildTpdu gets the first dataLen content
                    // bytes. Its returned array overwrites the start of content, and dataLen
                    // becomes that array's length.
                    if (!CardType.tpduDisabled()) {
                        byte[] tpdu = LogUtil.buildTpdu(BleProtocolBuffers.frameConfig.content, BleProtocolBuffers.frameConfig.dataLen);
                        BleProtocolBuffers.frameConfig.dataLen = tpdu.length;
                        System.arraycopy(tpdu, 0, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    break;
                }
                default:
                    LogUtil.e("未找到 " + BleProtocolBuffers.frameConfig.channel + " 类型");
                    return -2;
            }
        } else if (CardType.getMode() == 1) {
            if (BleProtocolBuffers.readBuffer[1] != 0) {
                LogUtil.e("CODE " + BleProtocolBuffers.frameConfig.channel + " is error!");
                return -3;
            }
            switch (BleProtocolBuffers.frameConfig.channel) {
                case (byte)0xB2:
                case (byte)0xB5:
                    // In mode 1, channels B2 and B5 carry a single length byte at index 2 with
                    // data from index 3. That caps the length at 255, under the 1400-byte content
                    // size.
                    BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[2] & 0xff;
                    System.arraycopy(BleProtocolBuffers.readBuffer, 3, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    break;
                case (byte)0xB0:
                case (byte)0xBC:
                case (byte)0xB3:
                case (byte)0xB4:
                case (byte)0xB6:
                    // These mode-1 channels share the 0x92 layout of mode 0, but always apply the
                    // TLV unwrapping without consulting tlvDisabled.
                    BleProtocolBuffers.frameConfig.subCode = BleProtocolBuffers.readBuffer[2];
                    BleProtocolBuffers.frameConfig.dataLen = ((BleProtocolBuffers.readBuffer[4] & 0xff) << 8) + (BleProtocolBuffers.readBuffer[3] & 0xff);
                    if (BleProtocolBuffers.frameConfig.dataLen > 1400 || BleProtocolBuffers.frameConfig.dataLen < 0) return -4;
                    {
                        int pos = 5;
                        if ((BleProtocolBuffers.readBuffer[pos] & 0xff) == 0x81) {
                            if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x81) {
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 2] & 0xff;
                                pos = 8;
                            } else if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x82) {
                                BleProtocolBuffers.frameConfig.dataLen = (BleProtocolBuffers.readBuffer[pos + 2] & 0xff) << 8;
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.frameConfig.dataLen + (BleProtocolBuffers.readBuffer[pos + 3] & 0xff);
                                pos = 9;
                            } else {
                                BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 1] & 0xff;
                                pos = 7;
                            }
                            System.arraycopy(BleProtocolBuffers.readBuffer, pos, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                        }
                    }
                    LogUtil.d("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleProtocolBuffers.frameConfig.dataLen);
                    if (!CardType.tpduDisabled()) {
                        byte[] tpdu = LogUtil.buildTpdu(BleProtocolBuffers.frameConfig.content, BleProtocolBuffers.frameConfig.dataLen);
                        BleProtocolBuffers.frameConfig.dataLen = tpdu.length;
                        System.arraycopy(tpdu, 0, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    break;
                default:
                    LogUtil.e("未找到 " + BleProtocolBuffers.frameConfig.channel + " 类型");
                    return -2;
            }
        } else if (CardType.getMode() == 2) {
            if (BleProtocolBuffers.readBuffer[1] != 0) {
                LogUtil.e("CODE " + BleProtocolBuffers.frameConfig.channel + " is error!");
                return -3;
            }
            switch (BleProtocolBuffers.frameConfig.channel) {
                case (byte)0xB0:
                    // Mode 2's B0 reply is a fixed 73-byte block that starts right after the
                    // channel and result bytes, with no length field.
                    BleProtocolBuffers.frameConfig.dataLen = 73;
                    System.arraycopy(BleProtocolBuffers.readBuffer, 2, BleProtocolBuffers.frameConfig.content, 0, 73);
                    break;
                case (byte)0xB5: {
                    // Mode 2's B5 has no sub-code, so the length sits at bytes 2 and 3 and the TLV
                    // tag at byte 4, each offset one lower than for B2. For example, 81 82 01 00
                    // gives 256 bytes copied from index 8. This case skips the TPDU step.
                    BleProtocolBuffers.frameConfig.dataLen = ((BleProtocolBuffers.readBuffer[3] & 0xff) << 8) + (BleProtocolBuffers.readBuffer[2] & 0xff);
                    if (BleProtocolBuffers.frameConfig.dataLen > 1400 || BleProtocolBuffers.frameConfig.dataLen < 0) return -4;
                    int pos = 4;
                    if ((BleProtocolBuffers.readBuffer[pos] & 0xff) == 0x81) {
                        if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x81) {
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 2] & 0xff;
                            pos = 7;
                        } else if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x82) {
                            BleProtocolBuffers.frameConfig.dataLen = (BleProtocolBuffers.readBuffer[pos + 2] & 0xff) << 8;
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.frameConfig.dataLen + (BleProtocolBuffers.readBuffer[pos + 3] & 0xff);
                            pos = 8;
                        } else {
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 1] & 0xff;
                            pos = 6;
                        }
                        System.arraycopy(BleProtocolBuffers.readBuffer, pos, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    break;
                }
                case (byte)0xB2: {
                    // Mode 2's B2 uses the same sub-code, length and TLV layout as mode 1,
                    // followed by the optional TPDU conversion.
                    BleProtocolBuffers.frameConfig.subCode = BleProtocolBuffers.readBuffer[2];
                    BleProtocolBuffers.frameConfig.dataLen = ((BleProtocolBuffers.readBuffer[4] & 0xff) << 8) + (BleProtocolBuffers.readBuffer[3] & 0xff);
                    if (BleProtocolBuffers.frameConfig.dataLen > 1400 || BleProtocolBuffers.frameConfig.dataLen < 0) return -4;
                    int pos = 5;
                    if ((BleProtocolBuffers.readBuffer[pos] & 0xff) == 0x81) {
                        if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x81) {
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 2] & 0xff;
                            pos = 8;
                        } else if ((BleProtocolBuffers.readBuffer[pos + 1] & 0xff) == 0x82) {
                            BleProtocolBuffers.frameConfig.dataLen = (BleProtocolBuffers.readBuffer[pos + 2] & 0xff) << 8;
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.frameConfig.dataLen + (BleProtocolBuffers.readBuffer[pos + 3] & 0xff);
                            pos = 9;
                        } else {
                            BleProtocolBuffers.frameConfig.dataLen = BleProtocolBuffers.readBuffer[pos + 1];
                            pos = 7;
                        }
                        System.arraycopy(BleProtocolBuffers.readBuffer, pos, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    LogUtil.d("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleProtocolBuffers.frameConfig.dataLen);
                    if (!CardType.tpduDisabled()) {
                        byte[] tpdu = LogUtil.buildTpdu(BleProtocolBuffers.frameConfig.content, BleProtocolBuffers.frameConfig.dataLen);
                        BleProtocolBuffers.frameConfig.dataLen = tpdu.length;
                        System.arraycopy(tpdu, 0, BleProtocolBuffers.frameConfig.content, 0, BleProtocolBuffers.frameConfig.dataLen);
                    }
                    break;
                }
                default:
                    LogUtil.e("未找到 " + BleProtocolBuffers.frameConfig.channel + " 类型");
                    return -2;
            }
        }
        LogUtil.d("完成当前  " + BleProtocolBuffers.frameConfig.channel + " 通道数据处理,总长：" + BleProtocolBuffers.frameConfig.dataLen);
        return 0;
    }

    // Packs a hex command for the given channel(s) and sends it in segments
    public static int sendCommand(String command, String firstChannel, String secondChannel) {
        // The command must be a non-empty hex string of even length, two characters per byte. Both
        // channel strings must be non-null because equals is called on them directly. An empty
        // channel string means no channel.
        if (command == null || command.equals("") || command.length() % 2 != 0) {
            LogUtil.e("ERROR :: parameter is error!");
            return -1;
        }
        byte[] packed = null;
        int ret;
        // With no channels, the raw bytes are sent. With only firstChannel, which must be 84 or
        // A6, buildEtcCommand adds one channel byte and a length. With both channels, where the
        // first must come from the fixed list below, buildCommandWithChannel adds two channel
        // bytes and a length.
        if (firstChannel.equals("") && secondChannel.equals("")) {
            packed = HexUtil.hexToBytes(command);
        } else if (!firstChannel.equals("") && secondChannel.equals("")) {
            if (firstChannel.equals("84") || firstChannel.equals("A6")) {
                packed = buildEtcCommand(command, firstChannel);
            } else {
                LogUtil.e("ERROR :: the channel of parameter is undiscovered");
                return -2;
            }
        } else if (!firstChannel.equals("") && !secondChannel.equals("")) {
            // For two-channel commands, the hex string is first rewritten by LogUtil.buildApdu
            // when TPDU handling is on, and the returned string is what gets packed.
            if (!CardType.tpduDisabled()) {
                command = LogUtil.buildApdu(command);
            }
            if (firstChannel.equals("82") || firstChannel.equals("C2") || firstChannel.equals("A3") || firstChannel.equals("A0") || firstChannel.equals("A4") || firstChannel.equals("AC")) {
                packed = buildCommandWithChannel(command, firstChannel, secondChannel);
            } else {
                LogUtil.e("ERROR :: the channel of parameter is undiscovered");
                return -3;
            }
        }
        int total = packed.length;
        if (total <= 0) {
            LogUtil.e("ERROR :: tempData.length is <= 0");
            return -4;
        }
        // Clearing the receive state here means the reply to this command is reassembled from
        // zeroed counters, with awaitingFirstPacket set.
        resetRxState();
        // Mode 0 uses 0x50 framing; every other mode, including 3, uses 0x33 segments inside the
        // transport frame. The first nonzero send code, or 0, is returned.
        if (CardType.getMode() == 0) {
            ret = sendSegmentedA(packed, total);
        } else {
            ret = sendSegmentedB(packed, total);
        }
        return ret;
    }

    // Wraps a payload in the 0xFE 0x01 transport frame and sends it
    private static int sendPacket(byte[] payload, int payloadLen, int currentIndex) {
        // The frame adds 12 header bytes and 2 trailer bytes. A 20-byte payload therefore gives
        // packetLen 34, written big-endian at bytes 2 and 3 as 00 22.
        int packetLen = payloadLen + 14;
        byte[] packet = new byte[packetLen];
        packet[0] = (byte)0xFE;
        packet[1] = (byte)0x01;
        packet[2] = (byte)(packetLen >> 8 & 0xFF);
        packet[3] = (byte)(packetLen & 0xFF);
        packet[4] = (byte)0x75;
        packet[5] = (byte)0x31;
        packet[6] = 0x00;
        // Byte 7 carries the 1-based segment number passed in by sendSegmentedB; the cast keeps
        // only its low 8 bits.
        packet[7] = (byte)currentIndex;
        packet[8] = (byte)0x0A;
        packet[9] = 0x00;
        packet[10] = (byte)0x12;
        // The payload length goes into one byte, so the cast keeps only the low 8 bits of
        // payloadLen.
        packet[11] = (byte)payloadLen;
        int i = 0;
        while (i < payloadLen) {
            packet[12 + i] = payload[i];
            i++;
        }
        // Two fixed trailer bytes follow the payload. The receiver finds the segment's BCC just
        // before them, at packetLength minus 3.
        packet[12 + payloadLen] = (byte)0x18;
        packet[13 + payloadLen] = 0x00;
        // The whole frame is handed to sendWithDelay, and its status code is returned unchanged.
        return sendWithDelay(packet, packetLen);
    }

    // Devices that need a longer pause between writes
    private static boolean isSlowDevice() {
        // Reads Build.MODEL on every call, and sendWithDelay calls this once per chunk.
        String model = Build.MODEL;
        LogUtil.d("当前设备：" + model);
        // A match against this fixed list of model names, compared ignoring case, selects the 500
        // ms pause instead of 50 ms.
        return model.toLowerCase().equalsIgnoreCase("GT-N7100") || model.toLowerCase().equalsIgnoreCase("GT-N7102") || model.toLowerCase().equalsIgnoreCase("GT-N7108") || model.toLowerCase().equalsIgnoreCase("GT-N7105") || model.toLowerCase().equalsIgnoreCase("GT-N719");
    }

    // Prefixes the decoded data with a 0x80 length field in short, 0x81 or 0x82 form
    private static byte[] wrapWithLength(String data) {
        // bLen is scratch space for up to four header bytes; only the first lenFieldLen of them
        // are copied into the result.
        byte[] bLen = new byte[6];
        byte[] tempData = HexUtil.hexToBytes(data);
        int len = tempData.length;
        int lenFieldLen = 3;
        // Lengths under 128 give 80 LL (2 bytes), 128 to 255 give 80 81 LL (3 bytes), and 256 or
        // more give 80 82 HH LL (4 bytes). For example, 300 data bytes are prefixed with 80 82 01
        // 2C.
        if (len >= 256) {
            bLen[0] = (byte)0x80;
            bLen[1] = (byte)0x82;
            bLen[2] = (byte)(len >> 8 & 0xFF);
            bLen[3] = (byte)(len & 0xFF);
            lenFieldLen = 4;
        } else if (len >= 128 && len < 256) {
            bLen[0] = (byte)0x80;
            bLen[1] = (byte)0x81;
            bLen[2] = (byte)(len & 0xFF);
        } else {
            bLen[0] = (byte)0x80;
            bLen[1] = (byte)(len & 0xFF);
            lenFieldLen = 2;
        }
        // The result is the length header followed directly by the decoded data bytes.
        byte[] bTmp = new byte[len + lenFieldLen];
        System.arraycopy(bLen, 0, bTmp, 0, lenFieldLen);
        System.arraycopy(tempData, 0, bTmp, lenFieldLen, len);
        return bTmp;
    }

    /**
     * Builds first channel byte, second channel byte, little-endian body length and body, in that
     * order. Only the first byte of each decoded channel string is used. The body gets the
     * wrapWithLength prefix when TLV is on and is the raw bytes otherwise. For example, 10 data
     * bytes with TLV on give a 12-byte body, so bytes 2 and 3 are 0C 00.
     */
    private static byte[] buildCommandWithChannel(String data, String state, String command) {
        byte[] packed;
        if (!CardType.tlvDisabled()) {
            packed = wrapWithLength(data);
        } else {
            packed = HexUtil.hexToBytes(data);
        }
        int len = packed.length;
        byte[] routeType = HexUtil.hexToBytes(state);
        byte[] commandType = HexUtil.hexToBytes(command);
        byte[] result = new byte[len + 4];
        result[0] = routeType[0];
        result[1] = commandType[0];
        // The body length is little-endian, the same order parseRxData reads header lengths in.
        result[2] = (byte)(len & 0xFF);
        result[3] = (byte)(len >> 8 & 0xFF);
        System.arraycopy(packed, 0, result, 4, len);
        LogUtil.d("ETC_CMD=" + HexUtil.bytesToHex(result));
        return result;
    }

    /**
     * Builds one channel byte, then the little-endian body length in two bytes, then the body.
     * Whether the body carries the wrapWithLength prefix depends on CardType.tlvDisabled().
     */
    private static byte[] buildEtcCommand(String data, String state) {
        byte[] packed;
        if (CardType.tlvDisabled()) {
            packed = wrapWithLength(data);
        } else {
            packed = HexUtil.hexToBytes(data);
        }
        int len = packed.length;
        byte[] commandType = HexUtil.hexToBytes(state);
        byte[] result = new byte[len + 3];
        result[0] = commandType[0];
        result[1] = (byte)(len & 0xFF);
        result[2] = (byte)(len >> 8 & 0xFF);
        System.arraycopy(packed, 0, result, 3, len);
        LogUtil.d("ETC_CMD=" + HexUtil.bytesToHex(result));
        return result;
    }

    // Collects raw frames and broadcasts them once the full length has arrived
    private static int assembleRevData(byte[] data, int len) {
        int errCode = 0;
        // A frame starting FE 01 begins a new message. Counters reset, the big-endian total length
        // comes from bytes 2 and 3, and the low nibble of byte 14 (byte 13 in mode 2) plus one
        // becomes packetCount. Bytes are stored in row 0 only.
        if (data[0] == (byte)0xFE && data[1] == 0x01) {
            // At least 15 bytes are needed so byte 14 can be read, and len must fit row 0;
            // otherwise the frame is rejected.
            if (data.length < 15 || !fitsFrame(0, 0, len)) return rejectFrame();
            BleProtocolBuffers.receivedLength = 0;
            BleProtocolBuffers.readOffset = len;
            BleProtocolBuffers.packetIndex = 0;
            BleProtocolBuffers.packetLength = (data[2] & 0xff) << 8;
            BleProtocolBuffers.packetLength += data[3] & 0xff;
            if (CardType.getMode() != 2) {
                BleProtocolBuffers.packetCount = (data[14] & 0xf) + 1;
            } else {
                BleProtocolBuffers.packetCount = (data[13] & 0xf) + 1;
            }
            for (int i = 0; i < len; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i];
            LogUtil.d("收到首包的头包数据，共 ： " + BleProtocolBuffers.packetCount + " 包，当前包长 ：" + BleProtocolBuffers.packetLength);
        } else if (data[0] == (byte)0xFE && data[1] == 0x01 && BleProtocolBuffers.readOffset == BleProtocolBuffers.packetLength) {
            BleProtocolBuffers.readOffset = len;
            if (CardType.getMode() != 2) {
                BleProtocolBuffers.packetIndex = BleProtocolBuffers.packetCount - data[14] - 1;
            } else {
                BleProtocolBuffers.packetIndex = BleProtocolBuffers.packetCount - data[13] - 1;
            }
            BleProtocolBuffers.packetLength = (data[2] & 0xff) << 8;
            BleProtocolBuffers.packetLength += data[3];
            if (data.length < 20 || !fitsFrame(BleProtocolBuffers.packetIndex, 0, 7)) return rejectFrame();
            for (int i = 0; i < 7; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i + 13];
            LogUtil.d("收到非首包的头包数据，第 ： " + BleProtocolBuffers.packetCount + " 包，当前包长 ：" + BleProtocolBuffers.packetLength);
        } else {
            // Continuation frames are appended at readOffset in the current row. With no head
            // frame seen yet (readOffset 0), the data is dropped and -1 is returned after
            // re-arming awaitingFirstPacket.
            if (BleProtocolBuffers.readOffset == 0) {
                BleProtocolBuffers.awaitingFirstPacket = true;
                LogUtil.e("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                return -1;
            }
            if (!fitsFrame(BleProtocolBuffers.packetIndex, BleProtocolBuffers.readOffset, len)) return rejectFrame();
            for (int i = 0; i < len; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset + i] = data[i];
            BleProtocolBuffers.readOffset += len;
        }
        LogUtil.d("BuleDoDataConstants.BleCurrentRevLargeindex: " + BleProtocolBuffers.readOffset + "  inputlen:" + len);
        // Once readOffset reaches the header length, row 0 up to readOffset, headers included, is
        // copied. The copy is broadcast in an Intent extra named data through the shared
        // application context.
        if (BleProtocolBuffers.readOffset >= BleProtocolBuffers.packetLength) {
            byte[] tmp = new byte[BleProtocolBuffers.readOffset];
            System.arraycopy(BleProtocolBuffers.frameBuffers[0], 0, tmp, 0, BleProtocolBuffers.readOffset);
            Intent intent = new Intent("com.wjble.REVDATA");
            intent.putExtra("data", tmp);
            BuleCommonConstants.appContext.sendBroadcast(intent);
        }
        // errCode is never changed, so this returns 0 unless a check above already returned -1.
        return errCode;
    }

    // Reassembles 0x50 frames (mode 0) into readBuffer, checking each frame's BCC
    private static int assembleFrames(byte[] data, int len) {
        // A head frame has 50, then a second byte whose high nibble is 8, the total frame count at
        // byte 2 and the payload length at byte 3. It is accepted only while awaitingFirstPacket
        // is set. Clearing the flag sends any later 50 80 frame to the append branch until a
        // reset.
        if (data[0] == (byte)0x50 && (byte)(data[1] & 0xF0) == (byte)0x80 && BleProtocolBuffers.awaitingFirstPacket) {
            BleProtocolBuffers.awaitingFirstPacket = false;
            BleProtocolBuffers.receivedLength = 0;
            BleProtocolBuffers.readOffset = len;
            BleProtocolBuffers.packetCount = data[2];
            BleProtocolBuffers.packetLength = data[3] & 0xff;
            BleProtocolBuffers.packetIndex = 0;
            if (!fitsFrame(BleProtocolBuffers.packetIndex, 0, len)) return rejectFrame();
            {
                int i = 0;
                while (i < len) { BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i]; i++; }
            }
            LogUtil.d("接收到首包帧头数据，共：" + BleProtocolBuffers.packetCount + " 大包，头包数据长：" + BleProtocolBuffers.packetLength);
        } else if (data[0] == (byte)0x50 && data[1] == 0x00 && BleProtocolBuffers.readOffset == BleProtocolBuffers.packetLength + 5) {
            BleProtocolBuffers.readOffset = len;
            BleProtocolBuffers.packetIndex = data[2] - 1;
            BleProtocolBuffers.packetLength = data[3] & 0xff;
            if (!fitsFrame(BleProtocolBuffers.packetIndex, 0, len)) return rejectFrame();
            {
                int i = 0;
                while (i < len) { BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i]; i++; }
            }
            LogUtil.d("当前接受第：" + (BleProtocolBuffers.packetIndex + 1) + " 大包，当前包数据长：" + BleProtocolBuffers.packetLength);
        } else {
            // A continuation with nothing started is dropped, and awaitingFirstPacket is re-armed
            // so the next head frame can begin.
            if (BleProtocolBuffers.readOffset <= 0) {
                BleProtocolBuffers.awaitingFirstPacket = true;
                LogUtil.e("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                return -1;
            } else {
                if (!fitsFrame(BleProtocolBuffers.packetIndex, BleProtocolBuffers.readOffset, len)) return rejectFrame();
                int i = 0;
                while (i < len) { BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset + i] = data[i]; i++; }
                BleProtocolBuffers.readOffset += len;
            }
        }
        // A complete frame is 4 header bytes, the payload and a BCC. Its full size is added to
        // receivedLength and receivedCount counts it.
        if (BleProtocolBuffers.readOffset >= BleProtocolBuffers.packetLength + 5) {
            BleProtocolBuffers.receivedLength = BleProtocolBuffers.receivedLength + (BleProtocolBuffers.packetLength + 5);
            BleProtocolBuffers.receivedCount++;
            LogUtil.d("BuleDoDataConstants.BleCurrentRevLargeLen=" + BleProtocolBuffers.packetLength);
            // The BCC is the XOR of the header and payload, compared with the byte at readOffset
            // minus 1. For example, 50 80 01 02 AA BB needs C2.
            byte cal = 0;
            {
                int i = 0;
                while (i < BleProtocolBuffers.packetLength + 4) { cal = (byte)(cal ^ BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i]); i++; }
            }
            if (cal != BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset - 1]) {
                LogUtil.e("BCC校验错误： " + cal + " " + BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset - 1]);
                return -1;
            } else {
                LogUtil.d("Bcc校验Ok ：" + cal + " 当接受总长度： " + BleProtocolBuffers.receivedLength);
            }
        }
        // When every announced frame has arrived, payloads are joined into readBuffer. Frame i
        // goes at the previous frame's length times i, which is contiguous when all frames but the
        // last have equal length: lengths 20, 20 and 7 land at 0, 20 and 40.
        if (BleProtocolBuffers.receivedCount == BleProtocolBuffers.packetCount && BleProtocolBuffers.packetCount != 0) {
            BleProtocolBuffers.awaitingFirstPacket = true;
            if (BleProtocolBuffers.receivedCount > BleProtocolBuffers.frameBuffers.length) return rejectFrame();
            int i = 0;
            while (i < BleProtocolBuffers.receivedCount) {
                int m = 0;
                while (m < (BleProtocolBuffers.frameBuffers[i][3] & 0xff)) {
                    if (i == 0) {
                        BleProtocolBuffers.readBuffer[m] = BleProtocolBuffers.frameBuffers[i][m + 4];
                    } else {
                        int dest = (BleProtocolBuffers.frameBuffers[i - 1][3] & 0xff) * i + m;
                        if (dest >= BleProtocolBuffers.readBuffer.length) return rejectFrame();
                        BleProtocolBuffers.readBuffer[dest] = BleProtocolBuffers.frameBuffers[i][m + 4];
                    }
                    m++;
                }
                i++;
            }
            LogUtil.d("共接受数据：" + BleProtocolBuffers.receivedCount + "包，长度：" + BleProtocolBuffers.receivedLength);
            return 0;
        }
        // 1 means more frames are expected. Only 0 makes receiveData set replyReady.
        return 1;
    }

    // Reassembles 0xFE 0x01 transport frames carrying 0x33 packets into readBuffer
    private static int assembleRxFrame(byte[] data, int len) {
        LogUtil.d("BuleDoDataConstants.isFirstPake:" + BleProtocolBuffers.awaitingFirstPacket);
        // Notifications of 13 bytes or fewer can only be continuations; longer ones may be
        // transport heads.
        if (len > 13) {
            // A head is FE 01 with the 0x33 marker at byte 12 or 13. The total transport length
            // comes from bytes 2 and 3, and the segment count from the low nibble of byte 14 (byte
            // 13 in mode 2) plus one. Rows keep bytes from index 13 on, so row offsets are
            // readOffset minus 13. Those offsets line up only when the head notification is 20
            // bytes, since just bytes 13 to 19 are copied.
            if ((data[0] & 0xff) == 0xFE && data[1] == 0x01 && ((data[12] & 0xff) == 0x33 || (data[13] & 0xff) == 0x33) && BleProtocolBuffers.awaitingFirstPacket) {
                BleProtocolBuffers.awaitingFirstPacket = false;
                // The length check comes after awaitingFirstPacket is cleared, and rejectFrame
                // sets it again.
                if (data.length < 20) return rejectFrame();
                BleProtocolBuffers.receivedLength = 0;
                BleProtocolBuffers.readOffset = len;
                BleProtocolBuffers.packetIndex = 0;
                BleProtocolBuffers.packetLength = (data[2] & 0xff) << 8;
                BleProtocolBuffers.packetLength += data[3] & 0xff;
                if (CardType.getMode() != 2) {
                    BleProtocolBuffers.packetCount = (data[14] & 0xf) + 1;
                } else {
                    BleProtocolBuffers.packetCount = (data[13] & 0xf) + 1;
                }
                for (int i = 0; i < 7; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i + 13];
                LogUtil.d("收到首包的头包数据，共 ： " + BleProtocolBuffers.packetCount + " 包，当前包长 ：" + BleProtocolBuffers.packetLength);
            } else if ((data[0] & 0xff) == 0xFE && data[1] == 0x01 && ((data[12] & 0xff) == 0x33 || (data[13] & 0xff) == 0x33) && BleProtocolBuffers.readOffset == BleProtocolBuffers.packetLength) {
                BleProtocolBuffers.readOffset = len;
                if (data.length < 20) return rejectFrame();
                if (CardType.getMode() != 2) {
                    BleProtocolBuffers.packetIndex = BleProtocolBuffers.packetCount - data[14] - 1;
                } else {
                    BleProtocolBuffers.packetIndex = BleProtocolBuffers.packetCount - data[13] - 1;
                }
                BleProtocolBuffers.packetLength = (data[2] & 0xff) << 8;
                BleProtocolBuffers.packetLength += data[3] & 0xff;
                if (!fitsFrame(BleProtocolBuffers.packetIndex, 0, 7)) return rejectFrame();
                for (int i = 0; i < 7; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i] = data[i + 13];
                LogUtil.d("收到非首包的头包数据，第 ： " + BleProtocolBuffers.packetCount + " 包，当前包长 ：" + BleProtocolBuffers.packetLength);
            } else {
                if (BleProtocolBuffers.readOffset == 0) {
                    BleProtocolBuffers.awaitingFirstPacket = true;
                    LogUtil.e("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return -1;
                }
                // A 10-byte continuation is only logged here; it is stored like any other below.
                if (len == 10) {
                    LogUtil.e("befor  BuleDoDataConstants.BleCurrentRevLargeindex: " + BleProtocolBuffers.readOffset + "  inputlen:" + len);
                }
                // Continuation bytes land at readOffset minus 13 in the row, because the 13
                // leading bytes of the head were never stored.
                if (!fitsFrame(BleProtocolBuffers.packetIndex, BleProtocolBuffers.readOffset - 13, len)) return rejectFrame();
                for (int i = 0; i < len; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset + (i - 13)] = data[i];
                BleProtocolBuffers.readOffset += len;
            }
        } else {
            if (BleProtocolBuffers.readOffset == 0) {
                BleProtocolBuffers.awaitingFirstPacket = true;
                LogUtil.e("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                return -1;
            }
            if (!fitsFrame(BleProtocolBuffers.packetIndex, BleProtocolBuffers.readOffset - 13, len)) return rejectFrame();
            for (int i = 0; i < len; i++) BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][BleProtocolBuffers.readOffset + (i - 13)] = data[i];
            BleProtocolBuffers.readOffset += len;
        }
        LogUtil.d("BuleDoDataConstants.BleCurrentRevLargeindex: " + BleProtocolBuffers.readOffset + "  inputlen:" + len);

        // A segment is complete once readOffset reaches the transport length. receivedLength then
        // grows by the whole transport frame, headers and trailer included.
        if (BleProtocolBuffers.readOffset >= BleProtocolBuffers.packetLength) {
            BleProtocolBuffers.receivedLength = BleProtocolBuffers.receivedLength + BleProtocolBuffers.packetLength;
            BleProtocolBuffers.receivedCount++;
            int checkEnd;
            // The row's length byte sits at index 2, or index 1 in mode 2, where the 01 byte is
            // absent. The XOR runs over every row byte before the data's end, which matches the
            // sender's BCC taken from index 1 onward.
            if (CardType.getMode() != 2) {
                checkEnd = (BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][2] & 0xff) + 3;
            } else {
                checkEnd = (BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][1] & 0xff) + 2;
            }
            byte cal = 0;
            {
                int i = 0;
                while (i < checkEnd) { cal = (byte)(cal ^ BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][i]); i++; }
            }
            // The BCC sits just before the 2 trailer bytes, at notification index packetLength
            // minus 3. That is row index readOffset minus 16 when the segment ended exactly.
            int bccPos = BleProtocolBuffers.readOffset - 13 - 3;
            if (!fitsFrame(BleProtocolBuffers.packetIndex, bccPos, 1)) return rejectFrame();
            if (cal != BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][bccPos]) {
                LogUtil.e("BCC校验错误： " + cal + " " + BleProtocolBuffers.frameBuffers[BleProtocolBuffers.packetIndex][bccPos]);
                return -1;
            } else {
                LogUtil.d("Bcc校验Ok ：" + cal + " 当接受总长度： " + BleProtocolBuffers.receivedLength);
            }
        }
        // The data of each row starts at index 3, or 2 in mode 2, and its length is the byte just
        // before it. Rows are joined into readBuffer with the same equal-length offset rule as
        // assembleFrames.
        if (BleProtocolBuffers.receivedCount == BleProtocolBuffers.packetCount && BleProtocolBuffers.packetCount != 0) {
            BleProtocolBuffers.awaitingFirstPacket = true;
            if (BleProtocolBuffers.receivedCount > BleProtocolBuffers.frameBuffers.length) return rejectFrame();
            for (int i = 0; i < BleProtocolBuffers.receivedCount; i++) {
                int datastart;
                if (CardType.getMode() != 2) {
                    datastart = 3;
                } else {
                    datastart = 2;
                }
                int m = 0;
                while (m < (BleProtocolBuffers.frameBuffers[i][datastart - 1] & 0xff)) {
                    if (i == 0) {
                        BleProtocolBuffers.readBuffer[m] = BleProtocolBuffers.frameBuffers[i][m + datastart];
                    } else {
                        int dest = (BleProtocolBuffers.frameBuffers[i - 1][datastart - 1] & 0xff) * i + m;
                        if (dest >= BleProtocolBuffers.readBuffer.length) return rejectFrame();
                        BleProtocolBuffers.readBuffer[dest] = BleProtocolBuffers.frameBuffers[i][m + datastart];
                    }
                    m++;
                }
            }
            LogUtil.d("共接受数据：" + BleProtocolBuffers.receivedCount + "包，长度：" + BleProtocolBuffers.receivedLength);
            return 0;
        }
        return 1;
    }

    // Splits data into 0x50 frames with a trailing BCC
    private static int sendSegmentedA(byte[] bSendPackData, int inLen) {
        int byCurLargeValue = 1;
        int iCurLargeIndex = 0;
        int nonePackLenCount = 0;
        // The per-frame data size comes from CardType.getPayloadSize() and must be positive,
        // because inLen is divided by it. For example, 45 bytes at size 20 give 3 frames: 50 80 03
        // 14, 50 00 02 14 and 50 00 03 05, each followed by data and a BCC.
        int payLoadLen = CardType.getPayloadSize();
        byte[] bSendBufData = new byte[payLoadLen + 5];
        int largeCount = inLen / payLoadLen;
        if (inLen % payLoadLen != 0) largeCount++;
        while (largeCount >= byCurLargeValue) {
            bSendBufData[0] = 0x50;
            // The first frame holds the 0x80 flag and the total count; later frames hold their
            // 1-based number big-endian across bytes 1 and 2.
            if (byCurLargeValue == 1) {
                bSendBufData[1] = (byte)0x80;
                bSendBufData[2] = (byte)largeCount;
            } else {
                bSendBufData[1] = (byte)(byCurLargeValue >> 8);
                bSendBufData[2] = (byte)(byCurLargeValue & 0xff);
            }
            // Only the last frame shrinks payLoadLen, so no later frame ever sees the smaller
            // value.
            if (nonePackLenCount + payLoadLen > inLen) payLoadLen = inLen - nonePackLenCount;
            bSendBufData[3] = (byte)payLoadLen;
            System.arraycopy(bSendPackData, nonePackLenCount, bSendBufData, 4, payLoadLen);
            iCurLargeIndex = 4 + payLoadLen;
            byte cal = 0;
            {
                int i = 0;
                while (i < iCurLargeIndex) { cal = (byte)(cal ^ bSendBufData[i]); i++; }
            }
            bSendBufData[iCurLargeIndex++] = cal;
            // Frames already written stay sent when a later one fails; the failing code is
            // returned at once.
            int errCode = sendWithDelay(bSendBufData, iCurLargeIndex);
            byCurLargeValue++;
            nonePackLenCount = nonePackLenCount + payLoadLen;
            if (errCode != 0) return errCode;
        }
        return 0;
    }

    // Splits data into 0x33 packets, each wrapped by sendPacket
    private static int sendSegmentedB(byte[] bSendPackData, int inLen) {
        int nonePackLenCount = 0;
        int payLoadLen = CardType.getPayloadSize();
        byte[] bSendBufData = new byte[payLoadLen + 5];
        int errCode = 0;
        int j;
        int largeCount = inLen / payLoadLen;
        if (inLen % payLoadLen != 0) largeCount++;
        j = 1;
        while (largeCount >= j) {
            // A segment is 33, then 01 except in mode 2, then a countdown byte, a length byte, the
            // data and a BCC. The first countdown is 0x80 plus total minus one, and later ones
            // count down. For 3 segments that gives 82, 01 and 00.
            int index = 2;
            bSendBufData[0] = 0x33;
            if (CardType.getMode() != 2) {
                bSendBufData[1] = 1;
            } else {
                index = 1;
            }
            if (j == 1) {
                bSendBufData[index++] = (byte)(128 + largeCount - 1);
            } else {
                bSendBufData[index++] = (byte)((largeCount - 1) - (j - 1));
            }
            if (nonePackLenCount + payLoadLen > inLen) payLoadLen = inLen - nonePackLenCount;
            bSendBufData[index++] = (byte)payLoadLen;
            System.arraycopy(bSendPackData, nonePackLenCount, bSendBufData, index, payLoadLen);
            index += payLoadLen;
            byte cal = 0;
            {
                // The BCC skips the 0x33 marker and starts at index 1, matching the bytes the
                // receiver keeps in its row.
                int i = 1;
                while (i < index) { cal = (byte)(cal ^ bSendBufData[i]); i++; }
            }
            bSendBufData[index++] = cal;
            // j is passed as the 1-based segment number written at byte 7 of the transport frame.
            errCode = sendPacket(bSendBufData, index, j);
            if (errCode != 0) return errCode;
            j++;
            nonePackLenCount = nonePackLenCount + payLoadLen;
            LogUtil.d("当前发送第" + (j - 1) + "大包，长度" + payLoadLen + "...." + errCode);
        }
        return 0;
    }

    // Writes the buffer in chunks of at most 20 bytes, pausing before each write
    private static int sendWithDelay(byte[] sendBuff, int _commLen) {
        int errCode = 0;
        // Only the first _commLen bytes are copied, since callers reuse buffers larger than the
        // frame they hold.
        byte[] sendBuffNew = new byte[_commLen];
        System.arraycopy(sendBuff, 0, sendBuffNew, 0, _commLen);
        // The iteration cap sendCount is derived from MAX_FRAMES, while each chunk holds up to 20
        // bytes. A 34-byte frame goes out as 20 then 14 bytes.
        int sendCount = _commLen / BleProtocolBuffers.MAX_FRAMES;
        if (_commLen % BleProtocolBuffers.MAX_FRAMES != 0) sendCount++;
        int packIndex = 1;
        int thisCount = 20;
        int sendLen = 0;
        while (sendCount >= packIndex) {
            // A pause comes before every chunk, including the first. An interrupted sleep is
            // printed and the write still goes ahead.
            boolean isSlow = isSlowDevice();
            try {
                if (isSlow) Thread.sleep(500); else Thread.sleep(50);
            } catch (InterruptedException e) { e.printStackTrace(); }
            if (thisCount + sendLen > _commLen) thisCount = _commLen - sendLen;
            byte[] temp = new byte[thisCount];
            System.arraycopy(sendBuffNew, sendLen, temp, 0, thisCount);
            // Readiness is checked before each chunk. If not ready, the code is -1; otherwise it
            // is the value returned by bleService.sendData.
            if (LogUtil.isBluetoothReady() && thisCount > 0) {
                errCode = BuleCommonConstants.bleService.sendData(temp);
            } else {
                LogUtil.e("Error::Do getCheck() return false!");
                errCode = -1;
            }
            packIndex++;
            sendLen += thisCount;
            // The loop stops at the first nonzero code or once all bytes are sent.
            if (errCode != 0) break;
            if (_commLen - sendLen <= 0) break;
        }
        return errCode;
    }

    private static void resetRxState() {
        // Zeroes the counters and arms awaitingFirstPacket, so the next head frame starts a fresh
        // message. receivedLength and packetIndex are left for the head frames to reset.
        BleProtocolBuffers.packetCount = 0;
        BleProtocolBuffers.receivedCount = 0;
        BleProtocolBuffers.readOffset = 0;
        BleProtocolBuffers.packetLength = 0;
        BleProtocolBuffers.awaitingFirstPacket = true;
        {
            int i = 0;
            // Fills MAX_FRAMES rows of 260 bytes, plus 1400 bytes each of readBuffer and content,
            // with 0xFF. This throws ArrayIndexOutOfBoundsException if those arrays are smaller.
            while (i < BleProtocolBuffers.MAX_FRAMES) {
                int j = 0;
                while (j < 260) { BleProtocolBuffers.frameBuffers[i][j] = (byte)0xFF; j++; }
                i++;
            }
        }
        {
            int i = 0;
            while (i < 1400) { BleProtocolBuffers.readBuffer[i] = (byte)0xFF; BleProtocolBuffers.frameConfig.content[i] = (byte)0xFF; i++; }
        }
    }

    // Whether len bytes starting at offset fit into the given row of frameBuffers
    private static boolean fitsFrame(int index, int offset, int len) {
        // For a 260-byte row, offset 250 with len 10 fits and len 11 does not. Negative index,
        // offset or len always fail.
        return index >= 0 && index < BleProtocolBuffers.frameBuffers.length
                && offset >= 0 && len >= 0 && offset + len <= BleProtocolBuffers.frameBuffers[index].length;
    }

    // Drops the frame being assembled and waits for the next head frame
    private static int rejectFrame() {
        // Only the flag is re-armed; the counters stay until the next accepted head frame or
        // resetRxState.
        BleProtocolBuffers.awaitingFirstPacket = true;
        LogUtil.e("Error :: frame index or length out of range");
        return -1;
    }

    // Dispatches an incoming BLE notification to the reassembler for the current mode
    public static void receiveData(byte[] data, int lenx) {
        // errCode starts at -1, and mode 3's result is discarded, so mode 3 never sets replyReady
        // and delivers through its broadcast instead.
        int errCode = -1;
        LogUtil.d("BuleDoDataConstants.isFirstPake: " + BleProtocolBuffers.awaitingFirstPacket);
        if (CardType.getMode() == 0) {
            errCode = assembleFrames(data, lenx);
        } else if (CardType.getMode() == 3) {
            assembleRevData(data, lenx);
        } else {
            errCode = assembleRxFrame(data, lenx);
        }
        // replyReady is only ever set here, and nothing in this class clears it.
        if (errCode == 0) BleProtocolBuffers.replyReady = true;
    }
}
