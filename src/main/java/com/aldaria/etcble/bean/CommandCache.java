package com.aldaria.etcble.bean;

/**
 * 命令缓存结构
 *
 */
public class CommandCache {
    /** 状态标志 */
    public byte status = 0;
   
    /** 数据区长度数组（最多10包） */
    public byte[] lengths = new byte[10];
   
    /** 数据缓冲区数组（每包最大512字节） */
    public byte[][] buffers = new byte[10][512];
   
    /** 已接收包数量 */
    public int count;
    /** 是否准备就绪 */
    public boolean ready = false;
    /** 密钥缓冲区 */
    public byte[] key = new byte[64];
}
