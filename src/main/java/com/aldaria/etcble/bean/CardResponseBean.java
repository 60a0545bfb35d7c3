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
}
