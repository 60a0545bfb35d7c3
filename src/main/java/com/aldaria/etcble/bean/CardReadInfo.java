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
}
