package com.aldaria.etcble.bean;

/**
 * 命令头结构
 *
 */
public class CommandHeader {
    /** 序列号 */
    public int seqNo;
    /** 数据长度 */
    public int dataLen;
    /** 标志位（2字节） */
    public byte[] flags = new byte[2];
    /** 校验和（4字节） */
    public byte[] checksum = new byte[4];
}
