/*
 * Carries one request at a time from an app frame to its reply frame. write checks busy and link
 * state on the main looper, packs the frame into link packets and queues them as 20-byte chunks.
 * onWritten sends the next chunk each time the previous one is reported written. onNotify collects
 * notification bytes into packets until the last one arrives. Every ending (reply, bad packet,
 * write refusal, lost link or timeout) goes through finish, which clears pending, the chunk queue
 * and the timer so the next write can start.
 */
package com.welrelin.newapi.BleUtils;

import android.os.Handler;
import android.os.Looper;

import com.welrelin.newapi.ArtcCallBack.BleResponseCallback;
import com.welrelin.newapi.bean.ArtcBleLog;
import com.welrelin.newapi.utils.ByteUtils;
import com.welrelin.newapi.utils.DataTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * One request at a time. The app frame goes out as link packets 33 RSCTL CTL LEN DATA BCC (at most
 * 200 data bytes each; CTL is the number of packets still to follow, 0x80 added on the first; BCC
 * is the XOR of RSCTL..DATA), written in chunks of 20 bytes. The reply comes back the same way in
 * notifications; its packets' DATA joined is the reply frame. Failures: 2063 not connected, 2064
 * write refused, 2065 link lost, 2066 no reply within RESPONSE_TIME, 2067 busy, 2068 bad packet.
 */
public class ArtcBleWrite {
    static final int PACKET_DATA = 200;
    static final long RESPONSE_TIME = 5000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static BleResponseCallback pending;
    private static final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private static int rsctl;
    /**
     * Posted once per request in write and removed in finish, so a reply that arrives in time
     * cancels it.
     */
    private static final Runnable timeout = () -> finish(2066, "接收数据超时", null);

    public static void write(String address, byte[] appFrame, BleResponseCallback callback) {
        handler.post(() -> {
            // pending is set until finish runs, so a second write during a request is refused with
            // 2067 and the first request is left untouched.
            if (pending != null) {
                callback.onResponseFail(2067, "上一条指令未完成");
                return;
            }
            if (!ArtcBleManage.getInstance().bleConnect.isConnected(address)) {
                callback.onResponseFail(2063, "设备未连接");
                return;
            }
            ArtcBleLog.i("ArtcBleWrite", "发送：" + DataTool.bytesToHex(appFrame));
            // Set before the first chunk goes out, because onWritten and onNotify ignore
            // everything while pending is null.
            pending = callback;
            // Drops bytes left over from an earlier request that ended with a partial packet.
            received.reset();
            reply.reset();
            byte[] link = pack(appFrame, rsctl);
            // The sequence byte cycles 0 to 15 and then wraps, e.g. 15 becomes 0 for the next
            // request.
            rsctl = (rsctl + 1) & 0x0F;
            for (int i = 0; i < link.length; i += 20) {
                chunks.add(Arrays.copyOfRange(link, i, Math.min(link.length, i + 20)));
            }
            handler.postDelayed(timeout, RESPONSE_TIME);
            // Starts the write chain: this call sends the first chunk, and each later completion
            // sends the next.
            onWritten(true);
        });
    }

    static byte[] pack(byte[] frame, int rsctl) {
        // n is the ceiling of length/200, and at least 1, so an empty frame still goes out as one
        // packet with LEN 0; a 214-byte frame gives n = 2, with 200 and 14 data bytes.
        int n = Math.max(1, (frame.length + PACKET_DATA - 1) / PACKET_DATA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            int off = i * PACKET_DATA;
            int len = Math.min(PACKET_DATA, frame.length - off);
            byte[] p = new byte[len + 5];
            p[0] = 0x33;
            p[1] = (byte) rsctl;
            // With n = 2, the first packet carries CTL 0x81 and the second 0x00; a single packet
            // carries 0x80.
            p[2] = (byte) ((i == 0 ? 0x80 : 0) | (n - 1 - i));
            p[3] = (byte) len;
            System.arraycopy(frame, off, p, 4, len);
            // Covers RSCTL through DATA, which are len+3 bytes starting at index 1.
            p[len + 4] = ByteUtils.bcc(p, 1, len + 3);
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    // 上一块写完，写下一块
    static void onWritten(boolean ok) {
        // Completions that arrive after finish are ignored.
        if (pending == null) return;
        byte[] chunk = chunks.poll();
        // A null chunk with ok true means the queue is empty: nothing more is written and the
        // request waits for notifications or the timeout.
        if (!ok || chunk != null && !ArtcBleManage.getInstance().bleConnect.writeChunk(chunk)) {
            finish(2064, "写入数据失败", null);
        }
    }

    static void onNotify(byte[] value) {
        if (pending == null) return;
        // A packet can arrive split over several notifications, so bytes are collected here until
        // a whole packet is present.
        received.write(value, 0, value.length);
        byte[] b = received.toByteArray();
        int pos = 0;
        // Needs at least 4 bytes to read LEN and LEN+5 bytes for the whole packet; e.g. with LEN
        // 200 the loop waits for 205 bytes.
        while (b.length - pos >= 4 && b.length - pos >= (b[pos + 3] & 0xFF) + 5) {
            int len = b[pos + 3] & 0xFF;
            if (b[pos] != 0x33 || ByteUtils.bcc(b, pos + 1, len + 3) != b[pos + 4 + len]) {
                finish(2068, "数据包校验错误", null);
                return;
            }
            reply.write(b, pos + 4, len);
            // A CTL count of 0 marks the last packet, whatever the first-packet flag; the DATA
            // joined so far is the reply.
            if ((b[pos + 2] & 0x7F) == 0) {
                finish(0, null, reply.toByteArray());
                return;
            }
            pos += len + 5;
        }
        // Keeps only the unfinished tail, so the next notification continues that packet.
        received.reset();
        received.write(b, pos, b.length - pos);
    }

    static void onLinkLost() {
        finish(2065, "设备连接已断开", null);
    }

    private static void finish(int code, String msg, byte[] frame) {
        BleResponseCallback callback = pending;
        // A second call finds pending null and returns, so a late timeout or notification cannot
        // report twice.
        if (callback == null) return;
        pending = null;
        chunks.clear();
        handler.removeCallbacks(timeout);
        if (code == 0) {
            ArtcBleLog.i("ArtcBleWrite", "接收：" + DataTool.bytesToHex(frame));
            callback.onResponseResult(0, frame);
        } else {
            callback.onResponseFail(code, msg);
        }
    }
}
