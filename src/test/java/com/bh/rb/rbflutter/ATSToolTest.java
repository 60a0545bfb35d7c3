/*
 * Tests ATSTool's device init and APDU calls against a simulated OBU. start wraps an OBU of the
 * given name in an ArtcRig, hands ATSTool the rig's manager and context through
 * FindObjectInterFace, and then registers the status listener. call turns each callback-style
 * method into a blocking call and returns the string form of the result map, which the tests
 * compare whole.
 */
package com.bh.rb.rbflutter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.welrelin.newapi.ArtcRig;
import com.welrelin.newapi.invoke.ArtcObuManger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import obu.ArtcObu;
import obu.ObuCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ATSToolTest {
    private ArtcRig rig;
    private final ATSTool ats = new ATSTool();

    private void start(String name) {
        rig = new ArtcRig(new ArtcObu(name, ArtcRig.MAC, new ObuCard()));
        // Set before statusListener runs, so ATSTool reaches the rig's manager and context from
        // the start.
        ats.findObjectInterFace = new FindObjectInterFace() {
            public ArtcObuManger findArtObuManager() {
                return rig.manager;
            }

            public Context findContext() {
                return rig.ctx;
            }
        };
        ats.statusListener();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void aNameNotStartingWithEtcIsRefused() {
        start("OBU-A01");
        // A device name without the ETC prefix is refused with code 2050 inside ServiceInfo and
        // ServiceCode 1.
        assertEquals("{ServiceInfo=错误码：2050, ServiceCode=1}", call(cb -> ats.initDevice("OBU-A01", ArtcRig.MAC, cb)));
    }

    @Test
    public void aLastStatusWordOtherThan9000Fails() {
        start("ETC-A01");
        assertEquals("{ServiceInfo=success, ServiceCode=0}", call(cb -> ats.initDevice("ETC-A01", ArtcRig.MAC, cb)));
        String[] cmds = {"00B09F0000"}; // no such file: 6A82
        String fail = "{ServiceInfo=fail, ServiceCode=1}";
        // All four command variants judge by the last status word, so the 6A82 answer makes each
        // of them report fail.
        assertEquals(fail, call(cb -> ats.transCommandCmds(ats.IC, cmds, cb)));
        assertEquals(fail, call(cb -> ats.readTransCommandCmds(ats.IC, cmds, cb)));
        assertEquals(fail, call(cb -> ats.readCarInfoTransCommandCmds(ats.IC, cmds, cb)));
        assertEquals(fail, call(cb -> ats.readCarInfoSingleTransCommandCmds(ats.IC, cmds, cb)));
    }

    @Test
    public void aSecondInitStopsTheScanOfTheFirst() {
        start("ETC-A01");
        // The first init is for an address that no OBU advertises, so its scan is still running
        // when the second init starts.
        ats.initDevice("ETC-A09", "C0:00:00:00:00:09", result -> {});
        assertEquals("{ServiceInfo=success, ServiceCode=0}", call(cb -> ats.initDevice("ETC-A01", ArtcRig.MAC, cb)));
        // No LE callback is left registered once the second init has succeeded.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    private static String call(java.util.function.Consumer<ATSCallBack> method) {
        // await blocks until done is called, and the map's toString gives the brace form used in
        // the assertions.
        return ArtcRig.<Map<String, String>>await(done -> method.accept(done::accept)).toString();
    }
}
