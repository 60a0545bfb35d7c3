/*
 * Converts between byte arrays and uppercase hex strings and joins several byte arrays into one.
 */
package com.welrelin.newapi.utils;

import java.util.ArrayList;

public class DataTool {
    /**
     *  字节数组转化为十六进制字符串
     *  Byte -> String
     */
    public static String bytesToHex(byte[] bytes){
        StringBuilder sb = new StringBuilder("");
        if(bytes == null || bytes.length<=0){
            return "";
        }
        for(byte piece:bytes){
            // Masking with 0xFF maps negative bytes to 0-255, so 0x80 gives "80" and not
            // "ffffff80". A one-digit result such as "a" is padded to "0A".
            String pieceStr = Integer.toHexString(piece&0xFF);
            if(pieceStr.length() < 2){
                sb.append(0);
            }
            sb.append(pieceStr);
        }
        return sb.toString().toUpperCase();
    }

    /**
     *  字节字符串转化为字节数组
     *  String -> Byte
     */
    public static byte[] hexToBytes(String hexStr){
        if(hexStr==null || hexStr.equals("")){
            return new byte[0];
        }else{
            String source = hexStr.toUpperCase();
            // An odd-length string loses its last character, so "ABC" gives the single byte 0xAB.
            int len = source.length()/2;
            char[] chars = source.toCharArray();
            byte[] bytes = new byte[len];
            for(int i=0;i<len;i++){
                // Each pair of characters makes one byte, so "3F" gives 3<<4 | 15 = 0x3F.
                byte high = (byte) ("0123456789ABCDEF".indexOf(chars[2*i]) << 4);
                byte low = (byte) "0123456789ABCDEF".indexOf(chars[2*i+1]);
                bytes[i] = (byte)(high | low);
            }
            return bytes;
        }
    }

    /**
     * 字节数组拼接
     *
     * @param sources 源数组队列
     * @return 拼接结果
     */
    public static byte[] concatBytes(ArrayList<byte[]> sources) {
        // The total length is summed first so the result is allocated once, and then each source
        // is copied at a running offset. An empty list gives an empty array.
        int offset = 0;
        int count = 0;
        for(byte[] bytes:sources){
            count+=bytes.length;
        }

        byte[] result = new byte[count];
        for (byte[] bytes : sources) {
            System.arraycopy(bytes, 0, result, offset, bytes.length);
            offset += bytes.length;
        }
        return result;
    }
}
