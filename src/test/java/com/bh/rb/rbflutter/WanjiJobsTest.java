/*
 * Tests the simulated Wanji OBU two ways. One is MainActivity's channel, whose Aldaria and Wanji
 * named methods reply with JSON holding ServiceCode and ServiceInfo. The other is the SDK's own
 * facade, rig.api and the BleCardService singleton. WanjiRig supplies the device with its NAME,
 * MAC and ID and is closed after each test. Channel tests call connect first, which starts the app
 * and connects; facade tests connect through rig.api instead. In every reply here, ServiceCode 0
 * means success.
 */
package com.bh.rb.rbflutter;

import android.bluetooth.BluetoothAdapter;

import com.aldaria.etcble.WanjiRig;
import com.aldaria.etcble.bean.CardConsumeRecord2;
import com.aldaria.etcble.bean.CardInformation;
import com.example.obulibrary.com.obu.bean.CardOwner;
import com.aldaria.etcble.bean.CardTransactionRecord2;
import com.aldaria.etcble.bean.DeviceInformation;
import com.aldaria.etcble.bean.ESAMSysInfo;
import com.aldaria.etcble.bean.LoadInitCreditBean;
import com.aldaria.etcble.service2.BleCardService;

import org.json.JSONObject;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16-19: the Wanji OBU through MainActivity's channel, and the SDK's other public calls through its facade. */
@RunWith(RobolectricTestRunner.class)
public class WanjiJobsTest {
    private final WanjiRig rig = new WanjiRig();
    private Dart dart;

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Channel replies here are JSON strings; parsing them lets the tests read ServiceCode and
     * ServiceInfo by key.
     */
    private JSONObject call(String method, String args) throws Exception {
        return new JSONObject((String) dart.call(method, args));
    }

    /** The call's ServiceInfo, once its ServiceCode is 0. */
    private String ok(String method, String args) throws Exception {
        JSONObject r = call(method, args);
        assertEquals(method + " " + r, 0, r.getInt("ServiceCode"));
        return r.getString("ServiceInfo");
    }

    /**
     * Starts the app and connects. The init's ServiceInfo is the device name and MAC joined by a
     * space.
     */
    private void connect() throws Exception {
        dart = Dart.start();
        assertEquals(WanjiRig.NAME + " " + WanjiRig.MAC,
                ok("etcDeviceAldariaInit", "{\"deviceName\":\"" + WanjiRig.NAME + "\",\"deviceId\":\"" + WanjiRig.MAC + "\"}"));
    }

    @Test
    public void initConnectsAndEndDisconnects() throws Exception {
        connect();
        assertEquals("disconnect success", ok("endConectonAldaria", "{}"));
        // After the disconnect a read fails with ServiceCode 9901. That is checked through call
        // directly, since ok would fail on any code but 0.
        assertEquals(9901, call("readSysInfoAldaria", "{}").getInt("ServiceCode"));
    }

    @Test
    public void readsAnswerTheObusData() throws Exception {
        connect();
        // These reads return lowercase hex ending in the 9000 status word.
        assertTrue(ok("readSysInfoAldaria", "{}").matches("011d.*1101231000001234.*9000"));
        assertTrue(ok("readCardInformation0015Wanji", "{}").matches("012d.*11012310000012345678.*9000"));
        String car = ok("readCarInfoAldaria", "{\"randNumber\":\"0102030405060708\"}");
        String single = ok("readCarInfoSingleAldaria", "{\"randNumber\":\"0102030405060708\"}");
        assertTrue(car, car.matches("0159bea9413132333435.{158}9000")); // 79 bytes of DF01 0001 and a MAC
        // 162 hex digits are 81 bytes: the two leading bytes plus the 79 bytes of file data. The
        // two replies agree there and differ only in the MAC after them.
        assertEquals(car.substring(0, 162), single.substring(0, 162));
        assertNotEquals(car, single); // the MAC of the other key
        for (String method : new String[] {"readObuRandomAldaria", "readCardRandomAldaria"}) {
            // Both random calls give eight lowercase hex digits for both type values.
            for (int type = 0; type <= 1; type++) assertTrue(ok(method, "{\"type\":" + type + "}").matches("[0-9a-f]{8}"));
        }
    }

    @Test
    public void writtenFilesReadBack() throws Exception {
        connect();
        assertEquals("success", ok("write16InfoWanji", "{\"cmd\":\"00D6960204C0EECBC4\"}")); // 0016 name: 李四
        CardOwner owner = new CardOwner();
        // The write is checked through the facade's readCardOwnerInfo rather than the channel,
        // using the owner name in the CardOwner it fills.
        assertEquals(0, rig.api.readCardOwnerInfo(owner).ServiceCode);
        assertTrue(new Gson().toJson(owner).contains("\"ownerName\":\"李四\""));
        ok("readCardInformation0015Wanji", "{}");
        assertEquals("success", ok("write15InfoWanji", "{\"cmd\":\"00D6950A0A11223344556677889900\"}"));
        assertTrue(ok("readCardInformation0015Wanji", "{}").contains("11223344556677889900"));
        assertEquals("success", ok("writeSysInfoAldaria", "{\"cmd\":\"00D6810A081122334455667788\"}"));
        assertTrue(ok("readSysInfoAldaria", "{}").contains("1122334455667788"));
        ok("readCarInfoAldaria", "{\"randNumber\":\"0102030405060708\"}");
        assertEquals("success", ok("writeCarInfoAldaria", "{\"cmd\":\"00D6810004A1B2C3D4\"}"));
        // The written bytes follow the two leading bytes of the car info, where
        // readsAnswerTheObusData found bea9 and more.
        assertTrue(ok("readCarInfoAldaria", "{\"randNumber\":\"0102030405060708\"}").startsWith("0159a1b2c3d4"));
    }

    /** The SDK releases the link on Bluetooth's thread just after it reports the disconnect: a user reconnects later. */
    private void disconnect() throws InterruptedException {
        rig.api.disconnectDevice();
        // 300 ms gives the release time to finish on that thread before the next connect.
        Thread.sleep(300);
    }

    @Test
    public void facadeConnectsAndReads() throws InterruptedException {
        assertEquals(0, rig.api.connectDevice(WanjiRig.ID, WanjiRig.NAME).ServiceCode);
        disconnect();
        assertEquals(0, rig.api.connectDevice().ServiceCode); // scans for the device last asked for
        disconnect();
        // The third form connects to a BluetoothDevice looked up from the adapter by MAC.
        assertEquals(0, rig.api.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WanjiRig.MAC)).ServiceCode);
        ESAMSysInfo sys = new ESAMSysInfo();
        assertEquals(0, rig.api.getSysInfo(sys).ServiceCode);
        assertEquals("1101231000001234", sys.contractSerialNumber);
        CardInformation card = new CardInformation();
        assertEquals(0, rig.api.getCardInfo(card).ServiceCode);
        assertEquals("11012310000012345678", card.cardId);
        // The facade gives the expiry as a dashed date and the balance as a decimal string.
        assertEquals("2033-06-15", card.expiredDate);
        assertEquals("8650", card.balance);
        BleCardService service = BleCardService.getInstance();
        assertEquals(0, service.initialize().ServiceCode);
        DeviceInformation info = new DeviceInformation();
        // Two requests with different first arguments fill the same DeviceInformation; sn and
        // battery are checked after the second.
        assertEquals(0, service.getDeviceInformation("C0", "A5", info).ServiceCode);
        assertEquals(0, service.getDeviceInformation("C2", "A5", info).ServiceCode);
        assertEquals("4401230000012345", info.sn);
        assertEquals("57", info.battery); // 87 %
        List<CardConsumeRecord2> consumed = new ArrayList<>();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the SDK formats the time in the phone's zone
        try {
            // The default zone is restored in finally, so other tests keep theirs even if the read
            // throws.
            assertEquals(0, service.readCardConsumeRecord(3, consumed).ServiceCode);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Up to 3 records are asked for and one comes back.
        assertEquals(1, consumed.size());
        assertEquals("1101", consumed.get(0).tollRoadNetworkId);
        assertEquals("20240105083000", consumed.get(0).timeUnix);
        assertEquals("京A12345", consumed.get(0).vehicleNumber);
    }

    @Test
    public void facadeLoadsCreditAndReadsTheRecords() {
        assertEquals(0, rig.api.connectDevice(WanjiRig.ID, WanjiRig.NAME).ServiceCode);
        BleCardService service = BleCardService.getInstance();
        LoadInitCreditBean load = new LoadInitCreditBean();
        // An empty card id is passed. load receives the balance before the credit and a MAC1 of
        // eight uppercase hex digits.
        assertEquals(0, service.loadCreditGetMac1("", 1000, "112233445566", "123456", "02", "01", load).ServiceCode);
        assertEquals("8650", load.getBalance());
        assertTrue(load.getMac1().matches("[0-9A-F]{8}"));
        // The write's ServiceInfo is eight hex digits, and the balance then reads 9650: 8650 plus
        // the 1000 loaded.
        String tac = service.loadCreditWriteCard("2024010212000011223344").ServiceInfo;
        assertTrue(tac, tac.matches("[0-9A-F]{8}"));
        CardInformation card = new CardInformation();
        assertEquals(0, rig.api.getCardInfo(card).ServiceCode);
        assertEquals("9650", card.balance);
        List<CardTransactionRecord2> records = new ArrayList<>();
        assertEquals(0, service.readCardTransactionRecordFor("123456", 5, records).ServiceCode);
        assertEquals(1, records.size()); // the card's older record has online serial 0000: no record
        assertEquals("1000", records.get(0).transAmount);
        assertEquals("112233445566", records.get(0).terminalNo);
        // After a second read asking for one record, the first record has online serial 0001.
        assertEquals(0, service.readCardTransactionRecord("123456", 1, records).ServiceCode);
        assertEquals("0001", records.get(0).onlineSn);
        assertEquals(0, service.writeObuIssueSpecial().ServiceCode);
    }
}
