/*
 * buildFrames fills the send-side segments of new instances through newFrame. Any instance can
 * also carry sending progress as a frame list and a chunk list, with one index each. It can also
 * hold the receive-side fields, which are set one by one and cleared by reset.
 */
package com.example.obulibrary.com.obu.codec;

import com.example.obulibrary.com.obu.util.EncodingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信协议报文：FE01 + 总长度 + 命令号 + 序号 + 包体。发送时由buildFrames生成，并记录发送进度
 * （当前报文、当前20字节分包）；接收时由MessageParser填入各段。
 */
public class ApduBuffer {
    /**
     * In wire order: head (FE01 and the total length), type (the command number), sequence, then
     * command, subCommand, length and payload as the body.
     */
    private String head = "";
    private String type = "";
    private String sequence = "";
    private String command = "";
    private String subCommand = "";
    private String length = "";
    private String payload = "";
    private String trailer = "";

    /**
     * Receive-side fields; sequence above is shared by both sides.
     */
    private String lengthField = "";
    private String commandId = "";
    private String bodyHeader = "";
    private String body = "";

    private List<ApduBuffer> frames = new ArrayList<>();
    private int frameIndex = 0;
    private List<String> chunks = new ArrayList<>();
    private int chunkIndex = 0;

    /**
     * 4E21/4E23为认证、初始化应答，apdu为所应答请求的序号，包体为BaseResponse（errcode 0）；
     * 其余命令（7531）把type+apdu拆成33指令包，每包一条报文，包体为 0A00（BaseRequest）12 长度 33包。
     */
    public static List<ApduBuffer> buildFrames(int cmdId, String type, String apdu) {
        List<ApduBuffer> list = new ArrayList<>();
        String cmd = EncodingUtil.desToHex(cmdId, 4);
        // 20001 and 20003 are 0x4E21 and 0x4E23. apdu becomes the 2-byte sequence, so it must be 4
        // hex digits for the length to hold: the frame is FE01000C 4E21 apdu 0A020800, 12 bytes in
        // all.
        if (cmdId == 20001 || cmdId == 20003) {
            list.add(newFrame(cmd, apdu, "", "", "", "0A020800"));
            return list;
        }
        for (ObuCommand obuCommand : ObuCommand.buildCommands(type, apdu)) {
            String packet = obuCommand.getFullFrame();
            // len counts bytes, two hex digits each. Example: 100 bytes give varint 64; 200 (0xC8)
            // gives 0x48 | 0x80 = C8, then 200 >> 7 = 1, so C801.
            int len = packet.length() / 2;
            // 长度为varint：每字节7位，低位在前
            String varint = len < 0x80 ? EncodingUtil.desToHex(len, 2)
                    : EncodingUtil.desToHex((len & 0x7F) | 0x80, 2) + EncodingUtil.desToHex(len >> 7, 2);
            // 推送报文的序号为0
            list.add(newFrame(cmd, "0000", "0A00", "12", varint, packet));
        }
        return list;
    }

    private static ApduBuffer newFrame(String cmd, String seq, String command, String subCommand, String length, String payload) {
        ApduBuffer frame = new ApduBuffer();
        // The fixed 8 bytes are FE01, the 2-byte total, the command number and the sequence, all
        // counted in total. Example: a 100-byte packet gives 8 + 2 + 1 + 1 + 100 = 112, so head is
        // FE010070.
        int total = (8 + command.length() / 2 + subCommand.length() / 2 + length.length() / 2 + payload.length() / 2);
        frame.head = "FE01" + EncodingUtil.desToHex(total, 4);
        frame.type = cmd;
        frame.sequence = seq;
        frame.command = command;
        frame.subCommand = subCommand;
        frame.length = length;
        frame.payload = payload;
        return frame;
    }

    public String getHead() {
        return head;
    }

    public String getType() {
        return type;
    }

    public String getSequence() {
        return sequence;
    }

    public String getCommand() {
        return command;
    }

    public String getSubCommand() {
        return subCommand;
    }

    public String getLength() {
        return length;
    }

    public String getPayload() {
        return payload;
    }

    public String getTrailer() {
        return trailer;
    }

    /**
     * 只更换报文列表，不重置发送进度
     */
    public void setFrames(List<ApduBuffer> frames) {
        this.frames = frames;
    }

    public boolean hasNextFrame() {
        return frames != null && frameIndex < frames.size();
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void nextFrame() {
        frameIndex++;
    }

    public void setChunks(List<String> chunks) {
        this.chunks = chunks;
    }

    public boolean hasNextChunk() {
        return chunks != null && chunkIndex < chunks.size();
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void nextChunk() {
        chunkIndex++;
    }

    public void setLengthField(String lengthField) {
        this.lengthField = lengthField;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setBodyHeader(String bodyHeader) {
        this.bodyHeader = bodyHeader;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Clears the receive-side fields and sequence only; frames, chunks, their indexes and the
     * other send-side segments stay as they are.
     */
    public void reset() {
        lengthField = "";
        commandId = "";
        sequence = "";
        bodyHeader = "";
        body = "";
    }
}
