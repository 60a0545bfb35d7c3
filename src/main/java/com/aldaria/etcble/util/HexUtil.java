/*
 * Converts between bytes and uppercase hexadecimal text, formats BCD dates and reads big-endian
 * integers as decimal strings.
 */
package com.aldaria.etcble.util;

public class HexUtil {
    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String intToHex(int n) {
        // Only the low 8 bits are used, so 0x1AB gives "AB" and -1 gives "FF".
        return String.valueOf(HEX_DIGITS[(n >> 4) & 15]) + HEX_DIGITS[n & 15];
    }

    public static String bytesToHex(byte[] bArr) {
        String str = "";
        for (int i = 0; i < bArr.length; i++) {
            // Masking each nibble with 15 removes sign extension, so the byte -1 becomes "FF"; an
            // empty array gives "".
            str = str + HEX_DIGITS[(bArr[i] >> 4) & 15] + HEX_DIGITS[bArr[i] & 15];
        }
        return str;
    }

    //4字节BCD日期转为 yyyy-MM-dd
    public static String toDate(byte[] bArr) {
        // The first two bytes form the year and the next two the month and day; bytes after the
        // fourth are ignored, and fewer than four bytes make substring throw
        // StringIndexOutOfBoundsException.
        String str = bytesToHex(bArr);
        return str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
    }

    public static String readInt(byte[] bArr, int i) {
        // Reads four bytes starting at i, most significant first, as a signed int: 00 00 01 00
        // gives "256" and FF FF FF FF gives "-1". It requires i + 3 to be below the array length.
        return new StringBuilder().append((bArr[i] & 255) << 24 | (bArr[i + 1] & 255) << 16 | (bArr[i + 2] & 255) << 8 | (bArr[i + 3] & 255)).toString();
    }

    private static byte charToNibble(char c) {
        switch (c) {
            case 'A':
            case 'a':
                return (byte) 10;
            case 'B':
            case 'b':
                return (byte) 11;
            case 'C':
            case 'c':
                return (byte) 12;
            case 'D':
            case 'd':
                return (byte) 13;
            case 'E':
            case 'e':
                return (byte) 14;
            case 'F':
            case 'f':
                return (byte) 15;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return (byte) Integer.parseInt(new StringBuilder().append(c).toString());
            default:
                // A non-hex character gives -1, which the hex parsers fold into their arithmetic
                // without error, so "G0" becomes -16, stored as the byte 0xF0.
                return (byte) -1;
        }
    }

    public static byte[] hexToBytes(String str) {
        char[] charArray = str.toCharArray();
        byte[] bArr = new byte[(charArray.length / 2)];
        int i = 0;
        int i2 = 0;
        // Reads characters two at a time, so with an odd length the last one is dropped: "1FA"
        // gives the single byte 31, from 1 * 16 + 15.
        while (i + 1 < charArray.length) {
            bArr[i2] = (byte) ((charToNibble(charArray[i]) * 16) + charToNibble(charArray[i + 1]));
            i += 2;
            i2++;
        }
        return bArr;
    }

    /**
     * Has the same body as hexToBytes and gives identical results for every input.
     */
    public static byte[] hexToBytesAlt(String str) {
        char[] charArray = str.toCharArray();
        byte[] bArr = new byte[(charArray.length / 2)];
        int i = 0;
        int i2 = 0;
        while (i + 1 < charArray.length) {
            bArr[i2] = (byte) ((charToNibble(charArray[i]) * 16) + charToNibble(charArray[i + 1]));
            i += 2;
            i2++;
        }
        return bArr;
    }
}
