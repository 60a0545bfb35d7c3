package com.aldaria.etcble.bean;

/**
 * 卡基本信息（简短）
 *
 */
public class CardInfoShort {
    /** 类型 */
    public int type;
    /** 长度 */
    public int length;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
}
