/*
 * Holds card signature data and 0016 holder fields in public fields, with byte arrays of fixed
 * width that start zero-filled.
 */
package com.aldaria.etcble.bean;

/**
 * 卡签名信息
 *
 */
public class CardSignBean {
    /** 类型 */
    public byte type;
    /** 状态 */
    public byte status;
    /** 偏移量 */
    public int offset;
    /** 数据长度 */
    public int length;
    /** 标志 */
    public byte flag;
    /** 版本（2字节） */
    public byte[] version = new byte[2];
    /** 证书（20字节） */
    public byte[] cert = new byte[20];
    /** 签名（32字节） */
    public byte[] signature = new byte[32];
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Two raw status-word bytes.
     */
    public byte[] sw = new byte[2];
    /** 0016文件：持卡人标识、职工标识、姓名、证件号码、证件类型 */
    public byte ownerId, staffId, ownerLicenseType;
    /**
     * Fixed widths: 20 bytes for the name and 32 for the licence number.
     */
    public byte[] ownerName = new byte[20], ownerLicenseNumber = new byte[32];
}
