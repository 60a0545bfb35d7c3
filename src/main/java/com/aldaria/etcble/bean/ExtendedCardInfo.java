/*
 * Holds extended card data, 0015 file fields and the replies to two commands in public fields.
 * length, timestamp and tradeNo are ints, and everything else is a raw byte or a zero-filled byte
 * array of fixed width.
 */
package com.aldaria.etcble.bean;

/**
 * 扩展卡信息结构
 *
 */
public class ExtendedCardInfo {
    /** 卡类型 */
    public byte cardType;
    /** 卡状态 */
    public byte cardStatus;
    /** 密钥索引 */
    public byte keyIndex;
    /** 算法标识 */
    public byte algorithm;
    /** 操作模式 */
    public byte mode;
    /** 数据长度 */
    public int length;
    /** 卡ID */
    public byte[] cardId = new byte[10];
    /** 签发方 */
    public byte[] issuer = new byte[2];
    /** 卡号 */
    public byte[] cardNo = new byte[10];
    /** 有效期 */
    public byte[] expiry = new byte[4];
    /** 应用序列号 */
    public byte[] appSerial = new byte[4];
    /** 随机数 */
    public byte[] random = new byte[12];
    /** PIN版本 */
    public byte[] pinVersion = new byte[2];
    /** MAC校验 */
    public byte[] mac = new byte[4];
    /** 附加数据 */
    public byte[] extra = new byte[2];
    /** 时间戳 */
    public int timestamp;
    /** 余额 */
    public byte[] balance = new byte[4];
    /** 交易序列号 */
    public int tradeNo;
    /** 指令序号、指令长度、状态字 */
    public byte cmdNum, cmdLength;
    /**
     * Status word of the first command; the balance command keeps its own cmdNum2, cmdLength2 and
     * sw2.
     */
    public byte[] sw = new byte[2];
    /** 0015文件：发卡方、卡版本、签发/到期日期、车牌号、用户类型、车牌颜色、车型 */
    public byte[] provider = new byte[8], signedDate = new byte[4], expiredDate = new byte[4], vehicleNumber = new byte[12];
    /**
     * Card version, user type, plate colour and vehicle type are one raw byte each.
     */
    public byte cardVersion, userType, plateColor, vehicleMode;
    /** 余额指令的序号、长度、状态字 */
    public byte cmdNum2, cmdLength2;
    /**
     * Status word of the balance command, kept apart from sw so that both replies fit in one
     * object.
     */
    public byte[] sw2 = new byte[2];
}
