/*
 * Exercises the ARTC BLE link layer: how ArtcBleWrite cuts a frame into checked packets, APDU
 * lists long enough to span packets in both directions, one outstanding request with its reply
 * timeout, a reply packet with a bad check byte, and connect retries. Tests that need a link build
 * an ArtcRig and connect. tearDown closes the rig so the static manager and connection state do
 * not carry into the next test.
 */
package com.welrelin.newapi.BleUtils;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.ArtcCallBack.BleConnectCallback;
import com.welrelin.newapi.ArtcCallBack.BleResponseCallback;
import com.welrelin.newapi.ArtcRig;
import com.welrelin.newapi.bean.ArtcBleDevice;
import com.welrelin.newapi.utils.DataTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import obu.ArtcObu;
import obu.ObuCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtcLinkTest {
    private ArtcRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.close();
    }

    @Test
    public void framesAreCutIntoCheckedPackets() {
        // One byte A2 with sequence 0 gives header 33, sequence 00, control 80, length 01, the
        // data, and check byte 23, the XOR of sequence, control, length and data (00^80^01^A2 =
        // 23).
        assertEquals("330080" + "01A2" + "23", DataTool.bytesToHex(ArtcBleWrite.pack(new byte[] {(byte) 0xA2}, 0)));
        // 450 bytes with sequence 5 become packets of 200, 200 and 50 data bytes. Each packet adds
        // 5 bytes (33, sequence, control, length, check), so 465 in all.
        byte[] link = ArtcBleWrite.pack(new byte[450], 5);
        assertEquals(450 + 3 * 5, link.length);
        // Each row is offset, control byte and length. The control byte is 80 on the first packet
        // plus the count of packets still to come: 82, 01, 00 here, and 80 for the single packet
        // above.
        int[][] packets = {{0, 0x82, 200}, {205, 0x01, 200}, {410, 0x00, 50}};
        for (int[] p : packets) {
            assertEquals(0x33, link[p[0]]);
            assertEquals(5, link[p[0] + 1]);
            assertEquals(p[1], link[p[0] + 2] & 0xFF);
            assertEquals(p[2], link[p[0] + 3] & 0xFF);
            // With all-zero data, the check byte reduces to sequence ^ control ^ length.
            assertEquals((byte) (5 ^ p[1] ^ p[2]), link[p[0] + 4 + p[2]]); // data all zero
        }
    }

    @Test
    public void longApduListsCrossPacketsBothWays() {
        rig = new ArtcRig();
        assertEquals("ok", rig.connect());
        List<String> cmds = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            cmds.add("00A40000021001");
            // %064X pads i+1 to 64 hex digits, a 32-byte record to write.
            cmds.add("00D6950020" + String.format("%064X", i + 1));
            cmds.add("00B0950020");
        }
        String[] r = send(0, cmds.toArray(new String[0])); // 290 bytes out, 235 back: two packets each way
        assertEquals(15, r.length);
        // Replies start with their list index. The 15th, the last read, starts 0F and returns the
        // 5 written just before it; the 12th, 0C, returns 4.
        assertEquals("0F" + String.format("%064X", 5) + "9000", r[14]);
        assertEquals("0C" + String.format("%064X", 4) + "9000", r[11]);
    }

    @Test
    public void oneRequestAtATimeAndAReplyTimeOut() {
        rig = new ArtcRig();
        assertEquals("ok", rig.connect());
        List<String> results = new ArrayList<>();
        BleResponseCallback collect = new BleResponseCallback() {
            public void onResponseResult(int code, byte[] data) {
                results.add(code + " " + DataTool.bytesToHex(data));
            }

            public void onResponseFail(int code, String data) {
                results.add(code + " " + data);
            }
        };
        ArtcBleWrite.write("C0:00:00:00:00:99", new byte[] {(byte) 0xA2}, collect);
        // A7 stays pending, so the next write is turned away with 2067 rather than queued.
        ArtcBleWrite.write(ArtcRig.MAC, new byte[] {(byte) 0xA7}, collect); // a frame the OBU does not answer
        ArtcBleWrite.write(ArtcRig.MAC, new byte[] {(byte) 0xA2}, collect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2063 设备未连接, 2067 上一条指令未完成]", results.toString());
        // Only after RESPONSE_TIME more does the pending A7 fail with 2066, which frees the link
        // for the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ArtcBleWrite.RESPONSE_TIME));
        assertEquals("2066 接收数据超时", results.get(2));
        assertEquals("02110123100000123456789000", send(0, new String[] {"00A40000021001", "00B0950A0A"})[1]); // usable again
    }

    @Test
    public void aBrokenPacketFailsTheRequest() {
        rig = new ArtcRig(new ArtcObu("ETC-A01", ArtcRig.MAC, new ObuCard()) {
            @Override
            protected void onWrite(UUID characteristic, byte[] value) { // answers with a wrong BCC
                // The check byte should be 80^03^B2 = 31; sending 00 makes the reply fail with
                // 2068.
                notifyPhone(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"), DataTool.hexToBytes("33008003B2000000"));
            }
        });
        assertEquals("ok", rig.connect());
        assertEquals("fail 2068", ArtcRig.<String>await(done -> ArtcBleWrite.write(ArtcRig.MAC, new byte[] {(byte) 0xA2}, new BleResponseCallback() {
            public void onResponseResult(int code, byte[] data) {
                done.accept("result " + code);
            }

            public void onResponseFail(int code, String data) {
                done.accept("fail " + code);
            }
        })));
    }

    @Test
    public void connectTriesMaxConnectCountTimesThenFails() {
        rig = new ArtcRig();
        String absent = "C0:00:00:00:00:0F";
        List<Integer> failed = new ArrayList<>();
        ArtcBleDevice device = new ArtcBleDevice(absent, "ETC-A0F", null);
        ArtcBleManage.getInstance().bleConnect.connect(device, new BleConnectCallback() {
            @Override
            public void onConnectFailed(ArtcBleDevice d, int errorCode) {
                failed.add(errorCode);
            }
        });
        // Three attempts of 5000 ms each. At 1 ms short of 15000 ms the connect is still running
        // (state 1); the last millisecond gives a single 2060 failure and state 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 5000 - 1));
        assertEquals(1, ArtcBleConnect.connectState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[2060]", failed.toString());
        assertEquals(0, ArtcBleConnect.connectState);
        ShadowBluetoothDevice shadow = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(absent));
        // One GATT connection per attempt.
        assertEquals(3, shadow.getBluetoothGatts().size());
    }

    /**
     * Returns the replies, or a one-element array with the failure message.
     */
    private String[] send(int cmdType, String[] cmds) {
        return ArtcRig.await(done -> rig.manager.transCommand(cmdType, cmds, new ArtcInterface.SendDataCallBack() {
            public void onSuccess(String[] apdus) {
                done.accept(apdus);
            }

            public void onFail(String errMsg) {
                done.accept(new String[] {errMsg});
            }
        }));
    }
}
