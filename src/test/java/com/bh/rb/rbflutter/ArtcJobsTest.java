package com.bh.rb.rbflutter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.ArtcCallBack.BleScanCallback;
import com.welrelin.newapi.ArtcRig;
import com.welrelin.newapi.BleUtils.ArtcBleConnect;
import com.welrelin.newapi.bean.ArtcBleDevice;
import com.welrelin.newapi.invoke.ArtcObuManger;
import com.welrelin.newapi.utils.DataTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Arrays;

import obu.ArtcObu;
import obu.ObuCard;
import obu.ObuDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-28: the ARTC OBU through MainActivity's channel (after initSDK), and ArtcObuManger's other calls. */
@RunWith(RobolectricTestRunner.class)
public class ArtcJobsTest {
    private static final String DEVICE = "{\"deviceName\":\"ETC-A01\",\"deviceId\":\"C0:00:00:00:00:03\"}";
    private final ObuCard card = new ObuCard();
    private final ObuDevice obu = new ArtcObu("ETC-A01", "C0:00:00:00:00:03", card).install();
    private Dart dart;

    @Before
    public void startApp() {
        dart = Dart.start();
        assertEquals("1", dart.call("initSDK", "{}"));
    }

    @After
    public void tearDown() {
        ArtcRig.release(obu);
    }

    private String ats(String method, String json) {
        return String.valueOf(dart.call(method, json));
    }

    private static String ok(String info) {
        return "{ServiceInfo=" + info + ", ServiceCode=0}";
    }

    private static String gbkHex(String s) {
        return DataTool.bytesToHex(s.getBytes(Charset.forName("GBK")));
    }

    @Test
    public void job24_connectReconnectCloseAndEnd() {
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE));
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE)); // connected: reconnects without a scan
        assertEquals("success", ats("closeDeviceATS", "{}"));
        for (int i = 0; i < 100 && ArtcBleConnect.connectState != 0; i++) Dart.pump(20);
        assertEquals(0, ArtcBleConnect.connectState);
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE)); // the listener cleared isConnect: scans afresh
        long start = System.currentTimeMillis();
        assertEquals(ok("success"), ats("endConectonATS", "{}"));
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(0, ArtcBleConnect.connectState);
    }

    @Test
    public void job24_aNameNoDeviceHasTimesOut() {
        assertEquals("{ServiceInfo=scan bluetooth time out!, ServiceCode=1}",
                ats("etcDeviceATSInit", "{\"deviceName\":\"ETC-A99\",\"deviceId\":\"C0:00:00:00:00:99\"}"));
    }

    @Test
    public void job25_writesAreReadBack() {
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE));
        assertEquals(ok(""), ats("write15InfoATS", "{\"cmd\":\"00D6950A0A99887766554433221100\"}"));
        assertEquals(ok("99887766554433221100"), ats("readCardNoATS", "{}"));
        assertEquals(ok(""), ats("writeSysInfoATS", "{\"cmd\":\"00D6811A0100\"}"));
        assertEquals(ok("00"), ats("disassemblyStateATS", "{}"));
        ats("readObuRandomATS", "{\"type\":1}"); // selects DF01
        String plate = gbkHex("京B54321") + "00000000";
        assertEquals(ok(""), ats("writeCarInfoATS", "{\"cmd\":\"00D681000C" + plate + "\"}"));
        assertTrue(ats("readCarInfoV2ATS", "{\"randNumber\":\"0102030405060708\"}").startsWith("{ServiceInfo=" + plate));
        ats("readCardRandomATS", "{\"type\":1}"); // selects the card's MF
        assertEquals(ok(""), ats("write16InfoATS", "{\"cmd\":\"00D6960002AB01\"}"));
        assertEquals("AB019000", DataTool.bytesToHex(card.apdu(ObuCard.ICC, DataTool.hexToBytes("00B0960002"))));
    }

    @Test
    public void job26_reads() {
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE));
        for (String m : new String[] {"readObuRandomATS", "readCardRandomATS"}) {
            for (int type = 0; type < 2; type++) assertTrue(ats(m, "{\"type\":" + type + "}").matches("\\{ServiceInfo=[0-9A-F]{8}, ServiceCode=0}"));
        }
        assertEquals(ok("11012310000012345678"), ats("readCardNoATS", "{}"));
        assertEquals(ok("20230615"), ats("signedDateATS", "{}"));
        assertEquals(ok("20330615"), ats("expiredDateATS", "{}"));
        assertEquals(ok("40"), ats("contractVersionATS", "{}"));
        assertEquals(ok("01"), ats("disassemblyStateATS", "{}"));
        String rand = "{\"randNumber\":\"1122334455667788\"}";
        String car = ats("readCarInfoATS", rand); // 79 bytes, 8-byte MAC and SW cut to 176 digits
        assertTrue(car.startsWith("{ServiceInfo=" + gbkHex("京A12345")));
        assertEquals(176, car.indexOf(", ServiceCode=0}") - 13);
        String v2 = ats("readCarInfoV2ATS", rand);
        assertEquals(v2, ats("readCarInfoSingleATS", rand));
        assertEquals(174, v2.indexOf(", ServiceCode=0}") - 13); // SW removed
        assertNotEquals(car.substring(13 + 158, 13 + 174), v2.substring(13 + 158, 13 + 174)); // key 4F00 vs 4F40
    }

    @Test
    public void job27_serialBatteryAndDeviceInfo() {
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE));
        assertEquals(ok("4401230000012345"), ats("readObuNoATS", "{}"));
        assertEquals(ok("87"), ats("readBatteryATS", "{}"));
        assertEquals(ok(gbkHex("4401230000012345")), ats("getDeviceInfoATS", "{\"infoType\":\"C0\"}"));
    }

    @Test
    public void job28_managerCalls() {
        ArtcObuManger m = dart.activity.findArtObuManager();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertEquals("ETC-A01", ArtcRig.<String>await(done -> m.startScanBleDevice(new BleScanCallback() {
            public void onLeScan(ArtcBleDevice device, int rssi, byte[] scanRecord) {
                done.accept(device.getBleName());
            }
        })));
        m.stopScanBleDevice();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(m.isSupportBle(dart.activity) && !m.isBleEnable());
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        m.turnOnBlueTooth(dart.activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dart.activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(ok("success"), ats("etcDeviceATSInit", DEVICE));
        assertEquals("ETC-A01", m.getCurrentConnDevName());
        assertEquals(gbkHex("4401230000012345"), ArtcRig.<String>await(done -> m.Handshake(dev(done))));
        assertEquals("0 3B6A0000008638010012", ArtcRig.<String>await(done -> m.resetESAM((code, msg) -> done.accept(code + " " + msg))));
        assertEquals("0 3B6D000000863880001234", ArtcRig.<String>await(done -> m.resetPICC(new byte[] {0}, (code, msg) -> done.accept(code + " " + msg))));
        String[] r = ArtcRig.await(done -> m.miwenCommand(1, new String[] {"00A4000002DF01", "0084000004"}, new ArtcInterface.SendDataCallBack() {
            public void onSuccess(String[] apdus) {
                done.accept(apdus);
            }

            public void onFail(String errMsg) {
                done.accept(new String[] {errMsg});
            }
        }));
        assertEquals("019000", r[0]);
        assertTrue(r[1].matches("02[0-9A-F]{8}9000"));
        assertEquals("[010084000004]", Arrays.toString(m.parseAPDUs(m.getCosByTLV(new String[] {"0084000004"}))));
        assertEquals("AB", m.gbk2str("41004200"));
        assertEquals("京A", m.gbk2str(m.hex2bytes(gbkHex("京A") + "00")));
        assertEquals("00FF", m.bytes2hex(new byte[] {0, -1}));
    }

    private static ArtcInterface.SendDevDataCallBack dev(java.util.function.Consumer<String> done) {
        return new ArtcInterface.SendDevDataCallBack() {
            public void onSuccess(String msg) {
                done.accept(msg);
            }

            public void onFail(String errMsg) {
                done.accept(errMsg);
            }
        };
    }
}
