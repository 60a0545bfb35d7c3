/*
 * Holds one toll deduction record with every field as a String, behind plain getters and setters.
 * The fields are also public, so the accessors and direct writes reach the same values. toString
 * prints all fourteen fields in declaration order for logging.
 */
package com.aldaria.etcble.bean;

/**
 * 卡消费记录
 *
 */
public class CardConsumeRecord2 {

	/**
	 * 应用序列号
	 */
	public String applicationId;
	
	/**
	 * 收费记录长度
	 */
	public String recordLength;
	
	/**
	 * 应用锁定标志
	 */
	public String applicationLockFlag;
	
	/**
	 * 收费公路公司标识
	 */
	public String tollRoadNetworkId;
	
	/**
	 * 收费站标识
	 */
	public String tollStationId;
	
	/**
	 * 车道编码
	 */
	public String tollLaneId;
	
	/**
	 * 扣费时间（Unix 时间戳）
	 */
	public String timeUnix;
	
	/**
	 * 车型
	 */
	public String vehicleModel;
	
	/**
	 * 通行状态（出入口状态）
	 */
	public String passStatus;
	
	/**
	 * 保留字段
	 */
	public String reserve1;
	
	/**
	 * 操作员工号
	 */
	public String staffNo;
	
	/**
	 * 扣费 Mtc 流水
	 */
	public String mtcSequenceNo;
	
	/**
	 * 交易车牌
	 */
	public String vehicleNumber;
	
	/**
	 * 保留字段 2
	 */
	public String reserve2;

	/**
	 * No conversion or validation takes place here, and the value is null until it is set.
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Stores the reference as given and accepts null or empty text.
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(String recordLength) {
		this.recordLength = recordLength;
	}

	public String getApplicationLockFlag() {
		return applicationLockFlag;
	}

	public void setApplicationLockFlag(String applicationLockFlag) {
		this.applicationLockFlag = applicationLockFlag;
	}

	public String getTollRoadNetworkId() {
		return tollRoadNetworkId;
	}

	public void setTollRoadNetworkId(String tollRoadNetworkId) {
		this.tollRoadNetworkId = tollRoadNetworkId;
	}

	public String getTollStationId() {
		return tollStationId;
	}

	public void setTollStationId(String tollStationId) {
		this.tollStationId = tollStationId;
	}

	public String getTollLaneId() {
		return tollLaneId;
	}

	public void setTollLaneId(String tollLaneId) {
		this.tollLaneId = tollLaneId;
	}

	/**
	 * The value is returned as stored text. If it holds a count of seconds, ByteUtil.formatDate
	 * can render it, because that method multiplies by 1000 to get milliseconds.
	 */
	public String getTimeUnix() {
		return timeUnix;
	}

	/**
	 * Nothing here checks that the text is numeric, so a bad value shows up only when something
	 * parses it.
	 */
	public void setTimeUnix(String timeUnix) {
		this.timeUnix = timeUnix;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getPassStatus() {
		return passStatus;
	}

	public void setPassStatus(String passStatus) {
		this.passStatus = passStatus;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getMtcSequenceNo() {
		return mtcSequenceNo;
	}

	public void setMtcSequenceNo(String mtcSequenceNo) {
		this.mtcSequenceNo = mtcSequenceNo;
	}

	/**
	 * Returns the plate text exactly as stored, with no trimming or decoding.
	 */
	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	@Override
	public String toString() {
		// The label reads CardConsumeRecord, without the 2 in the class name, and unset fields
		// print as null.
		return "CardConsumeRecord [applicationId=" + applicationId + ", recordLength=" + recordLength + ", applicationLockFlag=" + applicationLockFlag
				+ ", tollRoadNetworkId=" + tollRoadNetworkId + ", tollStationId=" + tollStationId + ", tollLaneId=" + tollLaneId + ", timeUnix=" + timeUnix
				+ ", vehicleModel=" + vehicleModel + ", passStatus=" + passStatus + ", reserve1=" + reserve1 + ", staffNo=" + staffNo
				+ ", mtcSequenceNo=" + mtcSequenceNo + ", vehicleNumber=" + vehicleNumber + ", reserve2=" + reserve2 + "]";
	}
	
	
	
}
