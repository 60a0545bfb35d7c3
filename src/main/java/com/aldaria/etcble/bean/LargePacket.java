package com.aldaria.etcble.bean;

/**
 * 大数据包结构
 *
 */
public class LargePacket {
    /** 包类型 */
    public byte type;
    /** 子类型 */
    public byte subType;
    /** 状态标志 */
    public byte status;
    /** 数据长度 */
    public int length;
    /** 数据载荷 */
    public byte[] payload = new byte[1400];
}
