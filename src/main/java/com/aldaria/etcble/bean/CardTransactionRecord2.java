/*
 * Holds one transaction record as Strings behind plain accessors: online sequence, overdraft
 * limit, amount, type, terminal, date and time. toString names all seven fields.
 */
package com.aldaria.etcble.bean;

/**
 * 卡交易记录
 *
 */
public class CardTransactionRecord2 {

	/**
	 * 联机交易序号
	 */
	public String onlineSn;

	/**
	 * 透支限值
	 */
	public String overdrawLimit;
	
	/**
	 * 交易金额
	 */
	public String transAmount;
	
	/**
	 * 交易类型标识
	 */
	public String transType;

	/**
	 * 终端机编码
	 */
	public String terminalNo;
	
	/**
	 * 日期
	 */
	public String transDate;
	
	/**
	 * 时间
	 */
	public String transTime;

	public String getOnlineSn() {
		return onlineSn;
	}

	public void setOnlineSn(String onlineSn) {
		this.onlineSn = onlineSn;
	}

	public String getOverdrawLimit() {
		return overdrawLimit;
	}

	public void setOverdrawLimit(String overdrawLimit) {
		this.overdrawLimit = overdrawLimit;
	}

	/**
	 * Returns the amount as stored text, so any arithmetic needs a parse by the caller.
	 */
	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransType() {
		return transType;
	}

	/**
	 * Stores the type code as given, with no check against any set of codes.
	 */
	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	@Override
	public String toString() {
		// The label reads CardTransactionRecord, without the 2, and unset fields print as null.
		return "CardTransactionRecord [onlineSn=" + onlineSn + ", overdrawLimit=" + overdrawLimit + ", transAmount=" + transAmount + ", transType="
				+ transType + ", terminalNo=" + terminalNo + ", transDate=" + transDate + ", transTime=" + transTime + "]";
	}
	
	
}
