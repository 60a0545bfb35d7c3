/*
 * Holds detailed card data plus the fields of a 0019 record in public fields. offset and length
 * are ints, and every other value is a raw byte or a zero-filled byte array of fixed width.
 */
package com.aldaria.etcble.bean;

/**
 * 卡详细信息
 */
public class CardDetailBean {
    /** 类型 */
    public byte type;
    /** 状态 */
    public byte status;
    /** 偏移量 */
    public int offset;
    /** 数据长度 */
    public int length;
    /** 标志 */
    public byte flag;
    /** 级别 */
    public byte level;
    /** 模式 */
    public byte mode;
    /** 计数 */
    public byte count;
    /** 保留 */
    public byte reserved;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
    /** 时间戳（2字节） */
    public byte[] timestamp = new byte[2];
    /** 金额（2字节） */
    public byte[] amount = new byte[2];
    /** 序列号（4字节） */
    public byte[] serial = new byte[4];
    /** 车牌号（9字节） */
    public byte[] plateNo = new byte[9];
    /** 车辆类别（3字节） */
    public byte[] vehicleClass = new byte[3];
    /** 签名（12字节） */
    public byte[] signature = new byte[12];
    /** MAC校验（4字节） */
    public byte[] mac = new byte[4];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes for the command described by cmdNum and cmdLength.
     */
    public byte[] sw = new byte[2];
    /** 0019记录各字段 */
    public byte transSeq, transType, onlineSeq, rechargeCount, terminalSeq, macResult, plateColor;
    /**
     * In this record transAmount and balance are two bytes each, and plateNumber takes twelve
     * bytes while plateNo above takes nine.
     */
    public byte[] transAmount = new byte[2], balance = new byte[2], transTime = new byte[4], terminalNo = new byte[9], areaCode = new byte[3], plateNumber = new byte[12], dataFlag = new byte[4];
}
