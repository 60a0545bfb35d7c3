// Stand-in for the OBU that the ARTC SDK (com.welrelin.newapi) drives: its GATT layout (service FEE7,
// write FEC7, notify FEC8) and its link framing (packets 33 RSCTL CTL LEN DATA BCC, CTL = packets still to
// follow with 0x80 on the first, BCC = XOR of RSCTL..DATA; replies notified in chunks of 20 bytes). It
// answers the app frames A2 (handshake: B2 with the serial), AA / A9 (ESAM / card reset: BA / B9 with the
// ATR), A3 / AC (card / ESAM APDU list as TLV: B3 / BC with the R-APDUs, stopping after the first status
// word other than 9000), A5 (device info: C0 serial, C2 battery; C3 drops the link). The APDUs run on
// its ObuCard; both channels (plain 0, cipher 1) pass the APDUs as they are. On link-up it opens the
// card's ADF 1001.
package obu;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ArtcObu extends ObuDevice {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private final ByteArrayOutputStream received = new ByteArrayOutputStream(); // link bytes of the packet being received
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();    // app frame so far

    public ArtcObu(String name, String mac, ObuCard card) {
        super(name, mac, card);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return service(SERVICE, WRITE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    // Link up: the OBU powers the card and opens its ETC application (ADF 1001), as it does to check the card.
    @Override
    protected void onNotificationsEnabled(UUID characteristic) {
        received.reset();
        frame.reset();
        card.reset(ObuCard.ICC);
        card.apdu(ObuCard.ICC, new byte[] {0, (byte) 0xA4, 0, 0, 2, 0x10, 0x01});
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) return;
        received.write(value, 0, value.length);
        byte[] b = received.toByteArray();
        if (b.length < 4 || b.length < (b[3] & 0xFF) + 5) return;
        int len = b[3] & 0xFF;
        received.reset();
        received.write(b, len + 5, b.length - len - 5);
        if (b[0] != 0x33 || bcc(b, 1, len + 3) != b[len + 4]) { // a broken packet loses the whole frame
            received.reset();
            frame.reset();
            return;
        }
        frame.write(b, 4, len);
        if ((b[2] & 0x7F) == 0) {
            byte[] reply = answer(frame.toByteArray());
            frame.reset();
            if (reply != null) send(b[1], reply);
        }
        if (received.size() > 0) onWrite(characteristic, new byte[0]);
    }

    private byte[] answer(byte[] f) {
        switch (f[0] & 0xFF) {
            case 0xA2:
                return reply(0xB2, 0, serial());
            case 0xAA:
                return reply(0xBA, 0, card.reset(ObuCard.ESAM));
            case 0xA9: {
                byte[] atr = card.reset(ObuCard.ICC);
                return reply(0xB9, atr.length == 0 ? 1 : 0, atr);
            }
            case 0xA3:
            case 0xAC:
                return apdus(f);
            case 0xA5:
                if (f.length < 3) return null;
                if (f[2] == (byte) 0xC3) {
                    dropLink();
                    return null;
                }
                if (f[2] == (byte) 0xC0) return reply(0xB5, 0, concat(new byte[] {f[2]}, serial()));
                if (f[2] == (byte) 0xC2) return reply(0xB5, 0, new byte[] {f[2], (byte) card.battery});
                return reply(0xB5, 1, new byte[0]);
            default:
                return null;
        }
    }

    // A3|AC chan lenLo lenHi 80 <BER len> {index len apdu}... -> B3|BC 00 chan lenLo lenHi 81 <BER len> {index len rapdu}...
    private byte[] apdus(byte[] f) {
        int chip = f[0] == (byte) 0xA3 ? ObuCard.ICC : ObuCard.ESAM;
        byte[] tlv = Arrays.copyOfRange(f, 4, Math.min(f.length, 4 + ((f[2] & 0xFF) | (f[3] & 0xFF) << 8)));
        int pos = 1, len = tlv[pos++] & 0xFF;
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n; i++) len = len << 8 | tlv[pos++] & 0xFF;
        }
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        for (int end = pos + len; pos + 2 <= end; ) {
            byte index = tlv[pos];
            int n = tlv[pos + 1] & 0xFF;
            byte[] r = card.apdu(chip, Arrays.copyOfRange(tlv, pos + 2, pos + 2 + n));
            pos += 2 + n;
            items.write(index);
            items.write(r.length);
            items.write(r, 0, r.length);
            if (r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) break;
        }
        byte[] body = items.toByteArray();
        byte[] berLen = body.length > 0xFF ? new byte[] {(byte) 0x82, (byte) (body.length >> 8), (byte) body.length}
                : body.length > 0x7F ? new byte[] {(byte) 0x81, (byte) body.length} : new byte[] {(byte) body.length};
        byte[] out = concat(new byte[] {(byte) 0x81}, berLen, body);
        return concat(new byte[] {(byte) (f[0] + 0x10), 0, f[1], (byte) out.length, (byte) (out.length >> 8)}, out);
    }

    private byte[] serial() {
        return Arrays.copyOf(card.serialNumber.getBytes(Charset.forName("GBK")), 16);
    }

    private static byte[] reply(int cmd, int status, byte[] data) {
        return concat(new byte[] {(byte) cmd, (byte) status, (byte) data.length}, data);
    }

    // The reply frame as packets of at most 200 data bytes, notified in chunks of 20 bytes.
    private void send(byte rsctl, byte[] f) {
        int n = Math.max(1, (f.length + 199) / 200);
        ByteArrayOutputStream link = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            int off = i * 200, len = Math.min(200, f.length - off);
            byte[] p = concat(new byte[] {0x33, rsctl, (byte) ((i == 0 ? 0x80 : 0) | (n - 1 - i)), (byte) len}, Arrays.copyOfRange(f, off, off + len), new byte[1]);
            p[p.length - 1] = bcc(p, 1, len + 3);
            link.write(p, 0, p.length);
        }
        byte[] b = link.toByteArray();
        for (int i = 0; i < b.length; i += 20) notifyPhone(NOTIFY, Arrays.copyOfRange(b, i, Math.min(b.length, i + 20)));
    }

    private static byte bcc(byte[] b, int off, int len) {
        byte r = 0;
        for (int i = off; i < off + len; i++) r ^= b[i];
        return r;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
