package com.aldaria.etcble.bean;

/**
 * 圈存写卡返回数据
 *
 */
public class LoadCreditResult {
    /** TAC（4字节） */
    public byte[] data = new byte[4];
}
