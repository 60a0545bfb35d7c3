package com.aldaria.etcble.ble;

import static com.aldaria.etcble.constants.BleProtocolBuffers.cardFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.ecFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.frameConfig;
import static com.aldaria.etcble.constants.BleProtocolBuffers.headerFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.keyFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.loadCreditInitResult;
import static com.aldaria.etcble.constants.BleProtocolBuffers.loadCreditResult;
import static com.aldaria.etcble.constants.BleProtocolBuffers.ownerFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.responseFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.stateFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.statusFrame;
import static com.aldaria.etcble.constants.BleProtocolBuffers.timeFrame;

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
		
		if(frameConfig.dataLen < 2){
			return -3;
		}
		keyFrame.cmdNum = frameConfig.content[offset++];
		keyFrame.cmdLength = frameConfig.content[offset++];

		if(keyFrame.cmdLength >= 2){
			keyFrame.sw[0] = frameConfig.content[(offset + keyFrame.cmdLength) - 2];
			keyFrame.sw[1] = frameConfig.content[(offset + keyFrame.cmdLength) - 1];
		}else{
			return -2;
		}
		
		
		//返回状态码，检验
		if((keyFrame.sw[0] == (byte)0x90)
				&&(keyFrame.sw[1] == 0x00)){
			ret = 0;
			
		}else{
			return -1;
		}

		for(i = 0;i < 4;i ++){
			keyFrame.headerId[i]=frameConfig.content[offset++];
		}
		for(i = 0;i < 2;i ++){
			keyFrame.headerType[i]=frameConfig.content[offset++];
		}
		//跳过两个字节
		offset += 2;
		for(i = 0;i < 4;i ++){
			keyFrame.headerStart[i]=frameConfig.content[offset++];
		}
		for(i = 0;i < 4;i ++){
			keyFrame.headerEnd[i]=frameConfig.content[offset++];
		}
		
		
		return ret;
	}
	
	/**
	 * 解析卡面信息
	 * @param gCardInformation
	 * @return
	 */
	public static int parseCardInformation(CardInformation gCardInformation){
		int ret = -5;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 2){
			return -5;
		}
		statusFrame.cmdNum = frameConfig.content[offset++];
		statusFrame.cmdLength = frameConfig.content[offset++];
		
		if(statusFrame.cmdLength >= 2){
			statusFrame.sw[0] = frameConfig.content[(statusFrame.cmdLength + offset) - 2];
			statusFrame.sw[1] = frameConfig.content[(statusFrame.cmdLength + offset) - 1];
		 }else{
			 return -2;
		 }
		 

		 if((statusFrame.sw[0] == (byte)0x90)
				&&(statusFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		 for(i = 0;i < 8;i ++){
			 statusFrame.provider[i] = frameConfig.content[offset++];
		 }
		 statusFrame.cardType = frameConfig.content[offset++];
		 statusFrame.cardVersion = frameConfig.content[offset++];

		 for(i = 0;i < 10;i ++){//卡号
			 statusFrame.cardId[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){//签发日期
			 statusFrame.signedDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){//到期日期
			 statusFrame.expiredDate[i] = frameConfig.content[offset++];
		 }
		 
		 for(i = 0;i < 12;i ++){//(用户)车牌号码
			 statusFrame.vehicleNumber[i] = frameConfig.content[offset++];
		 }
		 statusFrame.userType = frameConfig.content[offset++];
		 statusFrame.plateColor = frameConfig.content[offset++];
		 statusFrame.vehicleMode = frameConfig.content[offset++];
		 
		 offset += 2;
		 LogUtil.debug("oppt:"+offset);
		 statusFrame.cmdNum2 = frameConfig.content[offset++];
		 statusFrame.cmdLength2 = frameConfig.content[offset++];
		 LogUtil.debug("BuleDoDataConstants.gCardInformation.cmdLength2:"+statusFrame.cmdLength2+" BuleDoDataConstants.gCardInformation.cmdNum2:"+
				 statusFrame.cmdNum2);
		 if(statusFrame.cmdLength2 >= 2){
			 statusFrame.sw2[0] = frameConfig.content[(statusFrame.cmdLength2 + offset) - 2];
			 statusFrame.sw2[1] = frameConfig.content[(statusFrame.cmdLength2 + offset) - 1];
		 }else{
			 return -4;
		 }
		 

		 //返回状态码，检验
		 if((statusFrame.sw2[0] == (byte)0x90)
				&&(statusFrame.sw2[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -3;
		 }
		 
			for(i = 0;i < 4;i ++){
				statusFrame.balance[i]=frameConfig.content[offset++];
			}
				

		//生成卡面信息
		String tempVehicleNumber;
		String tempCardID;
		String tempSignedDate;
		String tempExpiredDate;
		String tempCardProvider;
			 
		tempCardID = ByteUtil.bytesToHex(statusFrame.cardId, 10);
		gCardInformation.setCardId(tempCardID);
			 
		gCardInformation.setCardType(ByteUtil.byteToHex(statusFrame.cardType));
		gCardInformation.setCardVersion(ByteUtil.byteToHex(statusFrame.cardVersion));

		tempCardProvider = ByteUtil.bytesToAscii(statusFrame.provider, 8, 0, 8);
		gCardInformation.setProvider(tempCardProvider);

		tempSignedDate = HexUtil.toDate(statusFrame.signedDate);
		gCardInformation.setSignedDate(tempSignedDate);
			
		tempExpiredDate = HexUtil.toDate(statusFrame.expiredDate);
		gCardInformation.setExpiredDate(tempExpiredDate);
			 
		try {
			tempVehicleNumber = new String(statusFrame.vehicleNumber, "GBK");
		} catch (UnsupportedEncodingException e) {
			tempVehicleNumber = ByteUtil.bytesToAscii(statusFrame.vehicleNumber, 12, 0, 12);
			e.printStackTrace();
		}
		gCardInformation.setVehicleNumber(tempVehicleNumber);
		LogUtil.debug("tempVehicleNumber:"+tempVehicleNumber);
			 
		gCardInformation.setUserType(ByteUtil.byteToHex(statusFrame.userType));
		gCardInformation.setPlateColor(ByteUtil.byteToHex(statusFrame.plateColor));
		gCardInformation.setVehicleMode(ByteUtil.byteToHex(statusFrame.vehicleMode));
	
		gCardInformation.setBalance(""+ByteUtil.bytesToLong(statusFrame.balance));

		return ret;
		
	}
	
	/**
	 * 解析车主信息
	 */
   public static int parseCardOwner(CardOwner gCardOwner){
	   int ret = -3;
	   int offset = 0;
	   int i;
	   
		if(frameConfig.dataLen < 2){
			return -3;
		}
		ecFrame.cmdNum = frameConfig.content[offset++];
		ecFrame.cmdLength = frameConfig.content[offset++];

		
		if(ecFrame.cmdLength >= 2){
			ecFrame.sw[0] = frameConfig.content[(offset + ecFrame.cmdLength) - 2];
			ecFrame.sw[1] = frameConfig.content[(offset + ecFrame.cmdLength) - 1];
		}else{
			return -2;
		}
		
		
		if((ecFrame.sw[0] == (byte)0x90)
				&&(ecFrame.sw[1] == 0x00)){
			ret = 0;
			
		}else{
			return -1;
		}
		
		 ecFrame.ownerId = frameConfig.content[offset++];
		 ecFrame.staffId = frameConfig.content[offset++];

		 for(i = 0;i < 20;i ++){
			 ecFrame.ownerName[i] = frameConfig.content[offset++];
		 }
		 
		 for(i = 0;i < 32;i ++){
			 ecFrame.ownerLicenseNumber[i] = frameConfig.content[offset++];
		 }
		 
		 ecFrame.ownerLicenseType = frameConfig.content[offset];
		 
		//生成车主信息
		 gCardOwner.setOwnerId(ByteUtil.byteToHex(ecFrame.ownerId));
		 gCardOwner.setStaffId(ByteUtil.byteToHex(ecFrame.staffId));
		 try {
			 byte[]ownerNameBtyArr = ByteUtil.trimBytes(ecFrame.ownerName);
			 if(ownerNameBtyArr != null){
				 gCardOwner.setOwnerName(new String(ownerNameBtyArr,"GBK"));
			 }else{
				 gCardOwner.setOwnerName("");
			 }
			 byte[]ownerLicNumBtyArr = ByteUtil.trimBytes(ecFrame.ownerLicenseNumber);
			 if(ownerLicNumBtyArr != null){
				 gCardOwner.setOwnerLicenseNumber(new String(ownerLicNumBtyArr,"GBK"));
			 }else{
				 gCardOwner.setOwnerLicenseNumber("");
			 }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 gCardOwner.setOwnerLicenseType(ByteUtil.byteToHex(ecFrame.ownerLicenseType));
		 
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
		 stateFrame.cmdNum = frameConfig.content[offset++];
		 stateFrame.cmdLength = frameConfig.content[offset++];

		 if(stateFrame.cmdLength >= 2){
			 stateFrame.sw[0] = frameConfig.content[(stateFrame.cmdLength + offset) - 2];
			 stateFrame.sw[1] = frameConfig.content[(stateFrame.cmdLength + offset) - 1];
		 }else{
			 return -2;
		 }
		 
		 //返回状态码，检验
		 if((stateFrame.sw[0] == (byte)0x90)
				&&(stateFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 for(i = 0;i < 8;i ++){
			 stateFrame.contractProvider[i] = frameConfig.content[offset++];
		 }
		 stateFrame.contractVersion = frameConfig.content[offset++];
		 stateFrame.contractType = frameConfig.content[offset++];
		 for(i = 0;i < 8;i ++){
			 stateFrame.contractSerialNumber[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 stateFrame.contractSignedDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 stateFrame.contractExpiredDate[i] = frameConfig.content[offset++];
		 }
		 stateFrame.tamperFlag = frameConfig.content[offset];
		 
		//生成esam系统信息
		gESAMSysInfo.setContractProvider(ByteUtil.bytesToHex(stateFrame.contractProvider,8));
		gESAMSysInfo.setContractVersion(ByteUtil.byteToHex(stateFrame.contractVersion));
		gESAMSysInfo.setContractType(ByteUtil.byteToHex(stateFrame.contractType));
		gESAMSysInfo.setContractSerialNumber(ByteUtil.bytesToHex(stateFrame.contractSerialNumber,8));
		gESAMSysInfo.setContractSignedDate(ByteUtil.bytesToHex(stateFrame.contractSignedDate,4));
		gESAMSysInfo.setContractExpiredDate(ByteUtil.bytesToHex(stateFrame.contractExpiredDate,4));
		gESAMSysInfo.setTamperFlag(ByteUtil.byteToHex(stateFrame.tamperFlag));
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

		int offset = 0;
		int i;
		// 根据指令分类解析
		if(frameConfig.content[offset] == -52){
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
		 
			 int len = frameConfig.content[offset+1] & 0xff;
			 len = Math.min(len, Math.min(responseFrame.sn.length, frameConfig.content.length - (offset + 2)));
			 for(i = 0;i < len;i ++){//sn
				 responseFrame.sn[i] = frameConfig.content[offset+2+i];
			 }
			 devInfo.sn = new String(responseFrame.sn, 0, len);
			 return 0;
		}else if(frameConfig.content[offset] == 3){//电池电量
			 byte batType = frameConfig.content[offset+1];
			 responseFrame.battery = frameConfig.content[offset+2];

			 devInfo.battery = ByteUtil.byteToHex(responseFrame.battery);
			 return 0;
		}else if(frameConfig.content[offset] == 4){//OBU SE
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
		int ret = -3;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen >= 4){
		 int dataLen = frameConfig.dataLen;
		 while( dataLen > offset){
		 ownerFrame.cmdNum = frameConfig.content[offset++];
		 ownerFrame.cmdLength = frameConfig.content[offset++];
		 ownerFrame.sw[0] = frameConfig.content[(ownerFrame.cmdLength + offset) - 2];
		 ownerFrame.sw[1] = frameConfig.content[(ownerFrame.cmdLength + offset) - 1];
		 

		 if((ownerFrame.sw[0] == (byte)0x90)
				&&(ownerFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 ownerFrame.onlineSn[0] = frameConfig.content[offset++];//记录序号2字节
		 ownerFrame.onlineSn[1] = frameConfig.content[offset++];

		 for(i = 0;i < 3;i ++){//透支限额 3字节
			 ownerFrame.overdrawLimit[i] = frameConfig.content[offset++];
		 }

		 for(i = 0;i < 4;i ++){//交易金额 4字节
			 ownerFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 ownerFrame.transType = frameConfig.content[offset++];//交易类型 1字节
		 for(i = 0;i < 6;i ++){//终端编号 6字节
			 ownerFrame.terminalNo[i] = frameConfig.content[offset++];

		 }
		 for(i = 0;i < 4;i ++){//交易日期 4字节
			 ownerFrame.transDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){//交易时间 3字节
			 ownerFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 
		 //跳过两个字节
		 offset++;
		 offset++;
		 
		//生成记录，放入结果集合
			CardTransactionRecord2 l_record = new CardTransactionRecord2();
			l_record.onlineSn = ByteUtil.bytesToHex(ownerFrame.onlineSn, 2);
			LogUtil.debug("l_record.onlineSn:"+l_record.onlineSn);
			
			l_record.setOverdrawLimit(ByteUtil.bytesToInt(ownerFrame.overdrawLimit, 3)+"");
			l_record.setTransAmount(ByteUtil.bytesToLong(ownerFrame.transAmount)+"");
			l_record.setTransType(ByteUtil.byteToHex(ownerFrame.transType));
			l_record.setTerminalNo(ByteUtil.bytesToHex(ownerFrame.terminalNo, 6));
			l_record.setTransDate(ByteUtil.bytesToHex(ownerFrame.transDate, 4));
			l_record.setTransTime(ByteUtil.bytesToHex(ownerFrame.transTime, 3));
			
			LogUtil.debug(l_record.toString());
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

	public static int parseLogRecordsLimited(List l_RecordList, int recordNum){
		int ret = 0;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 4){//长度错误
			return -1;
		}
		
		for (int j = 0; j < recordNum; j++) {
		 ownerFrame.cmdNum = frameConfig.content[offset++];
		 ownerFrame.cmdLength = frameConfig.content[offset++];
		 ownerFrame.sw[0] = frameConfig.content[(ownerFrame.cmdLength + offset) - 2];
		 ownerFrame.sw[1] = frameConfig.content[(ownerFrame.cmdLength + offset) - 1];
		 

		 if((ownerFrame.sw[0] == (byte)0x90)
				&&(ownerFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return ret;
		 }
		 ownerFrame.onlineSn[0] = frameConfig.content[offset++];//记录序号2字节
		 ownerFrame.onlineSn[1] = frameConfig.content[offset++];

		 for(i = 0;i < 3;i ++){//透支限额 3字节
			 ownerFrame.overdrawLimit[i] = frameConfig.content[offset++];
		 }

		 for(i = 0;i < 4;i ++){//交易金额 4字节
			 ownerFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 ownerFrame.transType = frameConfig.content[offset++];//交易类型 1字节
		 for(i = 0;i < 6;i ++){//终端编号 6字节
			 ownerFrame.terminalNo[i] = frameConfig.content[offset++];

		 }
		 for(i = 0;i < 4;i ++){//交易日期 4字节
			 ownerFrame.transDate[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){//交易时间 3字节
			 ownerFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 
		 //跳过两个字节
		 offset++;
		 offset++;
		 
		//生成记录，放入结果集合
			CardTransactionRecord2 l_record = new CardTransactionRecord2();
			l_record.onlineSn = ByteUtil.bytesToHex(ownerFrame.onlineSn, 2);
			LogUtil.debug("l_record.onlineSn:"+l_record.onlineSn);
			
			l_record.overdrawLimit = ByteUtil.bytesToInt(ownerFrame.overdrawLimit, 3)+"";
			l_record.transAmount = ByteUtil.bytesToInt(ownerFrame.transAmount, 4)+"";
			l_record.transType = ByteUtil.byteToHex(ownerFrame.transType);
			l_record.terminalNo = ByteUtil.bytesToHex(ownerFrame.terminalNo, 6);
			l_record.transDate = ByteUtil.bytesToHex(ownerFrame.transDate, 4);
			l_record.transTime = ByteUtil.bytesToHex(ownerFrame.transTime, 3);
			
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
		cardFrame.cmdNum = frameConfig.content[offset++];
		cardFrame.cmdLength = frameConfig.content[offset++];

		if(cardFrame.cmdLength >= 2){
			cardFrame.sw[0] = frameConfig.content[(cardFrame.cmdLength + offset) - 2];
			cardFrame.sw[1] = frameConfig.content[(cardFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((cardFrame.sw[0] == (byte)0x90)
				&&(cardFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }

		 for(i = 0;i < 4;i ++){
			 cardFrame.balance[i] = frameConfig.content[offset++];
		 }
		 
		return ret;
	
	}
	
	/**
	 * 解析交易记录
	 * @param l_RecordList
	 * @return
	 */
	public static int parseConsumeRecord(List l_RecordList){
		int ret = -3;
		int offset = 0;
		int i;
		
		if(frameConfig.dataLen < 4){
			return -3;
		}
		timeFrame.cmdNum = frameConfig.content[offset++];
		timeFrame.cmdLength = frameConfig.content[offset++];

		if(timeFrame.cmdLength >= 2){
			if(frameConfig.dataLen <= 2){
				return 0;
			}
			timeFrame.sw[0] = frameConfig.content[(timeFrame.cmdLength + offset) - 2];
			timeFrame.sw[1] = frameConfig.content[(timeFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((timeFrame.sw[0] == (byte)0x90)
				&&(timeFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		 timeFrame.transSeq = frameConfig.content[offset++];
		 timeFrame.transType = frameConfig.content[offset++];
		 timeFrame.onlineSeq = frameConfig.content[offset++];
		 for(i = 0;i < 2;i ++){
			 timeFrame.transAmount[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 2;i ++){
			 timeFrame.balance[i] = frameConfig.content[offset++];
		 }
		 timeFrame.rechargeCount = frameConfig.content[offset++];
		 for(i = 0;i < 4;i ++){
			 timeFrame.transTime[i] = frameConfig.content[offset++];
		 }
		 timeFrame.terminalSeq = frameConfig.content[offset++];
		 timeFrame.macResult = frameConfig.content[offset++];

		 for(i = 0;i < 9;i ++){
			 timeFrame.terminalNo[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 3;i ++){
			 timeFrame.areaCode[i] = frameConfig.content[offset++];
		 }
		 timeFrame.plateColor = frameConfig.content[offset++];
		 for(i = 0;i < 12;i ++){
			 timeFrame.plateNumber[i] = frameConfig.content[offset++];
		 }
		 for(i = 0;i < 4;i ++){
			 timeFrame.dataFlag[i] = frameConfig.content[offset++];
		 }
		//生成记录，放入结果集合
		CardConsumeRecord2 user = new CardConsumeRecord2();
		user.setApplicationId(ByteUtil.byteToHex(timeFrame.transSeq));
		user.setRecordLength(ByteUtil.byteToHex(timeFrame.transType));
		user.setApplicationLockFlag(ByteUtil.byteToHex(timeFrame.onlineSeq));
		user.setTollRoadNetworkId(ByteUtil.bytesToHex(timeFrame.transAmount, 2));
		user.setTollStationId(ByteUtil.bytesToHex(timeFrame.balance, 2));
		user.setTollLaneId(ByteUtil.byteToHex(timeFrame.rechargeCount));
		user.setTimeUnix(ByteUtil.formatDate(ByteUtil.bytesToInt(timeFrame.transTime, 4)+"", "yyyyMMddHHmmss"));
		user.setVehicleModel(ByteUtil.byteToHex(timeFrame.terminalSeq));
		user.setPassStatus(ByteUtil.byteToHex(timeFrame.macResult));
		user.setReserve1(ByteUtil.bytesToHex(timeFrame.terminalNo, 9));
		user.setStaffNo(ByteUtil.bytesToHex(timeFrame.areaCode,3));
		user.setMtcSequenceNo(ByteUtil.byteToHex(timeFrame.plateColor));
		try {
			byte[]ownerNameBtyArr = ByteUtil.trimBytes(timeFrame.plateNumber);
			if(ownerNameBtyArr != null){
				user.setVehicleNumber(new String(ownerNameBtyArr,"GBK"));
			}else{
				user.setVehicleNumber("");	
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		user.setReserve2(ByteUtil.bytesToHex(timeFrame.dataFlag,4));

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
		headerFrame.cmdNum = frameConfig.content[offset++];
		headerFrame.cmdLength = frameConfig.content[offset++];

		if(headerFrame.cmdLength == 6){
			headerFrame.sw[0] = frameConfig.content[(headerFrame.cmdLength + offset) - 2];
			headerFrame.sw[1] = frameConfig.content[(headerFrame.cmdLength + offset) - 1];
		}else{
			return -2;
		}
		 

		 if((headerFrame.sw[0] == (byte)0x90)
				&&(headerFrame.sw[1] == 0x00)){
			 ret = 0;
			 
		 }else{
			 return -1;
		 }
		 
		for(i = 0;i < 4;i ++){
			headerFrame.keyData[i] = frameConfig.content[offset++];
		}
				
		return ret;
	
	}
	
	/**
	 * 解析圈存初始化返回：余额4、联机交易序号2、密钥版本1、算法标识1、伪随机数4、MAC1 4
	 * @return
	 */
	public static int parseLoadCreditGetMac1(){
		int offset = 2;
		int i;

		if(frameConfig.dataLen < 2){
			return -3;
		}
		int cmdLength = frameConfig.content[1];
		if(cmdLength != 18){
			return -2;
		}
		if((frameConfig.content[(offset + cmdLength) - 2] != (byte)0x90)
				||(frameConfig.content[(offset + cmdLength) - 1] != 0x00)){
			return -1;
		}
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
		if(cmdLength != 6){
			return -2;
		}
		if((frameConfig.content[(offset + cmdLength) - 2] != (byte)0x90)
				||(frameConfig.content[(offset + cmdLength) - 1] != 0x00)){
			return -1;
		}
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
