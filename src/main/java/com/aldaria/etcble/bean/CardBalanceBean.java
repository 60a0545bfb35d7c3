/*
 * Holds a balance reply in public fields: type and length are ints, and the rest are zero-filled
 * byte arrays of fixed width.
 */
package com.aldaria.etcble.bean;

/**
 * 卡余额信息
 *
 */
public class CardBalanceBean {
    /** 类型 */
    public int type;
    /** 长度 */
    public int length;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
    /** 序列号（4字节） */
    public byte[] serial = new byte[4];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes, not combined into a number.
     */
    public byte[] sw = new byte[2];
    /** 余额（4字节） */
    public byte[] balance = new byte[4];
}
