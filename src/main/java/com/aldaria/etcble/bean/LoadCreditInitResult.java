package com.aldaria.etcble.bean;

/**
 * 圈存初始化返回数据
 *
 */
public class LoadCreditInitResult {
    /** 余额（4字节） */
    public byte[] balance = new byte[4];
    /** 联机交易序号（2字节） */
    public byte[] onlineSerial = new byte[2];
    /** 伪随机数（4字节） */
    public byte[] random = new byte[4];
    /** MAC1（4字节） */
    public byte[] mac1 = new byte[4];
}
