package com.aldaria.etcble.bean;

/**
 * 卡初始化信息
 *
 */
public class CardInitInfo {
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
    /** 计数 */
    public byte count;
    /** 卡版本（2字节） */
    public byte[] cardVersion = new byte[2];
    /** 卡号（4字节） */
    public byte[] cardNo = new byte[4];
    /** 签发方（2字节） */
    public byte[] issuer = new byte[2];
    /** 应用ID（2字节） */
    public byte[] appId = new byte[2];
    /** 随机数（8字节） */
    public byte[] random = new byte[8];
    /** OBU ID（12字节） */
    public byte[] obuId = new byte[12];
    /** PIN码（2字节） */
    public byte[] pinCode = new byte[2];
    /** MAC校验（4字节） */
    public byte[] mac = new byte[4];
    /** 校验和（2字节） */
    public byte[] checksum = new byte[2];
}
