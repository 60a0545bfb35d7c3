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
}
