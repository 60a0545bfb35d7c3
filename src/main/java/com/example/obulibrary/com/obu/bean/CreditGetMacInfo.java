/*
 * Holds the values for one MAC request on a card: card ID, requested amount, random number,
 * balance, card transaction serial number, MAC, key and algorithm name. It is a plain mutable bean
 * in which every field starts as null or 0 and changes only through its setter, with no checks or
 * conversion.
 */
package com.example.obulibrary.com.obu.bean;

public class CreditGetMacInfo {

    private String cardID;
    /**
     * Requested amount as a number, while creditStr holds a text form; nothing here keeps the two
     * in step, so a caller that reads both must set both.
     */
    private int credit;
    private String creditStr;
    private String random;
    private String balance;

    private String IccTradeSerialNum;
    private String mac;
    private String secretKey;
    private String algorithm;

    /**
     * 卡ID
     */
    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }


    /**
     * 申请金额
     */
    public int getCredit() {
        return credit;
    }

    /**
     * Stores any int as given, including zero or negative values, because no range check is made.
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * 申请金额
     */
    public String getCreditStr() {
        return creditStr;
    }

    public void setCreditStr(String creditStr) {
        this.creditStr = creditStr;
    }

    /**
     * 随机数
     */
    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * 余额
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * 交易序列号
     */
    public String getIccTradeSerialNum() {
        return IccTradeSerialNum;
    }

    public void setIccTradeSerialNum(String iccTradeSerialNum) {
        IccTradeSerialNum = iccTradeSerialNum;
    }

    /**
     * mac
     */
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * key
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        // Lists every field, secretKey and mac included, in declaration order; fields never set
        // print as null, and credit prints as 0.
        return "CreditGetMacInfo{" +
                "cardID='" + cardID + '\'' +
                ", credit=" + credit +
                ", creditStr='" + creditStr + '\'' +
                ", random='" + random + '\'' +
                ", balance='" + balance + '\'' +
                ", IccTradeSerialNum='" + IccTradeSerialNum + '\'' +
                ", mac='" + mac + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", algorithm='" + algorithm + '\'' +
                '}';
    }
}
