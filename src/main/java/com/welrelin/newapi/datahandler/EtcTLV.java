package com.welrelin.newapi.datahandler;

import com.welrelin.newapi.utils.DataTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * APDU list as TLV: tag 0x80 (commands) or 0x81 (replies), a BER length, then for each APDU its
 * index (from 1), its length and its bytes.
 */
public class EtcTLV {
    private final String[] apdus;

    public EtcTLV(String[] hexApdus) {
        this.apdus = hexApdus;
    }

    public byte[] encode() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < apdus.length; i++) {
            byte[] apdu = DataTool.hexToBytes(apdus[i]);
            body.write(i + 1);
            body.write(apdu.length);
            body.write(apdu, 0, apdu.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x80);
        int len = body.size();
        // BER长度：<0x80 一字节，否则 81 LL / 82 LL LL
        if (len > 0xFF) {
            out.write(0x82);
            out.write(len >> 8);
        } else if (len > 0x7F) {
            out.write(0x81);
        }
        out.write(len & 0xFF);
        out.write(body.toByteArray(), 0, len);
        return out.toByteArray();
    }

    /**
     * One string per item: its index byte and then the R-APDU, as hex ("01" + "9000"). Reading stops
     * at the first item that does not fit, so a short or foreign frame gives fewer items (none for a
     * tag other than 0x80/0x81).
     */
    public static String[] decode(byte[] src) {
        ArrayList<String> list = new ArrayList<>();
        if (src == null || src.length < 2 || (src[0] & 0xFE) != 0x80) return new String[0];
        int pos = 1;
        int len = src[pos++] & 0xFF;
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n && pos < src.length; i++) len = (len << 8) | (src[pos++] & 0xFF);
        }
        int end = Math.min(src.length, pos + len);
        while (pos + 2 <= end) {
            int itemLen = src[pos + 1] & 0xFF;
            if (pos + 2 + itemLen > end) break;
            byte[] item = new byte[itemLen + 1];
            item[0] = src[pos];
            System.arraycopy(src, pos + 2, item, 1, itemLen);
            list.add(DataTool.bytesToHex(item));
            pos += 2 + itemLen;
        }
        return list.toArray(new String[0]);
    }
}
