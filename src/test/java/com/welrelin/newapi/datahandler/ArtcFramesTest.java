/*
 * Checks the HeBei frame contents and the EtcTLV list coding without a device. It encodes an APDU
 * list into an indexed TLV inside an A3 or AC frame, decodes a reply list back into indexed
 * strings, and shows that reply frames whose command or length does not fit are refused.
 */
package com.welrelin.newapi.datahandler;

import com.welrelin.newapi.utils.DataTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ArtcFramesTest {
    @Test
    public void apduListIsFramedAsIndexedTlv() {
        byte[] tlv = new EtcTLV(new String[] {"00A40000021001", "00B0950A0A"}).encode();
        // After A3 and type 00, the 12 counts the 18 TLV bytes: tag 80, length 10 = 16, then item
        // 01 of 7 bytes and item 02 of 5, each as index, length, APDU (2+7+2+5 = 16).
        assertEquals("A30012008010010700A400000210010205" + "00B0950A0A",
                DataTool.bytesToHex(new HeBeiDataContent.A3DataContent((byte) 0, tlv).toBytes()));
        // The constructor's first argument becomes the byte after the command.
        assertEquals("AC01", DataTool.bytesToHex(new HeBeiDataContent.ACDataContent((byte) 1, tlv).toBytes()).substring(0, 4));
        // 30 APDUs of 5 bytes: 210 bytes of items need the long BER length 81 D2
        String[] many = new String[30];
        java.util.Arrays.fill(many, "0084000004");
        byte[] longTlv = new EtcTLV(many).encode();
        assertEquals("8081D2010500840000040205", DataTool.bytesToHex(longTlv).substring(0, 24));
        // Each item is 7 bytes (index, length, 5-byte APDU), so 3 header bytes plus 210 give 213,
        // and the 30th index sits at 3 + 29 × 7.
        assertEquals(213, longTlv.length);
        assertEquals(30, longTlv[3 + 29 * 7]);
    }

    @Test
    public void replyListIsSplitIntoIndexedResponses() {
        byte[] reply = DataTool.hexToBytes("B30000140081120102900002" + "0C112233445566778899009000");
        HeBeiDataContent.B3DataContent b3 = HeBeiDataContent.B3DataContent.parse(reply);
        assertEquals(0, b3.status);
        // Each decoded string is the item's index byte followed by its response bytes.
        assertArrayEquals(new String[] {"019000", "02112233445566778899009000"}, EtcTLV.decode(b3.data));
        // an item cut short is dropped; a foreign tag gives no item
        assertArrayEquals(new String[] {"019000"}, EtcTLV.decode(DataTool.hexToBytes("811201029000020C1122")));
        assertEquals(0, EtcTLV.decode(DataTool.hexToBytes("900401029000")).length);
        // long BER length
        byte[] longReply = new byte[3 + 130];
        longReply[0] = (byte) 0x81;
        longReply[1] = (byte) 0x81;
        longReply[2] = (byte) 130;
        longReply[3] = 1;
        longReply[4] = (byte) 128;
        // Bytes 81, 81, 130 are the tag and a one-byte long length of 130, which holds index 1,
        // length 128 and 128 data bytes. Index plus data is 129 bytes, or 258 hex digits.
        assertEquals(258, EtcTLV.decode(longReply)[0].length());
    }

    @Test
    public void replyFramesAreParsedOrRefused() {
        HeBeiDataContent.B5DataContent b5 = HeBeiDataContent.B5DataContent.parse(DataTool.hexToBytes("B50002C257"));
        assertEquals("C257", DataTool.bytesToHex(b5.data));
        assertNull(HeBeiDataContent.B5DataContent.parse(DataTool.hexToBytes("B20002C257"))); // foreign command
        // Declares three data bytes but carries two.
        assertNull(HeBeiDataContent.B5DataContent.parse(DataTool.hexToBytes("B50003C257"))); // shorter than its length
        assertNull(HeBeiDataContent.B9DataContent.parse(DataTool.hexToBytes("B9")));
        assertNull(HeBeiDataContent.BCDataContent.parse(DataTool.hexToBytes("BC000005008103")));
        assertEquals(1, HeBeiDataContent.B2DataContent.parse(DataTool.hexToBytes("B20100")).status);
    }
}
