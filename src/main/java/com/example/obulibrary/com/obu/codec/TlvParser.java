/*
 * Splits hex strings of length-prefixed records into lists of hex substrings. parseTlvList reads a
 * count byte, then that many length/value entries, and keeps only the values. splitLengthPrefixed
 * reads a total byte length, either one byte or the 81/82 long forms used in BER, then collects
 * whole tag-length-value records, headers included, until the running byte count reaches that
 * total. Both stop early on truncated input and return whatever they have collected so far.
 */
package com.example.obulibrary.com.obu.codec;

import android.util.Log;

import com.example.obulibrary.com.obu.util.EncodingUtil;

import java.util.ArrayList;

public class TlvParser {
    // First byte is the entry count; each entry is a one-byte length followed by its value.
    public static ArrayList<String> parseTlvList(String data){
        ArrayList<String> strlist = new ArrayList<>();
        if (data == null || data.length() < 2)
            return strlist;
        byte[] bytes = EncodingUtil.hexStringToByte(data);
        if (bytes == null || bytes.length == 0)
            return strlist;
        String str = data.substring(2);
        // The count is a signed byte, so a count of 0x80 or more is negative and the loop does not
        // run.
        byte cnt = bytes[0];
        for (int i=0; i<cnt; i++){
            if (str.length() < 2)
                break;
            int len = EncodingUtil.hexStringToInt(str.substring(0, 2));
            len += 1;
            // For example, "03AABBCC" gives a length of 3, so (3 + 1) * 2 = 8 characters, and the
            // value is "AABBCC".
            len *= 2;
            if (len < 2 || len > str.length())
                break;
            Log.e("DecodeTLV", str.substring(2, len));
            strlist.add(str.substring(2, len));
            str = str.substring(len);
        }

        return strlist;
    }

    public static ArrayList<String> splitLengthPrefixed(String value){
        Log.e("DecodeTLV", "apduStr" +  value);
        ArrayList<String> strlist = new ArrayList<>();
        if (value == null || value.length() < 2)
            return strlist;
        String pre = value.substring(0, 2);
        int tlvLen, cnt, len;
        // 81 means one length byte follows, 82 means two, and any other prefix is itself the total
        // length.
        if("81".equals(pre)){
            if (value.length() < 4)
                return strlist;
            tlvLen = EncodingUtil.hexStringToInt(value.substring(2, 4));
            String data = value.substring(4);
            cnt = 0;
            do {
                if (data.length() < 4)
                    break;
                // Each record has a one-byte tag, a one-byte length and a value, so two is added
                // to count the header.
                len = EncodingUtil.hexStringToInt(data.substring(2, 4));
                len += 2;
                cnt += len;
                int hexLen = len * 2;
                if (len < 2 || hexLen > data.length())
                    break;
                strlist.add(data.substring(0, hexLen));
                // The remaining data is only trimmed while more bytes are expected.
                if(cnt < tlvLen)
                    data = data.substring(hexLen);
            }while (cnt < tlvLen);
        }else if("82".equals(pre)){
            if (value.length() < 6)
                return strlist;
            tlvLen = EncodingUtil.hexStringToInt(value.substring(2, 6));
            String data = value.substring(6);
            cnt = 0;
            do {
                if (data.length() < 4)
                    break;
                len = EncodingUtil.hexStringToInt(data.substring(2, 4));
                len += 2;
                cnt += len;
                int hexLen = len * 2;
                if (len < 2 || hexLen > data.length())
                    break;
                strlist.add(data.substring(0, hexLen));
                if(cnt < tlvLen)
                    data = data.substring(hexLen);
            }while (cnt < tlvLen);
        }else {
            // For example, "065A02AABB5B00" gives a total of 6. "5A02AABB" counts 4 bytes and
            // parsing continues, then "5B00" brings the count to 6 and parsing stops.
            tlvLen = EncodingUtil.hexStringToInt(pre);
            String data = value.substring(2);
            cnt = 0;
            do {
                if (data.length() < 4)
                    break;
                len = EncodingUtil.hexStringToInt(data.substring(2, 4));
                len += 2;
                cnt += len;
                int hexLen = len * 2;
                if (len < 2 || hexLen > data.length())
                    break;
                strlist.add(data.substring(0, hexLen));
                if(cnt < tlvLen)
                    data = data.substring(hexLen);
            }while (cnt < tlvLen);
        }
        return strlist;
    }
}
