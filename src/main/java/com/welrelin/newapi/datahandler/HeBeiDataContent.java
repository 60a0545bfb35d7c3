/*
 * Builds and reads the app frames named in the class comment. Request classes keep their payload
 * in the shared DataContent fields, and A3 and AC turn a channel and a TLV into bytes through
 * apduFrame. Each reply class's parse checks the leading command byte and the declared length
 * before copying the data out, and returns null otherwise.
 */
package com.welrelin.newapi.datahandler;

import java.util.Arrays;

/**
 * App frames. Requests: A2 handshake, AA ESAM reset, A9 len rate (PICC reset), A3/AC chan lenLo
 * lenHi TLV (card / ESAM APDUs), A5 len body (device info). Replies: Bx status len data, and
 * B3/BC status chan lenLo lenHi TLV. parse returns null for a foreign or short frame.
 */
public class HeBeiDataContent {
    public static class DataContent {
        public byte status;
        public byte dataLength;
        public byte[] data;
    }

    /**
     * f[2] is read unsigned and the frame must hold that many bytes after the 3-byte header; e.g.
     * B2 00 02 xx yy gives status 0 and 2 data bytes, and any bytes after the data are ignored.
     */
    static <T extends DataContent> T parse(byte cmd, byte[] f, T c) {
        if (f == null || f.length < 3 || f[0] != cmd || f.length < 3 + (f[2] & 0xFF)) return null;
        c.status = f[1];
        c.dataLength = f[2];
        c.data = Arrays.copyOfRange(f, 3, 3 + (f[2] & 0xFF));
        return c;
    }

    /**
     * The length is two bytes, low byte first, at f[3] and f[4]; e.g. B3 00 00 06 00 followed by
     * six bytes gives len 6 and those six bytes as data.
     */
    static <T extends DataContent> T parseApdu(byte cmd, byte[] f, T c) {
        if (f == null || f.length < 5 || f[0] != cmd) return null;
        int len = (f[3] & 0xFF) | (f[4] & 0xFF) << 8;
        if (f.length < 5 + len) return null;
        c.status = f[1];
        // Only the low byte of the length fits here; data.length holds the full count.
        c.dataLength = f[3];
        c.data = Arrays.copyOfRange(f, 5, 5 + len);
        return c;
    }

    /**
     * Lays out cmd, chan, lenLo, lenHi and the TLV; e.g. a 300-byte TLV gives length bytes 2C 01.
     */
    static byte[] apduFrame(byte cmd, byte chan, byte[] tlv) {
        byte[] f = new byte[tlv.length + 4];
        f[0] = cmd;
        f[1] = chan;
        f[2] = (byte) tlv.length;
        f[3] = (byte) (tlv.length >> 8);
        System.arraycopy(tlv, 0, f, 4, tlv.length);
        return f;
    }

    public static class A2DataContent extends DataContent {
    }

    public static class B2DataContent extends DataContent {
        public static B2DataContent parse(byte[] f) {
            return HeBeiDataContent.parse((byte) 0xB2, f, new B2DataContent());
        }
    }

    public static class AADataContent extends DataContent {
    }

    public static class BADataContent extends DataContent {
    }

    /**
     * Keeps the given array itself as data, and dataLength keeps only its low 8 bits.
     */
    public static class A9DataContent extends DataContent {
        public A9DataContent(byte[] rate) {
            dataLength = (byte) rate.length;
            data = rate;
        }
    }

    public static class B9DataContent extends DataContent {
        public static B9DataContent parse(byte[] f) {
            return HeBeiDataContent.parse((byte) 0xB9, f, new B9DataContent());
        }
    }

    public static class A3DataContent extends DataContent {
        private final byte chan;

        // chan 0 明文, 1 密文
        public A3DataContent(byte chan, byte[] tlv) {
            this.chan = chan;
            data = tlv;
        }

        public byte[] toBytes() {
            return apduFrame((byte) 0xA3, chan, data);
        }
    }

    public static class ACDataContent extends DataContent {
        private final byte chan;

        public ACDataContent(byte chan, byte[] tlv) {
            this.chan = chan;
            data = tlv;
        }

        public byte[] toBytes() {
            return apduFrame((byte) 0xAC, chan, data);
        }
    }

    public static class B3DataContent extends DataContent {
        public static B3DataContent parse(byte[] f) {
            return parseApdu((byte) 0xB3, f, new B3DataContent());
        }
    }

    public static class BCDataContent extends DataContent {
        public static BCDataContent parse(byte[] f) {
            return parseApdu((byte) 0xBC, f, new BCDataContent());
        }
    }

    /**
     * dataLength keeps the low 8 bits of the body length, and data is the caller's array.
     */
    public static class A5DataContent extends DataContent {
        public A5DataContent(byte[] body) {
            dataLength = (byte) body.length;
            data = body;
        }
    }

    // data starts with the echoed info type
    public static class B5DataContent extends DataContent {
        public static B5DataContent parse(byte[] f) {
            return HeBeiDataContent.parse((byte) 0xB5, f, new B5DataContent());
        }
    }
}
