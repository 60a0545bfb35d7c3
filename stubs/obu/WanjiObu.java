// Stand-in for the OBU that com.aldaria.etcble drives: its GATT side (service FF17, write characteristic, notify
// characteristic with CCCD) and its framing. It joins the phone's FE01 frames (written in 20-byte pieces, NN NN =
// frame length, the 33-packet "33 01 IDX L data BCC" at byte 12, BCC = XOR of 01..data), joins the packets of a
// command (IDX 0x80|n-1 first, then n-2..0) and runs it: A3 / AC channel frames (A3|AC sub <len LE 2> { tag len
// APDU }...) on the card / ESAM of its ObuCard, answered B3|BC 00 sub <len LE 2> 81 K { tag len answer }...; and the
// device frames 01 L A2 (initialize: B2 00 00) and 01 L A5 01 C0|C2 (serial / battery: B5 00 K C0|C2 data). Answers
// go out the same way: 33-packets of at most 200 data bytes, each in an FE01 frame notified in 20-byte pieces.
package obu;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class WanjiObu extends ObuDevice {
    static final UUID SERVICE = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();   // FE01 frame being written
    private final ByteArrayOutputStream command = new ByteArrayOutputStream(); // data of the command's packets so far
    private int seq;

    public WanjiObu(String name, String mac, ObuCard card) {
        super(name, mac, card);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return service(SERVICE, WRITE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (frame.size() == 0 && (value.length < 2 || value[0] != (byte) 0xFE || value[1] != 1)) return;
        frame.write(value, 0, value.length);
        byte[] f = frame.toByteArray();
        if (f.length < 12 || f.length < ((f[2] & 0xFF) << 8 | f[3] & 0xFF)) return;
        frame.reset();
        byte[] p = Arrays.copyOfRange(f, 12, Math.min(f.length, 12 + (f[11] & 0xFF)));
        int len = p.length > 4 ? p[3] & 0xFF : -1;
        if (p.length != len + 5 || p[0] != 0x33 || xor(p, 1, 4 + len) != p[4 + len]) return; // a damaged packet is dropped
        if ((p[2] & 0x80) != 0) command.reset();
        command.write(p, 4, len);
        if ((p[2] & 0x7F) == 0) answer(run(command.toByteArray()));
    }

    /** Runs a joined command; the answer's type is the command's + 0x10, then a result byte (00 = done). */
    private byte[] run(byte[] c) {
        if (c[0] == 1 && c.length > 2) { // device frame 01 L <type [len cmd]>
            byte[] d = Arrays.copyOfRange(c, 2, c.length);
            int type = d[0] & 0xFF;
            if (type == 0xA2) return bytes(0xB2, 0, 0);
            byte[] sn = card.serialNumber.getBytes();
            if (type == 0xA5 && d.length == 3 && d[2] == (byte) 0xC0) return bytes(0xB5, 0, sn.length + 1, 0xC0, sn);
            if (type == 0xA5 && d.length == 3 && d[2] == (byte) 0xC2) return bytes(0xB5, 0, 2, 0xC2, card.battery);
            return bytes(type + 0x10, 1, 0);
        }
        int type = c[0] & 0xFF;
        if ((type != 0xA3 && type != 0xAC) || c.length < 4) return bytes(type + 0x10, 1);
        int chip = type == 0xA3 ? ObuCard.ICC : ObuCard.ESAM;
        int end = Math.min(c.length, 4 + ((c[2] & 0xFF) | (c[3] & 0xFF) << 8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 4; at + 2 <= end; at += 2 + (c[at + 1] & 0xFF)) {
            byte[] r = card.apdu(chip, Arrays.copyOfRange(c, at + 2, Math.min(end, at + 2 + (c[at + 1] & 0xFF))));
            out.write(c[at]);
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        int k = out.size();
        byte[] body = bytes(k < 0x80 ? new byte[] {(byte) 0x81, (byte) k} : k < 0x100 ? new byte[] {(byte) 0x81, (byte) 0x81, (byte) k}
                : new byte[] {(byte) 0x81, (byte) 0x82, (byte) (k >> 8), (byte) k}, out.toByteArray());
        return bytes(type + 0x10, 0, c[1] & 0xFF, body.length & 0xFF, body.length >> 8, body);
    }

    /** The answer in 33-packets of at most 200 data bytes, each in its own FE01 frame, notified in 20-byte pieces. */
    private void answer(byte[] r) {
        int count = Math.max(1, (r.length + 199) / 200);
        for (int i = 0; i < count; i++) {
            byte[] d = Arrays.copyOfRange(r, i * 200, Math.min(r.length, i * 200 + 200));
            byte[] p = bytes(0x33, 1, (i == 0 ? 0x80 : 0) + count - 1 - i, d.length, d, 0);
            p[p.length - 1] = xor(p, 1, p.length - 1);
            int n = p.length + 14;
            seq++;
            byte[] f = bytes(0xFE, 1, n >> 8, n, 0x27, 0x12, seq >> 8, seq, 0x0A, 0, 0x12, p.length, p, 0x18, 0);
            for (int j = 0; j < f.length; j += 20) notifyPhone(NOTIFY, Arrays.copyOfRange(f, j, Math.min(f.length, j + 20)));
        }
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    /** Concatenates parts: byte[] as is, Integer as one byte. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) out.write((Integer) p);
            else out.write((byte[]) p, 0, ((byte[]) p).length);
        }
        return out.toByteArray();
    }
}
