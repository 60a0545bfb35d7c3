// Stand-in for the OBU that com.example.obulibrary drives: its GATT side (service FEE7, write FEC7, indicate
// FEC8 with CCCD) and its framing. Once indications are on it starts the handshake (AuthRequest 2711 with its
// MAC, after the phone's 4E21 the InitRequest 2713); then it takes the phone's 7531 frames (FE01 + length, in
// 20-byte writes), joins their 33-packets and runs the command: A2 device info, AA ESAM reset, A9 card reset,
// AB card check, A3 / AC APDUs on the card / ESAM of its ObuCard, A5 vendor command, AF upgrade data. It
// answers B<x> + status in 33-packets of at most packSize bytes of data, each in a 2712 frame.
package obu;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class JuliObu extends ObuDevice {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    static final int LATENCY = 40;      // ms from the command's last write to the answer (a BLE round trip)
    private final int packSize = 0x5F;  // data bytes per 33-packet, told to the phone in the A2 answer
    private final String manufacturer = "0101", channelType = "01";
    private String frame = "", packets = "";
    private int seq;

    public JuliObu(String name, String mac, ObuCard card) {
        super(name, mac, card);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return service(SERVICE, WRITE, INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    @Override
    protected void onNotificationsEnabled(UUID characteristic) {
        frame = "";
        seq = 0;
        // AuthRequest: BaseRequest, proto version, auth proto, auth method, MAC (bytes 20..25)
        send("2711", "0A00" + "18848004" + "2001" + "2802" + "3A06" + mac.replace(":", ""));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        String hex = hex(value);
        frame = hex.startsWith("FE01") && frame.isEmpty() ? hex : frame + hex;
        if (frame.length() < 8 || frame.length() / 2 < Integer.parseInt(frame.substring(4, 8), 16)) return;
        String f = frame;
        frame = "";
        String cmd = f.substring(8, 12);
        if (cmd.equals("4E21")) {
            send("2713", "0A00"); // InitRequest
        } else if (cmd.equals("7531") && f.startsWith("0A0012", 16)) {
            int at = 22;
            while ((Integer.parseInt(f.substring(at, at + 2), 16) & 0x80) != 0) at += 2; // varint length
            packet(f.substring(at + 2));
        }
    }

    /** One 33-packet: 33 rsctl ctl len data bcc, bcc = XOR of rsctl..data. */
    private void packet(String p) {
        int len = Integer.parseInt(p.substring(6, 8), 16);
        if (!p.startsWith("33") || p.length() != 10 + len * 2 || xor(p.substring(2, 8 + len * 2)) != Integer.parseInt(p.substring(8 + len * 2), 16)) return;
        int ctl = Integer.parseInt(p.substring(4, 6), 16);
        packets = ((ctl & 0x80) != 0 ? "" : packets) + p.substring(8, 8 + len * 2);
        if ((ctl & 0x7F) == 0) answer(p.substring(2, 4), run(packets));
    }

    /** Runs a whole command; the answer's type is the command's with B for A, then a status byte. */
    private String run(String c) {
        String type = c.substring(0, 2), reply = "B" + type.substring(1);
        switch (type) {
            case "A2": {
                String serial = hex(card.serialNumber.getBytes());
                return reply + "00" + "0201" + String.format("%02X", packSize) + manufacturer + channelType
                        + card.serialNumber.substring(0, 8) + serial.substring(16, 24) + "0000" + card.serialNumber.substring(12);
            }
            case "AA":
                return reply + "00" + lv(hex(card.reset(ObuCard.ESAM)));
            case "A9": {
                String atr = hex(card.reset(ObuCard.ICC));
                return reply + (atr.isEmpty() ? "01" : "00" + lv(atr));
            }
            case "AB":
                return reply + (card.cardPresent ? "00" : "01");
            case "A3":
            case "AC": {
                // A3|AC 00 <length LE 2> 80 <len> { <tag> <len> <APDU> }... -> B3|BC 00 <length> 80 <len> { <tag> <len> <answer> }...
                int chip = type.equals("A3") ? ObuCard.ICC : ObuCard.ESAM;
                String tlv = c.substring(10), out = "";
                int at = tlv.startsWith("81") ? 4 : tlv.startsWith("82") ? 6 : 2;
                while (at + 4 <= tlv.length()) {
                    int n = Integer.parseInt(tlv.substring(at + 2, at + 4), 16);
                    String apdu = tlv.substring(at + 4, at + 4 + n * 2);
                    out += tlv.substring(at, at + 2) + lv(hex(card.apdu(chip, bytes(apdu))));
                    at += 4 + n * 2;
                }
                int n = out.length() / 2;
                out = "80" + (n <= 0x80 ? String.format("%02X", n) : n <= 0xFF ? String.format("81%02X", n) : String.format("82%04X", n)) + out;
                n = out.length() / 2;
                return reply + "00" + String.format("%02X%02X", n & 0xFF, n >> 8) + out;
            }
            case "A5": // vendor command 01: battery level
                return reply + (c.equals("A50101") ? "00" + String.format("%02X", card.battery) : "01");
            case "AF": // upgrade data: taken
                return reply + "00";
            default:
                return reply + "01";
        }
    }

    /** The answer in packets of at most packSize data bytes, rsctl echoed, ctl 8N for the first of N+1, then N-1..0. */
    private void answer(String rsctl, String data) {
        try {
            Thread.sleep(LATENCY); // the phone sends, then starts waiting: an answer must not come before that
        } catch (InterruptedException e) {
            return;
        }
        int size = packSize * 2, count = Math.max(1, (data.length() + size - 1) / size);
        for (int i = 0; i < count; i++) {
            String d = data.substring(i * size, Math.min(data.length(), (i + 1) * size));
            String body = rsctl + String.format("%02X%02X", (i == 0 ? 0x80 : 0) + count - 1 - i, d.length() / 2) + d;
            String p = "33" + body + String.format("%02X", xor(body));
            int n = p.length() / 2;
            send("2712", "0A0012" + (n < 0x80 ? String.format("%02X", n) : String.format("%02X%02X", n & 0x7F | 0x80, n >> 7)) + p);
        }
    }

    /** A frame FE01 <length> <cmd> <seq> <body>, indicated in 20-byte pieces. */
    private void send(String cmd, String body) {
        String f = String.format("FE01%04X%s%04X", 8 + body.length() / 2, cmd, ++seq) + body;
        for (int i = 0; i < f.length(); i += 40) notifyPhone(INDICATE, bytes(f.substring(i, Math.min(f.length(), i + 40))));
    }

    private static String lv(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }

    private static int xor(String hex) {
        int x = 0;
        for (int i = 0; i + 2 <= hex.length(); i += 2) x ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        return x;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        hex = hex.toUpperCase(Locale.ROOT);
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return b;
    }
}
