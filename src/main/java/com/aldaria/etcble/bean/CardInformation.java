/*
 * Holds what is read from a card: the card-face fields and the balance, each as a String. Every
 * field is public and has a setter that only assigns it, so callers may write a field directly or
 * through its setter. Nothing here is checked or parsed.
 */
package com.aldaria.etcble.bean;

/**
 * 卡面信息（0015文件及余额）
 */
public class CardInformation {

	public String cardId;//卡号

	public String cardType;//卡类型

	public String cardVersion;//卡版本

	public String provider;//发卡方标识

	public String signedDate;//签发日期

	public String expiredDate;//到期日期

	public String vehicleNumber;//车牌号

	public String userType;//用户类型

	public String plateColor;//车牌颜色

	public String vehicleMode;//车型

	/**
	 * Kept as a String, so its unit and format are whatever the caller writes; the obulibrary
	 * CardInformation holds its balance as a Long instead.
	 */
	public String balance;//余额

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardVersion(String cardVersion) {
		this.cardVersion = cardVersion;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setSignedDate(String signedDate) {
		this.signedDate = signedDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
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

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
