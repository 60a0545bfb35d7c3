package com.aldaria.etcble.bean;

/**
 * 数据块结构
 *
 */
public class DataBlock {
    /** 块长度 */
    public int length;
    /** 数据内容 */
    public byte[] data = new byte[256];
}
