/*
 * Tests ArtcObuManger's public calls over a connected ArtcRig. It covers transCommand's input and
 * reply-count errors, getDeviceInfo's status handling, the Bluetooth enable request on older
 * Android, and a forced disconnect. JUnit makes a new instance for each test, so each test gets a
 * fresh rig; closing it afterwards also clears the static manager instance.
 */
package com.welrelin.newapi.invoke;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.ArtcCallBack.BleConnectCallback;
import com.welrelin.newapi.ArtcRig;
import com.welrelin.newapi.BleUtils.ArtcBleConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtcObuMangerTest {
    private final ArtcRig rig = new ArtcRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void apduListErrors() {
        // A command type outside the ICC (0) and ESAM (1) channels is rejected before the link is
        // checked.
        assertEquals("指令类型输入错误", send(2, "0084000004"));
        assertEquals("未连接蓝牙设备", send(0, "0084000004"));
        assertEquals("ok", rig.connect());
        // Connecting again while linked reports the device name with 设备已连接 instead of "ok".
        assertEquals("ETC-A01设备已连接", rig.connect());
        // the OBU stops at the first status word other than 9000: fewer replies than commands
        assertEquals("ICC通道接收数据集不完整", send(0, "00A40000021001", "00B09F0000", "0084000004"));
        assertEquals("ESAM通道接收数据集不完整", send(1, "00A4000002EE01", "0084000004"));
        // When each command gets a reply, the list succeeds even with a failing status word; the
        // reply carries its index 01.
        assertEquals("[01" + "6A82]", send(1, "00A4000002EE01"));
    }

    @Test
    public void deviceInfoWithAFailedStatusFails() {
        assertEquals("ok", rig.connect());
        assertEquals("ok 57", info("C2"));
        // C7's reply carries status byte 01, which is reported as a failure with that status.
        assertEquals("fail 接收设备信息有误：01", info("C7"));
    }

    @Test
    public void turnOnBlueToothBeforeAndroid12NeedsNoConnectPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static, so it is forced to R (API 30) only for this call and restored in
        // finally; otherwise later tests would see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            rig.manager.turnOnBlueTooth(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The enable request was started for a result, so the call was not stopped for lack of a
        // connect permission.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void forcedDisconnectEndsInState4() {
        assertEquals("ok", rig.connect());
        List<Integer> states = new ArrayList<>();
        rig.manager.onConnStatusListener(states::add);
        assertEquals(Integer.valueOf(4), ArtcRig.<Integer>await(done -> rig.manager.disconnectDeviceByForce(new BleConnectCallback() {
            @Override
            public void onDisconnect(int code) {
                done.accept(code);
            }
        })));
        // The status listener saw exactly one change, to 4, and the static connect state is back
        // to 0.
        assertEquals("[4]", states.toString());
        assertEquals(0, ArtcBleConnect.connectState);
    }

    /**
     * Gives the reply list via Arrays.toString, or the failure message.
     */
    private String send(int cmdType, String... cmds) {
        return ArtcRig.await(done -> rig.manager.transCommand(cmdType, cmds, new ArtcInterface.SendDataCallBack() {
            public void onSuccess(String[] apdus) {
                done.accept(java.util.Arrays.toString(apdus));
            }

            public void onFail(String errMsg) {
                done.accept(errMsg);
            }
        }));
    }

    private String info(String type) {
        return ArtcRig.await(done -> rig.manager.getDeviceInfo(type, new ArtcInterface.SendDevDataCallBack() {
            public void onSuccess(String msg) {
                done.accept("ok " + msg);
            }

            public void onFail(String errMsg) {
                done.accept("fail " + errMsg);
            }
        }));
    }
}
