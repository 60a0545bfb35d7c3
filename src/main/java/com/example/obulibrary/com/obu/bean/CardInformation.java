/*
 * Holds the parsed 0015 file and the balance in private fields. Every field has a setter, but only
 * cardVersion has a getter, so no other value can be read back through this class's methods.
 */
package com.example.obulibrary.com.obu.bean;

/**
 * 卡信息：0015文件解析结果与余额
 */
public class CardInformation {

    /**
     * The raw 0015 file; nothing here derives the other fields from it, so they can disagree if
     * they are set separately.
     */
    private String strFile0015;
    private String provider;
    private String cardType;
    private String cardVersion;
    private String cardid;
    private String signedDate;
    private String expireddate;
    private String vehicleNumber;
    private String userType;
    private String plateColor;
    private String vehicleMode;
    /**
     * A Long rather than the String used by the aldaria CardInformation; it is null until
     * setBalance runs, and setBalance also accepts null.
     */
    private Long balance;

    public void setStrFile0015(String strFile0015) {
        this.strFile0015 = strFile0015;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * 卡版本号
     */
    public String getCardVersion() {
        return cardVersion;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public void setExpireddate(String expireddate) {
        this.expireddate = expireddate;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public void setVehicleMode(String vehicleMode) {
        this.vehicleMode = vehicleMode;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }
}
