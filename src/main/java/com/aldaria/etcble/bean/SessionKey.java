package com.aldaria.etcble.bean;

/**
 * 会话密钥结构
 *
 */
public class SessionKey {
    /** 密钥类型 */
    public int keyType;
    /** 密钥数据（16字节） */
    public byte[] keyData = new byte[16];
}
