// Stand-in for the user card (ICC) in an OBU's card slot and the OBU's ESAM chip: two small file systems
// (MF 3F00 with ADF 1001 on the card, MF 3F00 with DF01 on the ESAM) that run the APDUs an OBU passes
// through: SELECT, READ/UPDATE BINARY, READ RECORD, GET CHALLENGE, the ESAM's vehicle-info read with
// MAC (00B4), and the card purse (GET BALANCE, INITIALIZE FOR LOAD, CREDIT FOR LOAD). MACs and TACs are
// 3DES CBC-MACs under a fixed test key.
package obu;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ObuCard {
    public static final int ICC = 0, ESAM = 1;
    public String serialNumber = "4401230000012345"; // device serial (16 ASCII chars)
    public int battery = 87;                         // percent
    public boolean cardPresent = true;

    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] KEY = "0123456789ABCDEFFEDCBA98".getBytes();
    private static final byte[] PIN = {0x12, 0x34, 0x56};
    private final Random random = new SecureRandom();
    // Per chip: DF id -> (FID -> file); a file is a byte[] (binary) or a List<byte[]> (records, record 1 first).
    // A file's SFI is its FID's low 5 bits.
    private final List<Map<Integer, Map<Integer, Object>>> dfs = Arrays.asList(new HashMap<>(), new HashMap<>());
    private final int[] df = {0x3F00, 0x3F00};
    private final Object[] ef = new Object[2];
    private int balance = 8650, onlineSeq = 1;
    private int loadAmount, issueSpecial;
    private byte[] loadTerminal; // set by INITIALIZE FOR LOAD until CREDIT FOR LOAD

    public ObuCard() {
        Map<Integer, Object> mf = new HashMap<>(), adf = new HashMap<>(), esamMf = new HashMap<>(), df01 = new HashMap<>();
        mf.put(0x16, bytes(0, 0, gbk("张三", 20), gbk("110101199001011234", 32), 0));
        adf.put(0x15, bytes(gbk("北京交通", 8), 0x16, 0x40, "1101", "2310000012345678", "20230615", "20330615",
                gbk("京A12345", 12), 0, 0, 1));
        adf.put(0x18, new ArrayList<>(Arrays.asList(bytes("0000", "000000", "00002710", 2, "011011000001", "20240102", "103000"))));
        // 0019: network, station, lane, entry 2024-01-05 08:30 +08:00 in Unix seconds, vehicle class 1, status 03
        // (entry), flag station, staff and shift left 0, plate, reserve
        adf.put(0x19, new ArrayList<>(Arrays.asList(bytes(0xAA, 0x29, 0, "1101", "0001", "00", num(1704414600L, 4), 1, 3,
                new byte[13], gbk("京A12345", 12), new byte[4]))));
        esamMf.put(0x01, bytes(gbk("北京交通", 8), 1, 0x40, "1101231000001234", "20230615", "20330615", 1));
        df01.put(0x01, bytes(gbk("京A12345", 12), "0000", 1, 0, "0030120F", "000005", gbk("小型普通客车", 16),
                gbk("LSVAM4187C218484", 16), gbk("EN1234567", 16), new byte[8]));
        dfs.get(ICC).put(0x3F00, mf);
        dfs.get(ICC).put(0x1001, adf);
        dfs.get(ESAM).put(0x3F00, esamMf);
        dfs.get(ESAM).put(0xDF01, df01);
    }

    /** Runs one APDU on the chip; answers the response data followed by SW1 SW2. */
    @SuppressWarnings("unchecked")
    public synchronized byte[] apdu(int chip, byte[] c) {
        if (chip == ICC && !cardPresent) return sw(0x6A82);
        if (c.length < 5) return sw(0x6700);
        int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF, n = c[4] & 0xFF;
        boolean purse = ins == 0x50 || ins == 0x52 || ins == 0x5C;
        if (purse ? cla != 0x80 : cla != 0x00 && cla != 0x04) return sw(0x6E00);
        if (purse && chip != ICC) return sw(0x6D00);
        boolean le = ins == 0xB0 || ins == 0xB2 || ins == 0x84 || ins == 0x5C || ins == 0x59; // case 2: byte 4 is Le
        if (le ? c.length != 5 : c.length < 5 + n || c.length > 6 + n) return sw(0x6700);
        byte[] d = le ? null : Arrays.copyOfRange(c, 5, 5 + n);
        if (cla == 0x04) { // secure messaging: the trailing 4-byte MAC is stripped
            if (le || n < 4) return sw(0x6700);
            d = Arrays.copyOf(d, n - 4);
        }
        Map<Integer, Object> files = dfs.get(chip).get(df[chip]);
        switch (ins) {
            case 0xA4: { // SELECT by FID
                if (n != 2) return sw(0x6700);
                int fid = (d[0] & 0xFF) << 8 | d[1] & 0xFF;
                if (dfs.get(chip).containsKey(fid)) { df[chip] = fid; ef[chip] = null; }
                else if (files.containsKey(fid)) ef[chip] = files.get(fid);
                else return sw(0x6A82);
                return sw(0x9000);
            }
            case 0xB0: case 0xD6: { // READ / UPDATE BINARY
                boolean sfi = (p1 & 0x80) != 0;
                Object f = sfi ? files.get(p1 & 0x1F) : ef[chip];
                if (!(f instanceof byte[])) return sw(f == null ? 0x6A82 : 0x6981);
                if (sfi) ef[chip] = f;
                byte[] b = (byte[]) f;
                int off = sfi ? p2 : p1 << 8 | p2;
                if (off > b.length) return sw(0x6B00);
                int len = ins == 0xD6 ? d.length : n == 0 ? b.length - off : n;
                if (off + len > b.length) return sw(0x6700);
                if (ins == 0xB0) return ok(Arrays.copyOfRange(b, off, off + len));
                System.arraycopy(d, 0, b, off, len);
                return sw(0x9000);
            }
            case 0xB2: { // READ RECORD, P2 = SFI << 3 | 4
                Object f = p2 >> 3 != 0 ? files.get(p2 >> 3) : ef[chip];
                if (!(f instanceof List)) return sw(f == null ? 0x6A82 : 0x6981);
                List<byte[]> records = (List<byte[]>) f;
                if (p1 < 1 || p1 > records.size()) return sw(0x6A83);
                byte[] r = records.get(p1 - 1);
                if (n > r.length) return sw(0x6700);
                return ok(n == 0 ? r : Arrays.copyOf(r, n));
            }
            case 0x84: { // GET CHALLENGE
                if (n != 4 && n != 8) return sw(0x6700);
                return ok(randomBytes(n));
            }
            case 0xB4: { // READ VEHICLE: <random 8><length><key id> -> the current DF's EF 0001 head + MAC
                if (n != 10) return sw(0x6700);
                Object f = files.get(0x01);
                if (!(f instanceof byte[])) return sw(0x6A82);
                byte[] b = (byte[]) f;
                if ((d[8] & 0xFF) > b.length) return sw(0x6B00);
                byte[] data = Arrays.copyOf(b, d[8] & 0xFF);
                return ok(data, mac(d[9], Arrays.copyOf(d, 8), data, 8));
            }
            case 0x5C: // GET BALANCE
                if (n != 4) return sw(0x6700);
                return ok(num(balance, 4));
            case 0x50: { // INITIALIZE FOR LOAD: <key index><amount 4><terminal 6>
                if (n != 11) return sw(0x6700);
                loadAmount = (int) value(d, 1, 4);
                loadTerminal = Arrays.copyOfRange(d, 5, 11);
                byte[] r = randomBytes(4);
                byte[] mac1 = mac(d[0], bytes(r, num(onlineSeq, 2), "8000"),
                        bytes(num(balance, 4), num(loadAmount, 4), 2, loadTerminal), 4);
                return ok(num(balance, 4), num(onlineSeq, 2), 1, 0, r, mac1);
            }
            case 0x52: { // CREDIT FOR LOAD: <date 4><time 3><MAC2 4>
                if (n != 11) return sw(0x6700);
                if (loadTerminal == null) return sw(0x6985);
                balance += loadAmount;
                byte[] record = bytes(num(onlineSeq, 2), "000000", num(loadAmount, 4), 2, loadTerminal, Arrays.copyOf(d, 7));
                List<byte[]> log = (List<byte[]>) dfs.get(ICC).get(0x1001).get(0x18);
                log.add(0, record);
                if (log.size() > 10) log.remove(10);
                onlineSeq++;
                loadTerminal = null;
                return ok(mac(0, new byte[8], bytes(num(balance, 4), record), 4));
            }
            case 0x59: // the OBU's issue-special flag (ESAM), P3 its value
                if (chip != ESAM) return sw(0x6D00);
                issueSpecial = n;
                return sw(0x9000);
            case 0x20: // VERIFY PIN
                return Arrays.equals(d, PIN) ? sw(0x9000) : sw(0x63C2);
            default:
                return sw(0x6D00);
        }
    }

    /** Answer to reset; the chip's current DF goes back to the MF. An empty answer when the card slot is empty. */
    public synchronized byte[] reset(int chip) {
        df[chip] = 0x3F00;
        ef[chip] = null;
        if (chip == ESAM) return bytes("3B6A0000008638010012");
        loadTerminal = null;
        return cardPresent ? bytes("3B6D000000863880001234") : new byte[0];
    }

    private byte[] randomBytes(int n) {
        byte[] r = new byte[n];
        random.nextBytes(r);
        return r;
    }

    private static byte[] mac(int keyId, byte[] iv, byte[] data, int n) {
        byte[] key = KEY.clone();
        key[0] ^= keyId;
        byte[] p = Arrays.copyOf(data, data.length / 8 * 8 + 8);
        p[data.length] = (byte) 0x80;
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
            byte[] e = c.doFinal(p);
            return Arrays.copyOfRange(e, e.length - 8, e.length - 8 + n);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gbk(String s, int n) {
        return Arrays.copyOf(s.getBytes(GBK), n);
    }

    private static byte[] num(long v, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>= 8) b[i] = (byte) v;
        return b;
    }

    private static long value(byte[] b, int off, int n) {
        long v = 0;
        for (int i = off; i < off + n; i++) v = v << 8 | b[i] & 0xFF;
        return v;
    }

    /** Concatenates parts: byte[] as is, Integer as one byte, String as hex digits. */
    private static byte[] bytes(Object... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) out.write((Integer) p);
            else if (p instanceof String) for (int i = 0; i < ((String) p).length(); i += 2) out.write(Integer.parseInt(((String) p).substring(i, i + 2), 16));
            else out.write((byte[]) p, 0, ((byte[]) p).length);
        }
        return out.toByteArray();
    }

    private static byte[] ok(Object... parts) {
        return bytes(bytes(parts), "9000");
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }
}
