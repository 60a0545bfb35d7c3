/*
 * Runs the etcble SDK against a simulated OBU under Robolectric. Each test gets a fresh WanjiRig,
 * which installs the OBU and supplies the API; tearDown closes the rig. The tests cover
 * connecting, command status codes, multi-packet traffic, the receiver's BCC check, reply parsing,
 * TPDU building and stopping the scan. receive builds a notification stream by hand, so the
 * receiver can be tested without a link.
 */
package com.aldaria.etcble;

import android.bluetooth.BluetoothAdapter;

import com.aldaria.etcble.ble.BleService;
import com.aldaria.etcble.ble.CardDataParser;
import com.aldaria.etcble.ble.EtcBleProtocol;
import com.aldaria.etcble.bean.DeviceInformation;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.constants.BleProtocolBuffers;
import com.aldaria.etcble.util.HexUtil;
import com.aldaria.etcble.util.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WanjiLinkTest {
    private WanjiRig rig;

    @Before
    public void setUp() {
        // A new rig per test, so each test starts with a freshly installed OBU.
        rig = new WanjiRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void aNameNoDeviceHasGives1203AfterTheScanTimeout() {
        // An empty id together with a name the OBU does not advertise leaves the scan running
        // until it times out.
        ServiceStatus s = rig.api.connectDevice("", "OBU-X99");
        assertEquals(1203, s.ServiceCode);
        assertEquals("scan timeout", s.ServiceInfo);
    }

    @Test
    public void commandsNeedTheLinkAndStatusWord9000() {
        // Before any connect, a command is refused with 9901.
        assertEquals(9901, rig.api.transCommand("0084000004", "AC", "00").ServiceCode);
        assertEquals(0, rig.api.connectDevice(WanjiRig.ID, WanjiRig.NAME).ServiceCode);
        assertEquals(1502, rig.api.selectDir("1002", "A3", "00").ServiceCode); // the card answers 6A82
        // The same missing-directory select gives 9905 through transCommand but 1502 through
        // selectDir, so the code depends on the method.
        assertEquals(9905, rig.api.transCommand("00A40000021002", "A3", "00").ServiceCode);
        assertEquals(0, rig.api.selectDir("1001", "A3", "00").ServiceCode);
    }

    @Test
    public void aLongCommandAndItsLongAnswerTravelInSeveralPackets() {
        assertEquals(0, rig.api.connectDevice(WanjiRig.ID, WanjiRig.NAME).ServiceCode);
        StringBuilder cmd = new StringBuilder();
        // Each item is its index, length 05 and the 5-byte APDU 0084000004, which is 7 bytes; 30
        // items make 210 bytes of TLV body.
        for (int i = 1; i <= 30; i++) cmd.append(String.format("%02X050084000004", i)); // 214 bytes out: 2 packets
        ServiceStatus s = rig.api.transCommand(cmd.toString(), "AC", "00");
        assertEquals(0, s.ServiceCode);
        // Each answer item is index, 06, four bytes and 9000, which is 8 bytes or 16 hex
        // characters, and the 30 items add up to 240.
        assertEquals(30 * 16, s.ServiceInfo.length()); // 240 bytes back (81 81 F0): 2 packets
        for (int i = 0; i < 30; i++) {
            // ServiceInfo is lower-case hex, so the index and the 06 length are matched in lower
            // case at the start of each 16-character item.
            assertTrue(s.ServiceInfo, s.ServiceInfo.startsWith(String.format("%02x06", i + 1), i * 16));
            // The status word sits 12 characters into each item, after index (2), length (2) and
            // the four answer bytes (8).
            assertTrue(s.ServiceInfo, s.ServiceInfo.startsWith("9000", i * 16 + 12));
        }
    }

    @Test
    public void anAnswerIsTakenOnlyWithItsBcc() {
        byte[] frame = HexUtil.hexToBytes("B300000600810401029000");
        // A zero BCC does not match, so the reply is not marked ready.
        assertFalse(receive(frame, (byte) 0));
        assertTrue(receive(frame, bcc(frame)));
        assertEquals(0, EtcBleProtocol.parseRxData());
        // The parsed content is the TLV body after tag 81 and length 04: item 01, length 02, 9000.
        assertEquals("01029000", HexUtil.bytesToHex(Arrays.copyOf(BleProtocolBuffers.frameConfig.content, BleProtocolBuffers.frameConfig.dataLen)));
    }

    @Test
    public void deviceRepliesFillTheirOwnFields() {
        DeviceInformation info = new DeviceInformation();
        // Each reply is copied into the shared receive buffer as the receiver would leave it, and
        // is parsed into its own field.
        for (String reply : new String[] {"C10102", "C5C00000000001", "0403534531"}) { // version, address, SE "SE1"
            byte[] b = HexUtil.hexToBytes(reply);
            System.arraycopy(b, 0, BleProtocolBuffers.frameConfig.content, 0, b.length);
            BleProtocolBuffers.frameConfig.dataLen = b.length;
            assertEquals(0, CardDataParser.parseApduResponse(info));
        }
        assertEquals("0102", info.version);
        assertEquals("c00000000001", info.devAddress);
        assertEquals("SE1", info.se);
        // No reply fills the serial number, so it stays null.
        assertNull(info.sn);
    }

    @Test
    public void aTpduAnswerShortOfItsItemCountKeepsTheCount() {
        byte[] out = LogUtil.buildTpdu(new byte[] {7, 2, (byte) 0x90, 0}, 4);
        // The answer declares 7 items but carries one; the output still lists items 2 to 7, each
        // with length 00.
        assertEquals("01029000020003000400050006000700", HexUtil.bytesToHex(out));
    }

    @Test
    public void aServiceDestroyedWhileScanningStopsTheScan() {
        rig.obu.uninstall(); // no device in range: the scan goes on
        ServiceController<BleService> controller = Robolectric.buildService(BleService.class).create();
        controller.get().scanBleDevice();
        // Robolectric's shadow adapter lists the LE callbacks currently registered, so this shows
        // the service's scan is running.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(controller.get().scanCallback));
        controller.destroy();
        // Destroying the service removes its callback from the adapter.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(controller.get().scanCallback));
    }

    private static byte bcc(byte[] frame) {
        // Starts from RSCTL 1, CTL 0x80 and LEN, as receive writes them, and then XORs in each
        // DATA byte.
        byte x = (byte) (1 ^ 0x80 ^ frame.length);
        for (byte b : frame) x ^= b;
        return x;
    }

    /** Notifies the frame as the OBU does (FE01 frame, one 33-packet, 20-byte pieces) after a command went out. */
    private static boolean receive(byte[] frame, byte bcc) {
        EtcBleProtocol.sendCommand("01050084000004", "AC", "00"); // no link: only readies the receiver
        // 16 header bytes, the frame, the BCC and two closing bytes give frame.length + 19.
        int n = frame.length + 19;
        byte[] f = new byte[n];
        // The 33-packet starts at offset 12, with RSCTL 1, CTL 0x80 as the first and only packet,
        // and LEN set to the frame length.
        System.arraycopy(new byte[] {(byte) 0xFE, 1, 0, (byte) n, 0x27, 0x12, 0, 1, 0x0A, 0, 0x12, (byte) (n - 14), 0x33, 1, (byte) 0x80, (byte) frame.length}, 0, f, 0, 16);
        System.arraycopy(frame, 0, f, 16, frame.length);
        f[n - 3] = bcc;
        f[n - 2] = 0x18;
        // Fed in 20-byte pieces, so the receiver has to join the packet across calls.
        for (int i = 0; i < n; i += 20) {
            byte[] piece = Arrays.copyOfRange(f, i, Math.min(n, i + 20));
            EtcBleProtocol.receiveData(piece, piece.length);
        }
        return BleProtocolBuffers.replyReady;
    }
}
