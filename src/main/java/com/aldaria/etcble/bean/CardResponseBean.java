/*
 * Holds a card response and the fields of a 0018 record in public fields, with offset and length
 * as ints and everything else as raw bytes or fixed-width byte arrays.
 */
package com.aldaria.etcble.bean;

/**
 * 卡响应数据
 *
 */
public class CardResponseBean {
    /** 状态 */
    public byte status;
    /** 偏移量 */
    public int offset;
    /** 数据长度 */
    public int length;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
    /** 标志（2字节） */
    public byte[] flag = new byte[2];
    /** 车牌号（3字节） */
    public byte[] plate = new byte[3];
    /** 序列号（4字节） */
    public byte[] serial = new byte[4];
    /** MAC校验（6字节） */
    public byte[] mac = new byte[6];
    /** 随机数（4字节） */
    public byte[] random = new byte[4];
    /** 密钥索引（3字节） */
    public byte[] keyIndex = new byte[3];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes for the command described by cmdNum and cmdLength.
     */
    public byte[] sw = new byte[2];
    /** 0018记录：联机序号、透支限额、交易金额、交易类型、终端编号、日期、时间 */
    public byte[] onlineSn = new byte[2], overdrawLimit = new byte[3], transAmount = new byte[4], terminalNo = new byte[6], transDate = new byte[4], transTime = new byte[3];
    /**
     * The transaction type of the 0018 record is a single byte, declared apart from the record's
     * arrays.
     */
    public byte transType;
}
