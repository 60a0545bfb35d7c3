/*
 * Drives the JuliObu simulated device end to end under Robolectric. Each test either sends
 * method-channel calls by name with JSON arguments through Dart, or calls the OBUManager singleton
 * directly with a Result callback that keeps the last reply as JSON. setUp installs the device
 * before the app starts. tearDown disconnects through OBUManager, runs the main looper so the
 * posted disconnect takes effect, then uninstalls the device, so the next test starts unconnected.
 * Every test opens with etcDeviceJuliInit, since the later calls need the connection it makes;
 * only initWithAnotherMacFails gives it a MAC no device has.
 */
package com.bh.rb.rbflutter;

import android.os.Looper;

import com.example.obulibrary.com.service.OBUManager;
import com.example.obulibrary.com.service.ResultJLCallback;
import com.example.obulibrary.com.service.ServiceStatus;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import obu.JuliObu;
import obu.ObuCard;
import obu.ObuDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-23: the Juli OBU through MainActivity's channel (OBUManager for its other public calls). */
@RunWith(RobolectricTestRunner.class)
public class JuliJobsTest {
    /**
     * Name and MAC of the JuliObu installed in setUp; initWithAnotherMacFails changes only the
     * MAC.
     */
    private static final String INIT = "{\"deviceName\":\"OBU-J01\",\"deviceId\":\"C0:00:00:00:00:02\"}";
    private static final String RAND = "{\"randNumber\":\"0102030405060708\"}";
    /**
     * Regex fragment for a serviceInfo of exactly eight uppercase hex digits, used where the reply
     * is random and only its shape can be checked. It sits inside a .* pattern because
     * String.matches must match the whole reply.
     */
    private static final String RANDOM = "\"serviceInfo\":\"[0-9A-F]{8}\"";
    private ObuDevice obu;
    private Dart dart;

    @Before
    public void setUp() {
        // install makes the device findable by the app's scan, so it must come before any connect
        // call; the returned device is kept for uninstall in tearDown.
        obu = new JuliObu("OBU-J01", "C0:00:00:00:00:02", new ObuCard()).install();
        dart = Dart.start();
    }

    @After
    public void tearDown() {
        // OBUManager is a singleton shared by all tests, so the link is dropped here; otherwise
        // the next test would find it still open.
        OBUManager.getinstance().disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle(); // the disconnect it posted
        obu.uninstall();
    }

    @Test
    public void initDeviceInfoAndEnd() {
        ok(call("etcDeviceJuliInit", INIT), "连接成功");
        ok(call("deviceInfoJuli", "{}"), "\"isOBU\":true", "\"manufacturer\":\"0101\"", "\"deviceID\":\"44012300000100002345\"");
        // endConectonJuli answers with the bare JSON string "1", not a serviceCode object. The
        // deviceInfoJuli call after it fails with serviceCode 1001, which shows the link is really
        // gone.
        assertEquals("\"1\"", call("endConectonJuli", "{}"));
        assertTrue(call("deviceInfoJuli", "{}").contains("\"serviceCode\":1001"));
    }

    @Test
    public void initWithAnotherMacFails() {
        String json = call("etcDeviceJuliInit", "{\"deviceName\":\"OBU-J01\",\"deviceId\":\"C0:00:00:00:00:09\"}");
        // A MAC that no installed device has makes the connect give serviceCode 1001 with the
        // timeout message. The json is the assertion message, so a failure prints the whole reply.
        assertTrue(json, json.contains("\"serviceCode\":1001") && json.contains("连接超时"));
    }

    @Test
    public void reads() {
        ok(call("etcDeviceJuliInit", INIT));
        ok(call("ESAMResetJuli", "{}"));
        ok(call("resetICCJuli", "{}"));
        // The expected system info ends in 9000, the ISO 7816 status word for success, which the
        // card appends to the file data.
        ok(call("readSysInfoJuli", "{}"), "1101231000001234202306152033061501" + "9000");
        ok(call("readCarInfoJuli", RAND), "\"serviceInfo\":\"BEA9413132333435"); // the plate, then the MAC
        ok(call("readCardInformation0015Juli", "{}"), "\"cardid\":\"11012310000012345678\"", "\"vehicleNumber\":\"京A12345\"", "\"balance\":8650");
        ok(call("readCardOwnerRecord0016Juli", "{}"), "\"ownerName\":\"张三\"", "\"ownerLicenseNumber\":\"110101199001011234\"");
        // Both type values, 0 and 1, are tried on each random call. Each reply must carry
        // serviceCode 1000 and eight hex digits.
        for (int type = 0; type < 2; type++) {
            assertTrue(call("readObuRandomJuli", "{\"type\":" + type + "}").matches(".*\"serviceCode\":1000.*" + RANDOM + ".*"));
            assertTrue(call("readCardRandomJuli", "{\"type\":" + type + "}").matches(".*\"serviceCode\":1000.*" + RANDOM + ".*"));
        }
    }

    @Test
    public void writesAreReadBack() {
        ok(call("etcDeviceJuliInit", INIT));
        ok(call("readSysInfoJuli", "{}")); // each read selects the DF its write goes to
        // The cmd is sent to the card as is. Each write is then checked by reading the same file
        // again and finding the written bytes, so a write that answered 9000 but changed nothing
        // still fails.
        ok(call("writeSysInfoJuli", "{\"cmd\":\"00D6810A04AABBCCDD\"}"), "\"serviceInfo\":\"9000\"");
        ok(call("readSysInfoJuli", "{}"), "0140AABBCCDD");
        ok(call("readCarInfoJuli", RAND));
        ok(call("writeCarInfoJuli", "{\"cmd\":\"00D6810002C1C1\"}"));
        ok(call("readCarInfoJuli", RAND), "\"serviceInfo\":\"C1C1413132333435");
        ok(call("readCardInformation0015Juli", "{}"));
        ok(call("write15InfoJuli", "{\"cmd\":\"00D6951C0CD4C142353433323100000000\"}"));
        ok(call("readCardInformation0015Juli", "{}"), "\"vehicleNumber\":\"粤B54321\"");
        ok(call("readCardOwnerRecord0016Juli", "{}"));
        ok(call("write16InfoJuli", "{\"cmd\":\"00D6960204C0EECBC4\"}"));
        ok(call("readCardOwnerRecord0016Juli", "{}"), "\"ownerName\":\"李四\"");
    }

    @Test
    public void purseCalls() {
        ok(call("etcDeviceJuliInit", INIT));
        OBUManager m = OBUManager.getinstance();
        // One Result is reused for every call and each callback overwrites json. The checks
        // straight after each call rely on OBUManager invoking the callback before it returns.
        Result r = new Result();
        m.readCardTransactionRecord("123456", 5, r); // one record, online sequence 0: record 2 is not found
        ok(r.json, "\"transAmount\":\"10000\"", "\"terminalNo\":\"011011000001\"");
        m.readCardBalance(r);
        ok(r.json, "\"serviceInfo\":8650");
        // The load runs in three steps, each against the state the one before left:
        // loadCreditGetMac1, loadCreditGetMac2, then loadCreditWriteCard. The balance 000021CA is
        // 8650 in hex and the credit 000003E8 is 1000, the same amount passed as an int to Mac2.
        m.loadCreditGetMac1("11012310000012345678", "000003E8", "010203040506", "123456", "02", "01", r);
        ok(r.json, "\"balance\":\"000021CA\"", "\"creditStr\":\"000003E8\"");
        m.loadCreditGetMac2("11012310000012345678", 1000, "010203040506", "123456", "02", "01", r);
        ok(r.json, "\"credit\":1000");
        m.loadCreditWriteCard("2024010212000011223344", r);
        assertTrue(r.json, r.json.matches(".*\"serviceCode\":1000.*" + RANDOM + ".*"));
        // After the write the balance is 9650, that is 8650 plus the 1000 credited.
        m.readCardBalance(r);
        ok(r.json, "\"serviceInfo\":9650");
        // The newest record now carries the load's amount, the terminal number given to Mac1, and
        // the date from the write's date-time string.
        m.readCardTransactionRecord("123456", 5, r);
        ok(r.json, "\"transAmount\":\"1000\"", "\"terminalNo\":\"010203040506\"", "\"transDate\":\"20240102\"");
    }

    @Test
    public void commandCalls() {
        ok(call("etcDeviceJuliInit", INIT));
        OBUManager m = OBUManager.getinstance();
        Result r = new Result();
        m.checkCard(r);
        ok(r.json);
        m.cardCommand("00A40000021001", r);
        ok(r.json, "\"serviceInfo\":\"9000\"");
        m.esamCommand("0084000004", r);
        // esamCommand answers with four random bytes followed by the 9000 status, so only the
        // shape is matched.
        assertTrue(r.json, r.json.matches(".*\"serviceCode\":1000.*\"serviceInfo\":\"[0-9A-F]{8}9000\".*"));
        // TLVcomd and deviceCommand return their ServiceStatus directly with serviceCode 0, unlike
        // the callback calls above that report 1000. getObuVersion's callback also reports 0.
        assertEquals("{\"serviceCode\":0,\"serviceInfo\":\"080106B1B1BEA99000\"}", new Gson().toJson(m.TLVcomd("0107010500B0950004")));
        assertEquals("{\"serviceCode\":0,\"serviceInfo\":\"B50057\"}", new Gson().toJson(m.deviceCommand("01")));
        assertEquals("BF00", m.upgrade("01020304"));
        m.getObuVersion(r);
        assertEquals("{\"serviceCode\":0,\"serviceInfo\":\"V1.0\"}", r.json);
        assertEquals("1.0.1", m.getVersion());
    }

    /**
     * Sends one channel call and unwraps the reply. The reply is a map whose fun entry must name
     * the method and whose json entry is returned; a reply for another method fails the test.
     */
    private String call(String method, String args) {
        Map<?, ?> reply = (Map<?, ?>) dart.call(method, args);
        assertEquals(method, reply.get("fun"));
        return (String) reply.get("json");
    }

    /**
     * Passes when the json has serviceCode 1000 and contains every fragment given; with no
     * fragments it checks success only. The json is the failure message.
     */
    private static void ok(String json, String... parts) {
        assertTrue(json, json.contains("\"serviceCode\":1000"));
        for (String part : parts) {
            assertTrue(json, json.contains(part));
        }
    }

    /**
     * Keeps the latest ServiceStatus as Gson JSON, so callback results are checked with the same
     * string matching as channel replies.
     */
    private static class Result implements ResultJLCallback {
        String json;

        @Override
        public void onResult(ServiceStatus serviceStatus) {
            json = new Gson().toJson(serviceStatus);
        }
    }
}
