// Stand-in for an OBU's BLE radio, on Robolectric's Bluetooth shadows. While installed and not connected it
// advertises (name, MAC, rssi and a scan record reach every LE scan the phone runs, every 150 ms), and it
// answers connectGatt for its MAC. A subclass gives the GATT services and handles what the phone writes.
// Every callback reaches the phone on the device's own thread, in order, never inside the phone's call.
package obu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ObuDevice {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String name, mac;
    public final ObuCard card;
    private final byte[] scanRecord = new byte[62]; // advertising data + scan response, zero-padded as Android gives it
    private final Random random = new Random();
    private ScheduledExecutorService thread;
    private BluetoothDevice device;
    private volatile Link link;

    protected ObuDevice(String name, String mac, ObuCard card) {
        this.name = name;
        this.mac = mac;
        this.card = card;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(new byte[] {2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, scanRecord, 0, 5); // flags, complete name
        System.arraycopy(n, 0, scanRecord, 5, n.length);
    }

    public ObuDevice install() {
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "obu-" + mac);
            t.setDaemon(true);
            return t;
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(gatt -> {
            link = new Link(gatt);
            thread.schedule(gatt::connect, 50, TimeUnit.MILLISECONDS); // connectGatt returns before the link is up
        });
        thread.scheduleWithFixedDelay(() -> advertise(adapter), 0, 150, TimeUnit.MILLISECONDS);
        return this;
    }

    public void uninstall() {
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(null);
        thread.shutdownNow();
        link = null;
    }

    /** The services offered on discoverServices (called once per connection). */
    protected abstract List<BluetoothGattService> services();

    /** Each characteristic write of the phone, after the phone got onCharacteristicWrite(GATT_SUCCESS); on the device thread. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** One primary service with a write characteristic and a notify or indicate characteristic (with its CCCD). */
    protected static List<BluetoothGattService> service(UUID service, UUID write, UUID notify, int notifyProperty) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify, notifyProperty, 0);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        return Collections.singletonList(s);
    }

    /** After the phone enabled notifications or indications on the characteristic's CCCD. */
    protected void onNotificationsEnabled(UUID characteristic) {}

    /** The phone's onCharacteristicChanged with that value (queued after everything the phone was already sent). */
    protected void notifyPhone(UUID characteristic, byte[] value) {
        Link l = link;
        byte[] v = value.clone();
        if (l != null) l.post(() -> {
            if (!l.shadow.isConnected()) return;
            for (BluetoothGattService s : l.services) {
                BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
                if (c == null) continue;
                c.setValue(v);
                l.phone.onCharacteristicChanged(l.gatt, c, v);
                return;
            }
        });
    }

    /** The OBU ends the link: the phone gets onConnectionStateChange(19 = terminated by peer, STATE_DISCONNECTED). */
    protected void dropLink() {
        Link l = link;
        if (l != null) l.post(() -> {
            if (!l.shadow.isConnected()) return;
            l.shadow.setGattCallback(null); // marks the shadow disconnected without a callback
            l.shadow.notifyDisconnection(mac);
            l.shadow.setGattCallback(l);
            l.phone.onConnectionStateChange(l.gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private void advertise(BluetoothAdapter adapter) {
        Link l = link;
        if (l != null && l.shadow.isConnected()) return;
        try {
            int rssi = -50 - random.nextInt(20);
            ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadow.getLeScanCallbacks())) if (cb != null) cb.onLeScan(device, rssi, scanRecord.clone()); // Android refuses a null callback
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) return;
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getActiveScans())) {
                if (p.scanCallback() != null && (p.scanFilters() == null || p.scanFilters().isEmpty() || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        } catch (ConcurrentModificationException e) {
            // the phone started or stopped a scan meanwhile: next round
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** One connectGatt: takes the place of the phone's callback in the gatt shadow and relays every callback to the phone. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback phone;
        final List<BluetoothGattService> services = services();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            phone = shadow.getGattCallback();
            for (BluetoothGattService s : services) {
                shadow.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadow.allowCharacteristicNotification(c);
            }
            shadow.setGattCallback(this);
        }

        /** Runs r on the device thread unless the phone closed the gatt by then. */
        void post(Runnable r) {
            if (!thread.isShutdown()) thread.execute(() -> {
                if (shadow.isClosed()) return;
                try {
                    r.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            post(() -> phone.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> phone.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] v = d.getValue();
            post(() -> {
                phone.onDescriptorWrite(g, d, status);
                if (CCCD.equals(d.getUuid()) && v != null && v.length > 0 && v[0] != 0) onNotificationsEnabled(d.getCharacteristic().getUuid());
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            post(() -> {
                phone.onCharacteristicWrite(g, c, status);
                onWrite(c.getUuid(), v);
            });
        }
    }
}
