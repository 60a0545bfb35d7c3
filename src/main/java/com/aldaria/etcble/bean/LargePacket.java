package com.aldaria.etcble.bean;

/**
 * 大数据包结构
 *
 */
public class LargePacket {
    /** 包类型 */
    public byte channel;
    /** 子类型 */
    public byte subCode;
    /** 状态标志 */
    public byte result;
    /** 数据长度 */
    public int dataLen;
    /** 数据载荷 */
    public byte[] content = new byte[1400];
}
