/*
 * Holds ESAM system information, the contract fields and the tamper flag, as public Strings. Each
 * has a setter that only assigns it, and no format or range is checked, so values stay exactly as
 * the caller supplied them.
 */
package com.aldaria.etcble.bean;

/**
 * ESAM 系统信息
 */
public class ESAMSysInfo {

	public String contractProvider;//合同服务方

	public String contractVersion;//合同版本

	public String contractType;//合同类型

	public String contractSerialNumber;//合同序列号

	public String contractSignedDate;//合同签署日期

	public String contractExpiredDate;//合同过期日期

	/**
	 * Stored as given; this class gives no meaning to any particular flag value.
	 */
	public String tamperFlag;//拆卸标志

	public void setContractProvider(String contractProvider) {
		this.contractProvider = contractProvider;
	}

	public void setContractVersion(String contractVersion) {
		this.contractVersion = contractVersion;
	}

	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

	public void setContractSerialNumber(String contractSerialNumber) {
		this.contractSerialNumber = contractSerialNumber;
	}

	public void setContractSignedDate(String contractSignedDate) {
		this.contractSignedDate = contractSignedDate;
	}

	public void setContractExpiredDate(String contractExpiredDate) {
		this.contractExpiredDate = contractExpiredDate;
	}

	public void setTamperFlag(String tamperFlag) {
		this.tamperFlag = tamperFlag;
	}
}
