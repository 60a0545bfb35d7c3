/*
 * Checks how OBUManager reports failures when it talks to a JuliObu device. Each test starts
 * connected, makes one manager call and reads the Gson JSON of the ServiceStatus that came back.
 * setUp installs the device, initialises the manager and requires serviceCode 1000 from the
 * connect. tearDown disconnects, runs the disconnect that call posted on the main looper, and only
 * then uninstalls the device. A single field holds the result, so each assertion sees only the
 * latest status.
 */
package com.example.obulibrary.com.service;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obu.JuliObu;
import obu.ObuCard;
import obu.ObuDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OBUManager's error paths against the Juli OBU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OBUManagerErrorsTest {
    private final ObuCard card = new ObuCard();
    private ObuDevice obu;
    private final OBUManager manager = OBUManager.getinstance();
    /**
     * Volatile because the callback may run on the OBU's own thread while the test thread reads
     * the field.
     */
    private volatile String result;
    private final ResultJLCallback callback = new ResultJLCallback() {
        @Override
        public void onResult(ServiceStatus serviceStatus) {
            // Serialising the whole ServiceStatus lets assertions match fields such as
            // "serviceCode":1000 or the message as substrings.
            result = new Gson().toJson(serviceStatus);
        }
    };

    @Before
    public void setUp() {
        obu = new JuliObu("OBU-J01", "C0:00:00:00:00:02", card).install();
        manager.initializeObu(RuntimeEnvironment.getApplication());
        manager.connectDevice("OBU-J01", "C0:00:00:00:00:02", callback);
        // The field is read right after connectDevice, so the connect result must already have
        // been delivered; a null result would throw here instead of failing the assertion.
        assertTrue(result, result.contains("\"serviceCode\":1000"));
    }

    @After
    public void tearDown() {
        manager.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle(); // the disconnect it posted
        obu.uninstall();
    }

    @Test
    public void cardAnswersOtherThanSuccessFail() {
        // Status word: 0015 is not in the card's MF, which is selected after a reset
        manager.write15Info("00D6950002AAAA", callback);
        // The card's status word 6A82 is passed back as the message, with serviceCode 1001.
        assertTrue(result, result.contains("\"serviceCode\":1001") && result.contains("\"message\":\"6A82\""));
        // Status byte: no card in the slot
        card.cardPresent = false;
        manager.ICCReset(callback);
        assertTrue(result, result.contains("\"serviceCode\":1001") && result.contains("复位业务失败"));
    }

    @Test
    public void stepTimesOut() {
        obu.uninstall(); // the OBU goes silent
        long start = System.currentTimeMillis();
        manager.deviceInfo(callback);
        assertTrue(result, result.contains("\"serviceCode\":1001") && result.contains("A2指令业务超时"));
        // The timeout status arrives only after the step has waited, at least 5000 ms after the
        // call.
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    @Test
    public void disconnectIsReported() throws InterruptedException {
        manager.setDisConnect(callback);
        manager.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle(); // the disconnect it posted; the OBU answers on its own thread
        // Waits up to about a second (100 × 10 ms) while result still holds the 断开成功 report, so
        // the status sent through setDisConnect can replace it.
        for (int i = 0; i < 100 && result.contains("断开成功"); i++) Thread.sleep(10);
        // Cleared so the listener does not outlive this test.
        manager.setDisConnect(null);
        assertEquals("{\"serviceCode\":1000,\"serviceInfo\":\"\"}", result);
        assertEquals("", OBUManager.deviceMAC);
    }
}
