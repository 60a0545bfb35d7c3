package com.aldaria.etcble.bean;

/**
 * 持卡人信息（0016文件）
 */
public class CardOwner {

	public String ownerId;//持卡人身份标识

	public String staffId;//本系统职工标识

	public String ownerName;//持卡人姓名

	public String ownerLicenseNumber;//持卡人证件号码

	public String ownerLicenseType;//持卡人证件类型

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
