/*
 * Static helpers for hex strings, two digits per byte: padding, parsing, an XOR checksum and
 * decoding bytes as GBK or ASCII text.
 */
package com.example.obulibrary.com.obu.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 十六进制、字节与文本之间的转换
 */
public class EncodingUtil {

    public static int hexStringToInt(String hex) {
        // Throws NumberFormatException on empty or non-hex text and on values above 7FFFFFFF.
        return Integer.parseInt(hex, 16);
    }

    /**
     * 十进制转十六进制，大写，左补0至width位
     */
    public static String desToHex(int value, int width) {
        // width counts hex digits: desToHex(12, 4) gives 000C. A value that needs more digits is
        // returned whole, never cut.
        return addzero(Integer.toHexString(value).toUpperCase(Locale.ENGLISH), width / 2);
    }

    /**
     * 左补0至nBytes个字节
     */
    public static String addzero(String hex, int nBytes) {
        StringBuilder builder = new StringBuilder(hex);
        while (builder.length() < nBytes * 2) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * 各字节异或
     */
    public static String yihuo1(String hex) {
        int result = 0;
        // An odd trailing digit is skipped. Example: 0103 gives 01 ^ 03 = 2, returned as 2, with
        // no padding and with any letters in lower case.
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            result ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return Integer.toHexString(result);
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节转十六进制，大写
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF prints bytes from -128 to -1 as 80 to FF rather than as
            // sign-extended values.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * "AA:BB:CC:DD:EE:FF" 转 "AABBCCDDEEFF"
     */
    public static String getDeviceMac(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * 十六进制转GBK文本：从第start字节起，flag为1时去掉填充字节00和FF
     */
    public static String HexToAsciiStringSubXXByFlag(String hex, int start, int flag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // start counts bytes, so start 2 skips the first four hex digits.
        for (byte b : hexStringToByte(hex.substring(start * 2))) {
            if (flag == 1 && (b == 0x00 || b == (byte) 0xFF)) {
                continue;
            }
            out.write(b);
        }
        // trim removes spaces and control characters at both ends, whichever flag is used.
        return new String(out.toByteArray(), Charset.forName("GBK")).trim();
    }

    /**
     * 十六进制转ASCII文本
     */
    public static String asciiToString2(String hex) {
        return new String(hexStringToByte(hex), Charset.forName("US-ASCII"));
    }

    public static void writeLog(String msg) {
        Log.i("EncodingUtil", msg);
    }
}
