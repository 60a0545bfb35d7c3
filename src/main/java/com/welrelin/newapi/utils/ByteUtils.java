package com.welrelin.newapi.utils;

public class ByteUtils {
    /**
     * XOR of len bytes from off, e.g. {0x01, 0x80, 0x02} gives 0x83.
     */
    public static byte bcc(byte[] b, int off, int len) {
        byte r = 0;
        for (int i = off; i < off + len; i++) r ^= b[i];
        return r;
    }
}
