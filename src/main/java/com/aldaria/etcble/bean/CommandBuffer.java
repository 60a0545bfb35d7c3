package com.aldaria.etcble.bean;

/**
 * 命令缓存（包含密钥）
 *
 */
public class CommandBuffer {
    /** 状态标志 */
    public byte status = 0;
    /** 数据长度数组 */
    public byte[] lengths = new byte[10];
    /** 数据缓冲区数组 */
    public byte[][] buffers = new byte[10][512];
    /** 已接收包数量 */
    public int count;
    /** 密钥数据 */
    public byte[] key = new byte[64];
}
