package com.aldaria.etcble.bean;

/**
 * 文件缓冲区
 *
 */
public class FileBuffer {
    /** 数据长度 */
    public int length;
    /** 数据内容 */
    public byte[] data = new byte[512];
}
