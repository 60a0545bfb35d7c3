/*
 * Holds the values gathered for a credit load: balance, counters, key data and MAC1 as Strings,
 * and the credit amount as an int. onlineSerial and terminalNo have only setters, so code outside
 * the package can write them but not read them.
 */
package com.aldaria.etcble.bean;

/**
 * Fields have package access, so classes in com.aldaria.etcble.bean can write them directly and skip
 * these setters.
 */
public class LoadInitCreditBean {
	/**
	 * 余额
	 */
	String balance;
	/**
	 * 脱机交易序号
	 */
	String tranNum;
	
	/**
	 * 透支限额
	 */
	String overBalance;
	/**
	 * 密钥版本
	 */
	String keyVersion;
	/**
	 * 算法标识
	 */
	String algId;
	/**
	 * 伪随机数
	 */
	String random;
	/**
	 * MAC1
	 */
	String mac1;
	/**
	 * 终端交易序号
	 */
	String termTranSern;
	/**
	 *充值金额
	 */
	int creditMoney;
	/**
	 * 联机交易序号
	 */
	String onlineSerial;
	/**
	 * 终端机编号
	 */
	String terminalNo;
	/**
	 * There is no matching getter; inside the package the field can still be read directly.
	 */
	public void setOnlineSerial(String onlineSerial) {
		this.onlineSerial = onlineSerial;
	}
	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
	public String getBalance() {
		return balance;
	}
	/**
	 * Named setCredit rather than setCreditMoney; getCreditMoney reads the same field.
	 */
	public void setCredit(int creditMoney) {
		this.creditMoney = creditMoney;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getTranNum() {
		return tranNum;
	}
	public void setTranNum(String tranNum) {
		this.tranNum = tranNum;
	}
	public String getOverBalance() {
		return overBalance;
	}
	public void setOverBalance(String overBalance) {
		this.overBalance = overBalance;
	}
	public String getKeyVersion() {
		return keyVersion;
	}
	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}
	public String getAlgId() {
		return algId;
	}
	public void setAlgId(String algId) {
		this.algId = algId;
	}
	public String getRandom() {
		return random;
	}
	public void setRandom(String random) {
		this.random = random;
	}
	public String getMac1() {
		return mac1;
	}
	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}
	public String getTermTranSern() {
		return termTranSern;
	}
	public void setTermTranSern(String termTranSern) {
		this.termTranSern = termTranSern;
	}
	/**
	 * Returns 0 until setCredit is called, because int fields default to zero.
	 */
	public int getCreditMoney() {
		return creditMoney;
	}
	@Override
	public String toString() {
		// Prints algId under the label algID, and leaves out onlineSerial and terminalNo.
		return "LoadInitCreditBean [balance=" + balance + ", tranNum=" + tranNum + ", overBalance=" + overBalance + ", keyVersion=" + keyVersion + ", algID="
				+ algId + ", random=" + random + ", mac1=" + mac1 + ", termTranSern=" + termTranSern + ", creditMoney=" + creditMoney + "]";
	}
	
	
}
