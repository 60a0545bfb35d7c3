/*
 * Holds four int settings for the link protocol, each behind a getter and setter. isTLV and isTPDU
 * are ints, not booleans, and the class gives no meaning to their values.
 */
package com.aldaria.etcble.bean;

public class ProtocolBean {
    /**
     * BLE大包数据长度
     */
    private int BleLargePackDataLen;
    /**
     * 协议类型
     */
    private int protocolType;
    /**
     * 是否使用TLV协议
     */
    private int isTLV;
    /**
     * 是否使用过TPDU协议
     */
    private int isTPDU;

    public int getBleLargePackDataLen() {
        return BleLargePackDataLen;
    }

    /**
     * The field name starts with an uppercase B and differs from the parameter only in case, so
     * the assignment needs no this prefix.
     */
    public void setBleLargePackDataLen(int bleLargePackDataLen) {
        BleLargePackDataLen = bleLargePackDataLen;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }


    public int getIsTLV() {
        return isTLV;
    }

    public void setIsTLV(int isTLV) {
        this.isTLV = isTLV;
    }

    public int getIsTPDU() {
        return isTPDU;
    }

    public void setIsTPDU(int isTPDU) {
        this.isTPDU = isTPDU;
    }


    @Override
    public String toString() {
        // Uses the field names as labels, including the uppercase BleLargePackDataLen.
        return "ProtocolBean{" +
                "BleLargePackDataLen=" + BleLargePackDataLen +
                ", protocolType=" + protocolType +
                ", isTLV=" + isTLV +
                ", isTPDU=" + isTPDU +
                '}';
    }
}
