/*
 * Decodes command responses held in the shared frameConfig buffer (its content bytes and dataLen)
 * into the static frame objects from BleProtocolBuffers and, for several calls, into beans or
 * lists passed in by the caller. Most responses are one or more records: a command number byte, a
 * length byte, then that many bytes whose last two are status words, and a record is accepted only
 * when they are 0x90 0x00. Every parser starts reading at index 0 of frameConfig.content, so the
 * buffer must hold the response to the matching command when it is called. Values left in a frame
 * object are overwritten by the next parse of the same kind. Outcomes are int codes: 0 for success
 * and negative values for short data, a bad length or a failed status.
 */
package com.aldaria.etcble.ble;

import static com.aldaria.etcble.constants.BleProtocolBuffers.balanceFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.ownerFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.frameConfig;
import static com.aldaria.etcble.constants.BleProtocolBuffers.keyFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.fileHeaderFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.loadCreditInitResult;
import static com.aldaria.etcble.constants.BleProtocolBuffers.loadCreditResult;
import static com.aldaria.etcble.constants.BleProtocolBuffers.transactionFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.responseFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.esamInfoFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.cardInfoFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.consumeFrame;

import com.aldaria.etcble.bean.CardInformation;
import com.example.obulibrary.com.obu.bean.CardOwner;
import com.aldaria.etcble.bean.CardConsumeRecord2;
import com.aldaria.etcble.bean.CardTransactionRecord2;
import com.aldaria.etcble.bean.DeviceInformation;
import com.aldaria.etcble.bean.ESAMSysInfo;
import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.util.ByteUtil;
import com.aldaria.etcble.util.HexUtil;
import com.aldaria.etcble.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Holds only static parsers with no instance state; each call overwrites fields of the shared
 * static frames, so values read from a frame after a call belong to the latest parse.
 */
public class CardDataParser {

	/**
	 * 解析文件头
	 * 返回状态码：
	 * 0:成功
	 * -1: 返回值不是0x9000
	 * @return
	 */
	public static int parseFileHeader(){
		int ret = -1;
		int offset = 0;
		int i;
		
		// Two bytes are needed for the record header; a shorter frame returns -3.
		if(frameConfig.dataLen < 2){
			return -3;
		}
		fileHeaderFrame.cmdNum = frameConfig.content[offset++];
		fileHeaderFrame.cmdLength = frameConfig.content[offset++];

		if(fileHeaderFrame.cmdLength >= 2){
			// The status words are the last two bytes of the record. With the header at 0 and 1
			// and a cmdLength of n, they sit at content[n] and content[n+1]; for example, n = 18
			// puts them at 18 and 19.
			fileHeaderFrame.sw[0] = frameConfig.content[(offset + fileHeaderFrame.cmdLength) - 2];
			fileHeaderFrame.sw[1] = frameConfig.content[(offset + fileHeaderFrame.cmdLength) - 1];
		}else{
			return -2;
		}
		
		
		//返回状态码，检验
		if((fileHeaderFrame.sw[0] == (byte)0x90)
				&&(fileHeaderFrame.sw[1] == 0x00)){
			ret = 0;
			
		}else{
			return -1;
		}

		// Data begins at offset 2: a 4-byte id, a 2-byte type, two skipped bytes, then a 4-byte
		// start and a 4-byte end, 16 bytes in all. The results stay only in fileHeaderFrame for
		// the caller to read.
		for(i = 0;i < 4;i ++){
			fileHeaderFrame.headerId[i]=frameConfig.content[offset++];
		}
		for(i = 0;i < 2;i ++){
			fileHeaderFrame.headerType[i]=frameConfig.content[offset++];
		}
		//跳过两个字节
		offset += 2;
		for(i = 0;i < 4;i ++){
			fileHeaderFrame.headerStart[i]=frameConfig.content[offset++];
		}
		for(i = 0;i < 4;i ++){
			fileHeaderFrame.headerEnd[i]=frameConfig.content[offset++];
		}
		
		
		return ret;
	}
	
	/**
	 * 解析卡面信息
	 * @param gCardInformation
	 * @return
	 */
	public static int parseCardInformation(CardInformation gCardInformation){
		// Return codes: -5 when the frame is shorter than two bytes; -2 or -4 when the first or
		// second record length is below 2; -1 or -3 when the first or second status words are not
		// 9000; 0 when both records pass.
		int ret = -5;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 2){
			return -5;
		}
		cardInfoFrame.cmdNum = frameConfig.content[offset++];
		cardInfoFrame.cmdLength = frameConfig.content[offset++];
		
		if(cardInfoFrame.cmdLength >= 2){
			cardInfoFrame.sw[0] = frameConfig.content[(cardInfoFrame.cmdLength + offset) - 2];
			cardInfoFrame.sw[1] = frameConfig.content[(cardInfoFrame.cmdLength + offset) - 1];
		 }else{
			 return -2;
		 }
		 

		 if((cardInfoFrame.sw[0] == (byte)0x90)
				&&(cardInfoFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		 // The first record holds 43 data bytes: provider 8, type 1, version 1, card number 10,
		 // signed date 4, expiry date 4, plate 12, then user type, plate colour and vehicle mode
		 // at 1 byte each. The offset ends at 45.
		 for(i = 0;i < 8;i ++){
			 cardInfoFrame.provider[i] = frameConfig.content[offset++];
		 }
		 cardInfoFrame.cardType = frameConfig.content[offset++];
		 cardInfoFrame.cardVersion = frameConfig.content[offset++];

		 for(i = 0;i < 10;i ++){//卡号
			 cardInfoFrame.cardId[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){//签发日期
			 cardInfoFrame.signedDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){//到期日期
			 cardInfoFrame.expiredDate[i] = frameConfig.content[offset++];
		 }
		 
		 for(i = 0;i < 12;i ++){//(用户)车牌号码
			 cardInfoFrame.vehicleNumber[i] = frameConfig.content[offset++];
		 }
		 cardInfoFrame.userType = frameConfig.content[offset++];
		 cardInfoFrame.plateColor = frameConfig.content[offset++];
		 cardInfoFrame.vehicleMode = frameConfig.content[offset++];
		 
		 // Steps over the first record's status words. The second record header is found at 47
		 // only when the first record is exactly 43 data bytes plus status, that is, a cmdLength
		 // of 45.
		 offset += 2;
		 LogUtil.debug("oppt:"+offset);
		 cardInfoFrame.cmdNum2 = frameConfig.content[offset++];
		 cardInfoFrame.cmdLength2 = frameConfig.content[offset++];
		 LogUtil.debug("BuleDoDataConstants.gCardInformation.cmdLength2:"+cardInfoFrame.cmdLength2+" BuleDoDataConstants.gCardInformation.cmdNum2:"+
				 cardInfoFrame.cmdNum2);
		 if(cardInfoFrame.cmdLength2 >= 2){
			 cardInfoFrame.sw2[0] = frameConfig.content[(cardInfoFrame.cmdLength2 + offset) - 2];
			 cardInfoFrame.sw2[1] = frameConfig.content[(cardInfoFrame.cmdLength2 + offset) - 1];
		 }else{
			 return -4;
		 }
		 

		 //返回状态码，检验
		 if((cardInfoFrame.sw2[0] == (byte)0x90)
				&&(cardInfoFrame.sw2[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -3;
		 }
		 
			// The second record carries the 4-byte balance, which ByteUtil.bytesToLong turns into
			// a decimal string below.
			for(i = 0;i < 4;i ++){
				cardInfoFrame.balance[i]=frameConfig.content[offset++];
			}
				

		//生成卡面信息
		String tempVehicleNumber;
		String tempCardID;
		String tempSignedDate;
		String tempExpiredDate;
		String tempCardProvider;
			 
		tempCardID = ByteUtil.bytesToHex(cardInfoFrame.cardId, 10);
		gCardInformation.setCardId(tempCardID);
			 
		gCardInformation.setCardType(ByteUtil.byteToHex(cardInfoFrame.cardType));
		gCardInformation.setCardVersion(ByteUtil.byteToHex(cardInfoFrame.cardVersion));

		// Provider bytes go through the GB2312 helper, while card id, type and version become hex
		// strings.
		tempCardProvider = ByteUtil.decodeGB2312(cardInfoFrame.provider, 8, 0, 8);
		gCardInformation.setProvider(tempCardProvider);

		// Both 4-byte dates are formatted by HexUtil.toDate rather than kept as hex, unlike the
		// ESAM dates further down.
		tempSignedDate = HexUtil.toDate(cardInfoFrame.signedDate);
		gCardInformation.setSignedDate(tempSignedDate);
			
		tempExpiredDate = HexUtil.toDate(cardInfoFrame.expiredDate);
		gCardInformation.setExpiredDate(tempExpiredDate);
			 
		try {
			// All 12 plate bytes are decoded as GBK with no trimming, unlike the owner and consume
			// strings, so any trailing filler bytes stay in the string. If the runtime lacks GBK,
			// the GB2312 helper is used instead.
			tempVehicleNumber = new String(cardInfoFrame.vehicleNumber, "GBK");
		} catch (UnsupportedEncodingException e) {
			tempVehicleNumber = ByteUtil.decodeGB2312(cardInfoFrame.vehicleNumber, 12, 0, 12);
			e.printStackTrace();
		}
		gCardInformation.setVehicleNumber(tempVehicleNumber);
		LogUtil.debug("tempVehicleNumber:"+tempVehicleNumber);
			 
		gCardInformation.setUserType(ByteUtil.byteToHex(cardInfoFrame.userType));
		gCardInformation.setPlateColor(ByteUtil.byteToHex(cardInfoFrame.plateColor));
		gCardInformation.setVehicleMode(ByteUtil.byteToHex(cardInfoFrame.vehicleMode));
	
		gCardInformation.setBalance(""+ByteUtil.bytesToLong(cardInfoFrame.balance));

		return ret;
		
	}
	
	/**
	 * 解析车主信息
	 */
   public static int parseCardOwner(CardOwner gCardOwner){
	   // Return codes: -3 for a frame under two bytes, -2 for a record length below 2, -1 for a
	   // status other than 9000, and 0 on success.
	   int ret = -3;
	   int offset = 0;
	   int i;
	   
		if(frameConfig.dataLen < 2){
			return -3;
		}
		ownerFrame.cmdNum = frameConfig.content[offset++];
		ownerFrame.cmdLength = frameConfig.content[offset++];

		
		if(ownerFrame.cmdLength >= 2){
			ownerFrame.sw[0] = frameConfig.content[(offset + ownerFrame.cmdLength) - 2];
			ownerFrame.sw[1] = frameConfig.content[(offset + ownerFrame.cmdLength) - 1];
		}else{
			return -2;
		}
		
		
		if((ownerFrame.sw[0] == (byte)0x90)
				&&(ownerFrame.sw[1] == 0x00)){
			ret = 0;
			
		}else{
			return -1;
		}
		
		 // After the header come owner id 1, staff id 1, name 20, licence number 32 and licence
		 // type 1, for 55 bytes. The last read does not advance the offset because nothing follows
		 // it.
		 ownerFrame.ownerId = frameConfig.content[offset++];
		 ownerFrame.staffId = frameConfig.content[offset++];

		 for(i = 0;i < 20;i ++){
			 ownerFrame.ownerName[i] = frameConfig.content[offset++];
		 }
		 
		 for(i = 0;i < 32;i ++){
			 ownerFrame.ownerLicenseNumber[i] = frameConfig.content[offset++];
		 }
		 
		 ownerFrame.ownerLicenseType = frameConfig.content[offset];
		 
		//生成车主信息
		 gCardOwner.setOwnerId(ByteUtil.byteToHex(ownerFrame.ownerId));
		 gCardOwner.setStaffId(ByteUtil.byteToHex(ownerFrame.staffId));
		 try {
			 // A null from trimBytes becomes an empty string. If GBK is missing, the exception
			 // skips any text field not yet set, but the licence type below is still written.
			 byte[]ownerNameBtyArr = ByteUtil.trimBytes(ownerFrame.ownerName);
			 if(ownerNameBtyArr != null){
				 gCardOwner.setOwnerName(new String(ownerNameBtyArr,"GBK"));
			 }else{
				 gCardOwner.setOwnerName("");
			 }
			 byte[]ownerLicNumBtyArr = ByteUtil.trimBytes(ownerFrame.ownerLicenseNumber);
			 if(ownerLicNumBtyArr != null){
				 gCardOwner.setOwnerLicenseNumber(new String(ownerLicNumBtyArr,"GBK"));
			 }else{
				 gCardOwner.setOwnerLicenseNumber("");
			 }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 gCardOwner.setOwnerLicenseType(ByteUtil.byteToHex(ownerFrame.ownerLicenseType));
		 
		return ret;
   }
   
	/**
	 * 解析ESAM 的系统信息
	 * 返回状态码：
	 * 0:成功
	 * -1: 返回值不是0x9000
	 * @return
	 */
	public static int parseEsamSysInfo(ESAMSysInfo gESAMSysInfo){
		int offset = 0;
		int i;
		int ret = -3;
		
		if(frameConfig.dataLen < 2){
			return -3;
		}
		 esamInfoFrame.cmdNum = frameConfig.content[offset++];
		 esamInfoFrame.cmdLength = frameConfig.content[offset++];

		 if(esamInfoFrame.cmdLength >= 2){
			 esamInfoFrame.sw[0] = frameConfig.content[(esamInfoFrame.cmdLength + offset) - 2];
			 esamInfoFrame.sw[1] = frameConfig.content[(esamInfoFrame.cmdLength + offset) - 1];
		 }else{
			 return -2;
		 }
		 
		 //返回状态码，检验
		 if((esamInfoFrame.sw[0] == (byte)0x90)
				&&(esamInfoFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 // 27 data bytes follow: provider 8, version 1, type 1, serial 8, signed date 4, expiry
		 // date 4 and tamper flag 1. All of them are exported as raw hex strings, the dates
		 // included.
		 for(i = 0;i < 8;i ++){
			 esamInfoFrame.contractProvider[i] = frameConfig.content[offset++];
		 }
		 esamInfoFrame.contractVersion = frameConfig.content[offset++];
		 esamInfoFrame.contractType = frameConfig.content[offset++];
		 for(i = 0;i < 8;i ++){
			 esamInfoFrame.contractSerialNumber[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 esamInfoFrame.contractSignedDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 esamInfoFrame.contractExpiredDate[i] = frameConfig.content[offset++];
		 }
		 esamInfoFrame.tamperFlag = frameConfig.content[offset];
		 
		//生成esam系统信息
		gESAMSysInfo.setContractProvider(ByteUtil.bytesToHex(esamInfoFrame.contractProvider,8));
		gESAMSysInfo.setContractVersion(ByteUtil.byteToHex(esamInfoFrame.contractVersion));
		gESAMSysInfo.setContractType(ByteUtil.byteToHex(esamInfoFrame.contractType));
		gESAMSysInfo.setContractSerialNumber(ByteUtil.bytesToHex(esamInfoFrame.contractSerialNumber,8));
		gESAMSysInfo.setContractSignedDate(ByteUtil.bytesToHex(esamInfoFrame.contractSignedDate,4));
		gESAMSysInfo.setContractExpiredDate(ByteUtil.bytesToHex(esamInfoFrame.contractExpiredDate,4));
		gESAMSysInfo.setTamperFlag(ByteUtil.byteToHex(esamInfoFrame.tamperFlag));
		return ret;
	}
   
	/** 
	 * 解析APDU指令 返回的 设备信息
	 * 返回状态码：
	 * 0:成功
	 * -1: 数据长度错误
	 * -2: 未知指令
	 * @return
	 */
	public static int parseApduResponse(DeviceInformation devInfo){

		// There is no header or status check here. The first byte selects the layout and is
		// compared as a signed Java byte, so -52 corresponds to 0xCC unsigned and -64 to 0xC0.
		// Unknown tags return -2.
		int offset = 0;
		int i;
		// 根据指令分类解析
		if(frameConfig.content[offset] == -52){
			// A dataLen of 18 is tag 1 + version 2 + battery 1 + serial 8 + address 6. A dataLen
			// of 22 adds a 4-byte OBU MAC at indexes 18 to 21. Any other length returns -1 and
			// leaves devInfo as it was.
			if(frameConfig.dataLen == 18){
				for (i = 0; i < 2; i++) {
					responseFrame.version[i] = frameConfig.content[offset+1+i];
				}
				 
				responseFrame.battery = frameConfig.content[offset+3];//电池电量
	
				for(i = 0;i < 8;i ++){//sn
					responseFrame.sn[i] = frameConfig.content[offset+4+i];
				}
				 
				for (i = 0; i < 6; i++) {//设备物理地址
					responseFrame.devAddress[i] = frameConfig.content[offset+12+i];
				}
				//生成设备信息
				devInfo.devName = BuleCommonConstants.deviceName;
				devInfo.devAddress = ByteUtil.bytesToHex(responseFrame.devAddress,6);
				devInfo.version = ByteUtil.bytesToHex(responseFrame.version,2);
				devInfo.battery = ByteUtil.byteToHex(responseFrame.battery);
				devInfo.sn = ByteUtil.bytesToHex(responseFrame.sn,8);
				return 0;
			 }else if(frameConfig.dataLen == 22){
					for (i = 0; i < 2; i++) {
						responseFrame.version[i] = frameConfig.content[offset+1+i];
					}
					 
					responseFrame.battery = frameConfig.content[offset+3];//电池电量
		
					for(i = 0;i < 8;i ++){//sn
						responseFrame.sn[i] = frameConfig.content[offset+4+i];
					}
					 
					for (i = 0; i < 6; i++) {//设备物理地址
						responseFrame.devAddress[i] = frameConfig.content[offset+12+i];
					}
					
					for (i = 0; i < 4; i++) {//OBU Mac
						responseFrame.obuMac[i] = frameConfig.content[offset+18+i];
					}
					// Only the 22-byte layout sets obuMac; the 18-byte branch leaves
					// devInfo.obuMac holding whatever it had before.
					devInfo.obuMac = ByteUtil.bytesToHex(responseFrame.obuMac,4);
					devInfo.devName = BuleCommonConstants.deviceName;
					devInfo.devAddress = ByteUtil.bytesToHex(responseFrame.devAddress,6);
					devInfo.version = ByteUtil.bytesToHex(responseFrame.version,2);
					devInfo.battery = ByteUtil.byteToHex(responseFrame.battery);
					devInfo.sn = ByteUtil.bytesToHex(responseFrame.sn,8);
					return 0;
			 }else{
				 return -1;
			 }
		}
		else if(frameConfig.content[offset] == -64){
		 
		
			// Copies 16 serial bytes, so responseFrame.sn must hold at least 16. The array is
			// decoded as GBK, with its hex form as the fallback when GBK is unavailable.
			for(i = 0;i < 16;i ++){//sn
				responseFrame.sn[i] = frameConfig.content[offset+1+i];
			}
				
			try {
				devInfo.sn = new String(responseFrame.sn,"GBK");
			} catch (UnsupportedEncodingException e) {
				devInfo.sn = ByteUtil.bytesToHex(responseFrame.sn,16);
				e.printStackTrace();
			}
			return 0;
		}else if(frameConfig.content[offset] == -63){
			for(i = 0;i < 2;i ++){
				responseFrame.version[i] = frameConfig.content[offset+1+i];
			}
					
			devInfo.version = ByteUtil.bytesToHex(responseFrame.version,2);
			return 0;
		}else if(frameConfig.content[offset] == -62){//电池电量
			 responseFrame.battery = frameConfig.content[offset+1];

			 devInfo.battery = ByteUtil.byteToHex(responseFrame.battery);
			 return 0;
		}else if(frameConfig.content[offset] == -61){

			 // Tags -61 and -60 report success without reading any payload or touching devInfo.
			 return 0;
		}else if(frameConfig.content[offset] == -60){
		
			 return 0;
		}else if(frameConfig.content[offset] == -59){
			 for(i = 0;i < 6;i ++){
				 responseFrame.devAddress[i] = frameConfig.content[offset+1+i];
			 }
				
			 devInfo.devAddress = ByteUtil.bytesToHex(responseFrame.devAddress,6);
			 return 0;
		}else if(frameConfig.content[offset] == 2){
		 
			 // The serial is length-prefixed. The length byte is read unsigned and clamped to both
			 // the sn array size and the bytes left in content; for example, a declared 40 with a
			 // 16-byte array copies 16. The string uses the platform default charset.
			 int len = frameConfig.content[offset+1] & 0xff;
			 len = Math.min(len, Math.min(responseFrame.sn.length, frameConfig.content.length - (offset + 2)));
			 for(i = 0;i < len;i ++){//sn
				 responseFrame.sn[i] = frameConfig.content[offset+2+i];
			 }
			 devInfo.sn = new String(responseFrame.sn, 0, len);
			 return 0;
		}else if(frameConfig.content[offset] == 3){//电池电量
			 // The byte after the tag is read into batType, and the level itself is taken from
			 // offset 2.
			 byte batType = frameConfig.content[offset+1];
			 responseFrame.battery = frameConfig.content[offset+2];

			 devInfo.battery = ByteUtil.byteToHex(responseFrame.battery);
			 return 0;
		}else if(frameConfig.content[offset] == 4){//OBU SE
			 // Uses the same clamped length-prefixed copy as the serial tag, but into
			 // responseFrame.se.
			 int len = frameConfig.content[offset+1] & 0xff;
			 len = Math.min(len, Math.min(responseFrame.se.length, frameConfig.content.length - (offset + 2)));
			 for(i = 0;i < len;i ++){
				 responseFrame.se[i] = frameConfig.content[offset+2+i];
				
			 }
			 devInfo.se = new String(responseFrame.se, 0, len);
			 return 0;
		}else
			return -2;
	}

	/**
	 * 解析 处理记录信息
	 */
	public static int parseTransactionRecord(List l_RecordList){
		// Returns -3 when dataLen is below 4, -1 at the first record whose status is not 9000, -2
		// when a record number is ffff or 0000, and 0 once every record is read. Records added
		// before an early return stay in the list.
		int ret = -3;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen >= 4){
		 int dataLen = frameConfig.dataLen;
		 // Walks back-to-back records until the offset reaches dataLen. Each pass reads 23 data
		 // bytes and then skips 2 status bytes, so the walk stays aligned only when every
		 // cmdLength is 25, giving 27 bytes per record; for example, a dataLen of 54 yields two
		 // records.
		 while( dataLen > offset){
		 transactionFrame.cmdNum = frameConfig.content[offset++];
		 transactionFrame.cmdLength = frameConfig.content[offset++];
		 transactionFrame.sw[0] = frameConfig.content[(transactionFrame.cmdLength + offset) - 2];
		 transactionFrame.sw[1] = frameConfig.content[(transactionFrame.cmdLength + offset) - 1];
		 

		 if((transactionFrame.sw[0] == (byte)0x90)
				&&(transactionFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 transactionFrame.onlineSn[0] = frameConfig.content[offset++];//记录序号2字节
		 transactionFrame.onlineSn[1] = frameConfig.content[offset++];

		 for(i = 0;i < 3;i ++){//透支限额 3字节
			 transactionFrame.overdrawLimit[i] = frameConfig.content[offset++];
		 }

		 for(i = 0;i < 4;i ++){//交易金额 4字节
			 transactionFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 transactionFrame.transType = frameConfig.content[offset++];//交易类型 1字节
		 for(i = 0;i < 6;i ++){//终端编号 6字节
			 transactionFrame.terminalNo[i] = frameConfig.content[offset++];

		 }
		 for(i = 0;i < 4;i ++){//交易日期 4字节
			 transactionFrame.transDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){//交易时间 3字节
			 transactionFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 
		 //跳过两个字节
		 offset++;
		 offset++;
		 
		//生成记录，放入结果集合
			CardTransactionRecord2 l_record = new CardTransactionRecord2();
			l_record.onlineSn = ByteUtil.bytesToHex(transactionFrame.onlineSn, 2);
			LogUtil.debug("l_record.onlineSn:"+l_record.onlineSn);
			
			l_record.setOverdrawLimit(ByteUtil.bytesToInt(transactionFrame.overdrawLimit, 3)+"");
			// The amount is converted with bytesToLong here, whereas parseLogRecordsLimited uses
			// bytesToInt over the same 4 bytes.
			l_record.setTransAmount(ByteUtil.bytesToLong(transactionFrame.transAmount)+"");
			l_record.setTransType(ByteUtil.byteToHex(transactionFrame.transType));
			l_record.setTerminalNo(ByteUtil.bytesToHex(transactionFrame.terminalNo, 6));
			l_record.setTransDate(ByteUtil.bytesToHex(transactionFrame.transDate, 4));
			l_record.setTransTime(ByteUtil.bytesToHex(transactionFrame.transTime, 3));
			
			LogUtil.debug(l_record.toString());
			// A record number of ffff or 0000 ends the walk with -2, and that record is not added.
			if(l_record.onlineSn.equals("ffff")||l_record.onlineSn.equals("0000")){
				return -2;
			}else{
				l_RecordList.add(l_record);	
			}
			
		}
		 return ret;
		}

		return -3;
	}

	/**
	 * Uses the same 27-byte record layout as parseTransactionRecord, but reads exactly recordNum
	 * records whatever dataLen is, so recordNum must not exceed the records present. It returns -1
	 * only when dataLen is below 4. A bad status or an ffff/0000 record number stops the loop
	 * early yet still returns 0, so only the list size shows how many were read.
	 */
	public static int parseLogRecordsLimited(List l_RecordList, int recordNum){
		int ret = 0;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 4){//长度错误
			return -1;
		}
		
		for (int j = 0; j < recordNum; j++) {
		 transactionFrame.cmdNum = frameConfig.content[offset++];
		 transactionFrame.cmdLength = frameConfig.content[offset++];
		 transactionFrame.sw[0] = frameConfig.content[(transactionFrame.cmdLength + offset) - 2];
		 transactionFrame.sw[1] = frameConfig.content[(transactionFrame.cmdLength + offset) - 1];
		 

		 if((transactionFrame.sw[0] == (byte)0x90)
				&&(transactionFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return ret;
		 }
		 transactionFrame.onlineSn[0] = frameConfig.content[offset++];//记录序号2字节
		 transactionFrame.onlineSn[1] = frameConfig.content[offset++];

		 for(i = 0;i < 3;i ++){//透支限额 3字节
			 transactionFrame.overdrawLimit[i] = frameConfig.content[offset++];
		 }

		 for(i = 0;i < 4;i ++){//交易金额 4字节
			 transactionFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 transactionFrame.transType = frameConfig.content[offset++];//交易类型 1字节
		 for(i = 0;i < 6;i ++){//终端编号 6字节
			 transactionFrame.terminalNo[i] = frameConfig.content[offset++];

		 }
		 for(i = 0;i < 4;i ++){//交易日期 4字节
			 transactionFrame.transDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){//交易时间 3字节
			 transactionFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 
		 //跳过两个字节
		 offset++;
		 offset++;
		 
		//生成记录，放入结果集合
			CardTransactionRecord2 l_record = new CardTransactionRecord2();
			l_record.onlineSn = ByteUtil.bytesToHex(transactionFrame.onlineSn, 2);
			LogUtil.debug("l_record.onlineSn:"+l_record.onlineSn);
			
			l_record.overdrawLimit = ByteUtil.bytesToInt(transactionFrame.overdrawLimit, 3)+"";
			l_record.transAmount = ByteUtil.bytesToInt(transactionFrame.transAmount, 4)+"";
			l_record.transType = ByteUtil.byteToHex(transactionFrame.transType);
			l_record.terminalNo = ByteUtil.bytesToHex(transactionFrame.terminalNo, 6);
			l_record.transDate = ByteUtil.bytesToHex(transactionFrame.transDate, 4);
			l_record.transTime = ByteUtil.bytesToHex(transactionFrame.transTime, 3);
			
			if(l_record.onlineSn.equals("ffff")||l_record.onlineSn.equals("0000")){
				return ret;
			}else{
				l_RecordList.add(l_record);	
			}
			LogUtil.debug(l_record.toString());			
		}
		return ret;	
	}

	/**
	 * 解析返回是否是0x9000
	 * @param data
	 * @param datalen
	 * @return
	 */
	public static int checkStatusWords(byte[] data,int datalen){

		int offset = 0;
		// i and len are bytes, so a length byte of 0x80 or above reads as negative, fails the len
		// >= 2 test and returns -2.
		byte i = 0;
		byte len = 0;
		String cmdSW;
		
		if(datalen < 4){//长度错误
			LogUtil.error("9000校验长度 "+datalen);
			return -3;
		}
		
		while( offset < datalen){//不停的读取返回状态码 。9000  
			i = data[offset++];
			len = data[offset++];
			// Jumps straight to the record's status words. After both are read, the offset sits at
			// the next record's header. Trace: data 01 04 aa bb 90 00 with datalen 6 gives len 4
			// and offset 4, reads 90 00, ends at offset 6 and returns 0.
			offset = (offset + len) - 2;
			if(len >= 2){
				cmdSW = ByteUtil.byteToHex(data[offset++]);
				LogUtil.debug("9000校验第"+i+" 条 "+cmdSW+"  "+ByteUtil.byteToHex(data[offset++]));
				if((data[offset-2] == (byte)0x90)
						&&(data[offset-1] == 0x00)){
					continue;
				}else{
					return -1;
				}
				
			}else{
				LogUtil.error("9000校验第"+i+" 条长度 "+len);
				return -2;
			}
		}
		
		return 0;
	}
	
	/**
	 * 解析余额信息
	 * @return
	 */
	public static int parseBalanceInfo(){
		int ret = -3;
		int offset = 0;
		int i;

		if(frameConfig.dataLen < 2){
			return -3;
		}
		balanceFrame.cmdNum = frameConfig.content[offset++];
		balanceFrame.cmdLength = frameConfig.content[offset++];

		if(balanceFrame.cmdLength >= 2){
			balanceFrame.sw[0] = frameConfig.content[(balanceFrame.cmdLength + offset) - 2];
			balanceFrame.sw[1] = frameConfig.content[(balanceFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((balanceFrame.sw[0] == (byte)0x90)
				&&(balanceFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }

		 // The 4 balance bytes stay in balanceFrame.balance; no bean is filled and nothing is
		 // converted.
		 for(i = 0;i < 4;i ++){
			 balanceFrame.balance[i] = frameConfig.content[offset++];
		 }
		 
		return ret;
	
	}
	
	/**
	 * 解析交易记录
	 * @param l_RecordList
	 * @return
	 */
	public static int parseConsumeRecord(List l_RecordList){
		// Return codes: -3 when dataLen is below 4, -2 for a record length below 2, -1 for a
		// status other than 9000, and 0 after one record is added.
		int ret = -3;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 4){
			return -3;
		}
		consumeFrame.cmdNum = frameConfig.content[offset++];
		consumeFrame.cmdLength = frameConfig.content[offset++];

		if(consumeFrame.cmdLength >= 2){
			if(frameConfig.dataLen <= 2){
				return 0;
			}
			consumeFrame.sw[0] = frameConfig.content[(consumeFrame.cmdLength + offset) - 2];
			consumeFrame.sw[1] = frameConfig.content[(consumeFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((consumeFrame.sw[0] == (byte)0x90)
				&&(consumeFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		 // 43 data bytes follow the header: three single bytes, amount 2, balance 2, one byte,
		 // time 4, two single bytes, terminal 9, area 3, colour 1, plate 12 and flag 4. Only the
		 // first record in the frame is read.
		 consumeFrame.transSeq = frameConfig.content[offset++];
		 consumeFrame.transType = frameConfig.content[offset++];
		 consumeFrame.onlineSeq = frameConfig.content[offset++];
		 for(i = 0;i < 2;i ++){
			 consumeFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 2;i ++){
			 consumeFrame.balance[i] = frameConfig.content[offset++];
		 }
		 consumeFrame.rechargeCount = frameConfig.content[offset++];
		 for(i = 0;i < 4;i ++){
			 consumeFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 consumeFrame.terminalSeq = frameConfig.content[offset++];
		 consumeFrame.macResult = frameConfig.content[offset++];

		 for(i = 0;i < 9;i ++){
			 consumeFrame.terminalNo[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){
			 consumeFrame.areaCode[i] = frameConfig.content[offset++];
		 }
		 consumeFrame.plateColor = frameConfig.content[offset++];
		 for(i = 0;i < 12;i ++){
			 consumeFrame.plateNumber[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 consumeFrame.dataFlag[i] = frameConfig.content[offset++];
		 }
		//生成记录，放入结果集合
		CardConsumeRecord2 user = new CardConsumeRecord2();
		// Each frame field is copied as hex into the setter beside it by position, so a change to
		// either layout means updating both sides together.
		user.setApplicationId(ByteUtil.byteToHex(consumeFrame.transSeq));
		user.setRecordLength(ByteUtil.byteToHex(consumeFrame.transType));
		user.setApplicationLockFlag(ByteUtil.byteToHex(consumeFrame.onlineSeq));
		user.setTollRoadNetworkId(ByteUtil.bytesToHex(consumeFrame.transAmount, 2));
		user.setTollStationId(ByteUtil.bytesToHex(consumeFrame.balance, 2));
		user.setTollLaneId(ByteUtil.byteToHex(consumeFrame.rechargeCount));
		// transTime is read as a 4-byte integer, turned into its decimal string and passed to
		// ByteUtil.formatDate with the yyyyMMddHHmmss pattern.
		user.setTimeUnix(ByteUtil.formatDate(ByteUtil.bytesToInt(consumeFrame.transTime, 4)+"", "yyyyMMddHHmmss"));
		user.setVehicleModel(ByteUtil.byteToHex(consumeFrame.terminalSeq));
		user.setPassStatus(ByteUtil.byteToHex(consumeFrame.macResult));
		user.setReserve1(ByteUtil.bytesToHex(consumeFrame.terminalNo, 9));
		user.setStaffNo(ByteUtil.bytesToHex(consumeFrame.areaCode,3));
		user.setMtcSequenceNo(ByteUtil.byteToHex(consumeFrame.plateColor));
		try {
			// The plate bytes are trimmed and then decoded as GBK; a null from trimBytes gives an
			// empty vehicle number.
			byte[]ownerNameBtyArr = ByteUtil.trimBytes(consumeFrame.plateNumber);
			if(ownerNameBtyArr != null){
				user.setVehicleNumber(new String(ownerNameBtyArr,"GBK"));
			}else{
				user.setVehicleNumber("");	
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		user.setReserve2(ByteUtil.bytesToHex(consumeFrame.dataFlag,4));

		// The record is added even when GBK decoding fails, in which case its vehicle number stays
		// unset.
		l_RecordList.add(user);
		 return ret;
	
	}
	
	
	/**
	 * 解析获取KEY秘钥参数
	 * @return
	 */
	public static int parseKeyInfo(){
		int ret = -3;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 2){
			return -3;
		}
		keyFrame.cmdNum = frameConfig.content[offset++];
		keyFrame.cmdLength = frameConfig.content[offset++];

		// cmdLength must be exactly 6, meaning 4 key bytes plus the two status words at content[6]
		// and content[7]. Anything else returns -2.
		if(keyFrame.cmdLength == 6){
			keyFrame.sw[0] = frameConfig.content[(keyFrame.cmdLength + offset) - 2];
			keyFrame.sw[1] = frameConfig.content[(keyFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((keyFrame.sw[0] == (byte)0x90)
				&&(keyFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		// The 4 key bytes are kept only in keyFrame.keyData.
		for(i = 0;i < 4;i ++){
			keyFrame.keyData[i] = frameConfig.content[offset++];
		}
				
		return ret;
	
	}
	
	/**
	 * 解析圈存初始化返回：余额4、联机交易序号2、密钥版本1、算法标识1、伪随机数4、MAC1 4
	 * @return
	 */
	public static int parseLoadCreditGetMac1(){
		// Reading starts past the two-byte header, which is not copied into any frame.
		int offset = 2;
		int i;

		if(frameConfig.dataLen < 2){
			return -3;
		}
		int cmdLength = frameConfig.content[1];
		// 18 = balance 4 + online serial 2 + key version 1 + algorithm id 1 + random 4 + MAC1 4,
		// with the status words then at content[18] and content[19].
		if(cmdLength != 18){
			return -2;
		}
		if((frameConfig.content[(offset + cmdLength) - 2] != (byte)0x90)
				||(frameConfig.content[(offset + cmdLength) - 1] != 0x00)){
			return -1;
		}
		// The results go to loadCreditInitResult; the key version and algorithm id are read past
		// but not kept.
		for(i = 0;i < 4;i ++){
			loadCreditInitResult.balance[i] = frameConfig.content[offset++];
		}
		for(i = 0;i < 2;i ++){
			loadCreditInitResult.onlineSerial[i] = frameConfig.content[offset++];
		}
		//跳过密钥版本和算法标识
		offset += 2;
		for(i = 0;i < 4;i ++){
			loadCreditInitResult.random[i] = frameConfig.content[offset++];
		}
		for(i = 0;i < 4;i ++){
			loadCreditInitResult.mac1[i] = frameConfig.content[offset++];
		}
		return 0;
	}

	/**
	 * 解析圈存写卡返回的TAC
	 * @return
	 */
	public static int parseLoadCreditWriteCard(){
		int offset = 2;
		int i;

		if(frameConfig.dataLen < 2){
			return -3;
		}
		int cmdLength = frameConfig.content[1];
		// cmdLength must be 6, meaning 4 data bytes plus status at content[6] and content[7]. Any
		// other length returns -2.
		if(cmdLength != 6){
			return -2;
		}
		if((frameConfig.content[(offset + cmdLength) - 2] != (byte)0x90)
				||(frameConfig.content[(offset + cmdLength) - 1] != 0x00)){
			return -1;
		}
		// The 4 returned bytes are stored in loadCreditResult.data for the caller.
		for(i = 0;i < 4;i ++){
			loadCreditResult.data[i] = frameConfig.content[offset++];
		}
		return 0;
	}

	/**
	 * 检查卡片标记
	 * @return
	 * -2: 数据长度错误
	 * -1: 标记位无法识别
	 *  0: 标记位为0
	 *  1: 标记位为1
	 */
	public static int checkCardFlag() {
		// Accepts only a 73-byte frame and tests the top bit of content[1]: clear gives 0 and set
		// gives 1. For example, content[1] = 0x85 masks to 128 and returns 1. Any other length
		// returns -2.
		if (frameConfig.dataLen == 73) {
			LogUtil.error("(WJVariables.gble_rec_valid_data.Content[1])&0x80):"
					+ (frameConfig.content[1] & 0x80) + ": 128");
			if ((frameConfig.content[1] & 0x80) == 0) {
				return 0;
			} else if ((frameConfig.content[1] & 0x80) == 128) {
				return 1;
			} else {
				return -1;
			}
		} else {
			return -2;
		}
	}
}
