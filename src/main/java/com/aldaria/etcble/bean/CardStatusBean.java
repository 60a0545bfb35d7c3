/*
 * Holds card status, MAC values and ESAM system information in public fields. amount and balance
 * are ints, and the rest are raw bytes or fixed-width byte arrays.
 */
package com.aldaria.etcble.bean;

/**
 * 卡状态信息
 *
 */
public class CardStatusBean {
    /** 卡类型 */
    public byte cardType;
    /** 密钥索引 */
    public byte keyIndex;
    /** 卡状态 */
    public byte status;
    /** 金额 */
    public int amount;
    /** 余额 */
    public int balance;
    /** 卡ID（8字节） */
    public byte[] cardId = new byte[8];
    /** 随机数（8字节） */
    public byte[] random = new byte[8];
    /** MAC1（4字节） */
    public byte[] mac1 = new byte[4];
    /** MAC2（4字节） */
    public byte[] mac2 = new byte[4];
    /** 保留字段（2字节） */
    public byte[] reserved = new byte[2];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes for the command described by cmdNum and cmdLength.
     */
    public byte[] sw = new byte[2];
    /** ESAM系统信息：合同服务方、版本、类型、序列号、签署/过期日期、拆卸标志 */
    public byte[] contractProvider = new byte[8], contractSerialNumber = new byte[8], contractSignedDate = new byte[4], contractExpiredDate = new byte[4];
    /**
     * Contract version, type and tamper flag are one raw byte each, while the date and serial
     * fields above are arrays.
     */
    public byte contractVersion, contractType, tamperFlag;
}
