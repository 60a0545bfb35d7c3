package com.welrelin.newapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.bh.rb.rbflutter.Dart;
import com.welrelin.newapi.ArtcCallBack.ArtcInitCallback;
import com.welrelin.newapi.ArtcCallBack.ArtcInterface;
import com.welrelin.newapi.BleUtils.ArtcBleConnect;
import com.welrelin.newapi.invoke.ArtcObuManger;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import obu.ArtcObu;
import obu.ObuCard;
import obu.ObuDevice;

/** The SDK initialised as MainActivity does, with the ARTC OBU stand-in installed under a name. */
public class ArtcRig {
    public static final String MAC = "C0:00:00:00:00:03";
    public final Context ctx = RuntimeEnvironment.getApplication();
    public final ObuDevice obu;
    public final ArtcObuManger manager;

    public ArtcRig(ObuDevice obu) {
        ArtcObuManger.InitSDK(ctx, false, "ArtcBLE", 5000L, 10000L, new ArtcInitCallback() {
            public void onSuccess() {
            }

            public void onFail(int status, String err) {
            }
        });
        this.obu = obu.install();
        manager = ArtcObuManger.getInstance(ctx);
    }

    public ArtcRig() {
        this(new ArtcObu("ETC-A01", MAC, new ObuCard()));
    }

    /** connectBleDev to the stand-in: "ok" or the failure message. */
    public String connect() {
        return await(done -> manager.connectBleDev(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC),
                new ArtcInterface.BleConnectCallBack() {
                    public void onSuccess() {
                        done.accept("ok");
                    }

                    public void onFail(String errMsg) {
                        done.accept(errMsg);
                    }
                }));
    }

    /** Drops the link and the stand-in, and the manager with its stored device (statics outlive a test). */
    public void close() {
        release(obu);
    }

    public static void release(ObuDevice obu) {
        if (ArtcObuManger.instance != null) ArtcObuManger.instance.disconnectDevice();
        for (int i = 0; i < 100 && ArtcBleConnect.connectState != 0; i++) Dart.pump(20);
        obu.uninstall();
        ArtcObuManger.instance = null;
    }

    /** Runs call and pumps the main looper until it hands over a result (20 s at most). */
    public static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && System.currentTimeMillis() < end; ) Dart.pump(20);
        return result.get();
    }
}
