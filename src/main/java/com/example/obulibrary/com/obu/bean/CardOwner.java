/*
 * Holds the raw 0016 file and the owner fields parsed from it, all as private Strings with setters
 * only; nothing in this class reads them back.
 */
package com.example.obulibrary.com.obu.bean;

/**
 * 持卡人信息：0016文件解析结果
 */
public class CardOwner {

    /**
     * Kept as given; no field here is derived from it, so it and the parsed fields can disagree if
     * they are set separately.
     */
    private String str0016File;
    private String ownerId;
    private String staffId;
    private String ownerName;
    private String ownerLicenseNumber;
    private String ownerLicenseType;

    public void setStr0016File(String str0016File) {
        this.str0016File = str0016File;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }
}
