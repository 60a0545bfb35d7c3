/*
 * Holds a command header in public fields: sequence number and data length are ints, and the rest
 * are fixed-width byte arrays.
 */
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
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes.
     */
    public byte[] sw = new byte[2];
    /** 随机数（4字节） */
    public byte[] keyData = new byte[4];
}
