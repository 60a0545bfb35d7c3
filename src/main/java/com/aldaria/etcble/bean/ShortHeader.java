package com.aldaria.etcble.bean;

/**
 * 短数据包头
 *
 */
public class ShortHeader {
    /** 序列号 */
    public int sequence;
    /** 数据长度 */
    public int length;
    /** 扩展代码（2字节） */
    public byte[] code = new byte[2];
}
