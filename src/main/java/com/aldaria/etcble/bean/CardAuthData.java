/*
 * Holds card authentication data and device details as public fields, with every byte array
 * allocated up front at the width its field comment gives and filled with zeros.
 */
package com.aldaria.etcble.bean;

/**
 * 卡认证数据
 *
 */
public class CardAuthData {
    /** 密钥ID */
    public byte keyId;
    /** 算法标志 */
    public byte algoFlag;
    /** 会话密钥（16字节） */
    public byte[] sessionKey = new byte[16];
    /** 密文（16字节） */
    public byte[] cipherText = new byte[16];
    /** 卡版本（2字节） */
    public byte[] cardVersion = new byte[2];
    /** 序列号（6字节） */
    public byte[] serialNo = new byte[6];
    /** MAC校验（4字节） */
    public byte[] mac = new byte[4];
    /** 设备信息：版本、电量、序列号、物理地址、OBU MAC、SE */
    public byte[] version = new byte[2], sn = new byte[16], devAddress = new byte[6], obuMac = new byte[4], se = new byte[16];
    /**
     * Battery level is one raw byte, unlike the array-valued device fields declared with it.
     */
    public byte battery;
}
