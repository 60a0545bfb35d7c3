/*
 * Holds card read results and a file header in public fields, with offset and length as ints and
 * every multi-byte value as a zero-filled raw byte array of fixed width.
 */
package com.aldaria.etcble.bean;

/**
 * 卡读取信息
 *
 */
public class CardReadInfo {
    /** 偏移量 */
    public int offset;
    /** 数据长度 */
    public int length;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
    /** 车牌号（10字节） */
    public byte[] plate = new byte[10];
    /** 开始时间（4字节） */
    public byte[] startTime = new byte[4];
    /** 结束时间（4字节） */
    public byte[] endTime = new byte[4];
    /** 余额（4字节） */
    public byte[] balance = new byte[4];
    /** 押金（4字节） */
    public byte[] deposit = new byte[4];
    /** 状态（2字节） */
    public byte[] status = new byte[2];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes for the command described by cmdNum and cmdLength.
     */
    public byte[] sw = new byte[2];
    /** 文件头：标识、类型、起始、结束 */
    public byte[] headerId = new byte[4], headerType = new byte[2], headerStart = new byte[4], headerEnd = new byte[4];
}
