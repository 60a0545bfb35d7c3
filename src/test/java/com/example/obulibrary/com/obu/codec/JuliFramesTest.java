/*
 * Checks the Juli SDK's byte framing. ApduBuffer.buildFrames splits a command into packets and
 * frames, and MessageParser.parseMessage checks and unpacks device frames.
 * ObuBleManager.handleResponse joins split replies and sets OBUManager's status fields, and the
 * handshake compares the device MAC. The packet and reply helpers build the expected frames from
 * EncodingUtil's hex helpers. The tests share static state in ObuCommand, OBUManager and
 * ObuBleManager, so tearDown resets the packet size and APDU mode, and tests set lastHeader, the
 * connect flow and the status before use.
 */
package com.example.obulibrary.com.obu.codec;

import com.example.obulibrary.com.obu.bean.Device;
import com.example.obulibrary.com.obu.ble.ObuBleManager;
import com.example.obulibrary.com.obu.log.CZFileUtil;
import com.example.obulibrary.com.obu.log.CZLocalLogPrinter;
import com.example.obulibrary.com.obu.util.EncodingUtil;
import com.example.obulibrary.com.service.OBUManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The framing the Juli SDK writes and the replies it reads; its scan results and log file. */
@RunWith(RobolectricTestRunner.class)
public class JuliFramesTest {

    @After
    public void tearDown() {
        // maxPackSize is static and commandIsSplitIntoPacketsAndFrames lowers it to 8, so 95 is
        // put back for the other tests.
        ObuCommand.maxPackSize = 95;
        ObuBleManager.getInstance().apduEnabled = false;
    }

    @Test
    public void commandIsSplitIntoPacketsAndFrames() {
        ObuCommand.maxPackSize = 8;
        // lastHeader is read after buildFrames sets it; packet places it as the rsctl byte of each
        // expected packet.
        List<ApduBuffer> frames = ApduBuffer.buildFrames(0x7531, "A300", "8007010500B0960037");
        String rs = ObuCommand.lastHeader;
        // A3 00 <length 9, little-endian> <data>: 13 bytes, so packets of 8 (ctl 81) and 5 (ctl 00)
        assertEquals(2, frames.size());
        // The frame length is four plus the body. A header of 2+2+2+1+1 bytes and a 13-byte packet
        // give 21+4 = 25 = 0x19. The packet's 0D counts 0x33, rsctl, ctl, length, 8 data bytes and
        // the check byte.
        assertEquals("FE010019" + "7531" + "0000" + "0A00" + "12" + "0D" + packet(rs, "81", "A300090080070105"), wire(frames.get(0)));
        // The last packet has 5 data bytes, so it is 10 = 0x0A bytes and the frame is 22 = 0x16.
        assertEquals("FE010016" + "7531" + "0000" + "0A00" + "12" + "0A" + packet(rs, "00", "00B0960037"), wire(frames.get(1)));
        // The handshake replies echo the request's sequence
        assertEquals("FE01000C4E2300020A020800", wire(ApduBuffer.buildFrames(0x4E23, "", "0002").get(0)));
    }

    @Test
    public void replyIsCheckedAndParsed() {
        // parseMessage accepts a reply only when its sequence equals lastHeader, set here to 05.
        ObuCommand.lastHeader = "05";
        ObuCommand cmd = (ObuCommand) MessageParser.parseMessage(reply("05", "80", "B3000600800401029000"));
        assertEquals("B3000600800401029000", cmd.getData());
        assertEquals("80", cmd.getCtl());
        // A packet of 128 bytes or more has a two-byte length
        String big = "BC0080" + repeat("11", 200);
        // 200 bytes plus the 3-byte prefix give a 208-byte packet, so reply writes its length in
        // two bytes.
        assertEquals(big, ((ObuCommand) MessageParser.parseMessage(reply("05", "80", big))).getData());
        // A wrong BCC or another sequence is dropped
        String bad = reply("05", "80", "B3000600800401029000");
        // Changing the last byte, the check byte, to 00 makes parseMessage return 0.
        assertEquals(0, MessageParser.parseMessage(bad.substring(0, bad.length() - 2) + "00"));
        assertEquals(0, MessageParser.parseMessage(reply("06", "80", "B3000600800401029000")));
    }

    @Test
    public void splitReplyIsJoinedAndStatusDecides() {
        ObuCommand.lastHeader = "07";
        // The connect flow and status are statics that handleResponse reads and writes, so they
        // are set before it is fed.
        OBUManager.isConnectFlow = 2;
        OBUManager.connectStatus = 0;
        // ctl 81 marks a packet with more to follow, so the status stays 0 until the ctl 00 packet
        // completes the reply. RecData then holds the joined data after its first five bytes.
        ObuBleManager.getInstance().handleResponse(null, bytes(reply("07", "81", "B30006008004")));
        assertEquals(0, OBUManager.connectStatus);
        ObuBleManager.getInstance().handleResponse(null, bytes(reply("07", "00", "01029000")));
        assertEquals(1, OBUManager.connectStatus);
        assertEquals("0401029000", OBUManager.RecData);
        // A status byte other than 00 fails the step
        OBUManager.connectStatus = 0;
        ObuBleManager.getInstance().handleResponse(null, bytes(reply("07", "80", "B901")));
        assertEquals(3, OBUManager.connectStatus);
    }

    @Test
    public void handshakeNeedsTheDevicesMac() {
        // Starts from a disconnected manager so the checks see only the effects of these frames.
        ObuBleManager.getInstance().disconnect();
        OBUManager.deviceMAC = "C00000000002";
        OBUManager.nBleConnectResult = 0;
        // The two frames differ only in their last six bytes. C00000000009 differs from deviceMAC
        // and gives nBleConnectResult 4, while C00000000002 matches it and moves strCmd to 4E21.
        MessageParser.parseMessage("FE01001A271100010A0018848004200128023A06C00000000009");
        assertEquals(4, OBUManager.nBleConnectResult);
        MessageParser.parseMessage("FE01001A271100010A0018848004200128023A06C00000000002");
        assertEquals("4E21", OBUManager.strCmd);
        // This frame moves the handshake on to 4E23 and turns on APDU mode, which tearDown turns
        // off again.
        MessageParser.parseMessage("FE01000A271300020A00");
        assertEquals("4E23", OBUManager.strCmd);
        assertTrue(ObuBleManager.getInstance().apduEnabled);
    }

    @Test
    public void scanResultsOfOneAddressAreOneDevice() {
        Device first = new Device("OBU-J01", "C0:00:00:00:00:02", -50), again = new Device("OBU-J01", "C0:00:00:00:00:02", -60);
        // Two scan results with the same name and address, differing only in the third argument,
        // are equal, so the set holds one.
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }

    @Test
    public void logIsReadFromTheDatedFileWithItsName() throws IOException {
        File dir = Files.createTempDirectory("log").toFile();
        // With setCreateFileNameByDate, the file read is named by today's yyyy-MM-dd followed by
        // the file name, so the test writes to that same path.
        CZLocalLogPrinter.getInstance().init(RuntimeEnvironment.getApplication(),
                new CZLocalLogPrinter.Config().setLogFileParentPath(dir.getPath()).setFileName("obu.txt").setCreateFileNameByDate(true));
        CZFileUtil.write(new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "obu.txt").getPath(), "7531 sent");
        assertTrue(CZLocalLogPrinter.getInstance().readLog().toString().contains("7531 sent"));
    }

    /** A frame as ObuBleManager writes it. */
    private static String wire(ApduBuffer f) {
        // Joins the fields in wire order, as the expected strings spell out: head, type, sequence,
        // command, subcommand, length, payload, trailer.
        return f.getHead() + f.getType() + f.getSequence() + f.getCommand() + f.getSubCommand() + f.getLength() + f.getPayload() + f.getTrailer();
    }

    private static String packet(String rsctl, String ctl, String data) {
        // A packet is 33, rsctl, ctl, a one-byte data length and the data, then a check byte
        // computed by EncodingUtil.yihuo1 over that body, padded by addzero and uppercased.
        String body = rsctl + ctl + EncodingUtil.desToHex(data.length() / 2, 2) + data;
        return "33" + body + EncodingUtil.addzero(EncodingUtil.yihuo1(body), 1).toUpperCase();
    }

    /** A 2712 frame of the device carrying one packet. */
    private static String reply(String rsctl, String ctl, String data) {
        String p = packet(rsctl, ctl, data);
        int n = p.length() / 2;
        // n counts the packet's bytes. Below 0x80 the length is one byte; otherwise it is two: the
        // low seven bits with 0x80 set, then n >> 7. For example, n = 208 gives D0 01.
        String len = n < 0x80 ? EncodingUtil.desToHex(n, 2) : EncodingUtil.desToHex(n & 0x7F | 0x80, 2) + EncodingUtil.desToHex(n >> 7, 2);
        // The frame length written after FE01 is four plus the body's bytes, as in the frames
        // buildFrames makes.
        String body = "27120001" + "0A0012" + len + p;
        return "FE01" + EncodingUtil.desToHex(4 + body.length() / 2, 4) + body;
    }

    private static byte[] bytes(String hex) {
        return EncodingUtil.hexStringToByte(hex);
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }
}
