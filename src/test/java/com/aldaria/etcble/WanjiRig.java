package com.aldaria.etcble;

import android.bluetooth.BluetoothAdapter;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.service.WJBleAPI;

import org.robolectric.RuntimeEnvironment;

import obu.ObuCard;
import obu.WanjiObu;

/** The Wanji OBU stand-in switched on for one test; close() drops the link, since the SDK keeps it in statics. */
public class WanjiRig {
    public static final String NAME = "OBU-W01", MAC = "C0:00:00:00:00:01", ID = "C00000000001";
    public final WanjiObu obu = new WanjiObu(NAME, MAC, new ObuCard());
    public final WJBleAPI api = WJBleAPI.getInstance(RuntimeEnvironment.getApplication());

    public WanjiRig() {
        BluetoothAdapter.getDefaultAdapter().enable();
        BuleCommonConstants.bluetoothAdapter = null; // an earlier test's adapter is gone
        obu.install();
    }

    public void close() {
        api.disconnectDevice();
        obu.uninstall();
    }
}
