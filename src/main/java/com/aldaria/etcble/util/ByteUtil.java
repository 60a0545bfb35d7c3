/*
 * Stateless static helpers that turn raw card bytes into numbers, hex text and Chinese labels. The
 * numeric readers treat bytes as unsigned and big-endian. The label lookups map a code to a fixed
 * string and fall back to 非法 or 其它类型 for codes they do not list, while trimBytes and decodeGB2312
 * cut byte arrays at a terminator and decode GB2312 text.
 */
package com.aldaria.etcble.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ByteUtil {
    /**
     * 对byte进行拆分组合，byte高4位和低4位
     * @param highByte 高4位
     * @param lowByte 低4位
     * @return 组合byte
     */
    public static byte combineNibbles(byte highByte, byte lowByte) {
        // Each argument is an ASCII hex-digit character, not a nibble value, and becomes a
        // one-character string in the default charset.
        String high = new String(new byte[]{highByte});
        String low = new String(new byte[]{lowByte});

        // 将十六进制字符串转换为byte类型的整数
        byte highNibble = Byte.decode("0x" + high);
        // Byte.decode throws NumberFormatException for any character that is not a hex digit.
        byte lowNibble = Byte.decode("0x" + low);
        // The shift leaves the low four bits zero, so XOR acts as OR. For example '3' and 'A' give
        // 0x30 ^ 0x0A = 0x3A, and 'F','F' give 240 ^ 15 = 255, which the cast turns into -1.
        byte byteValue = (byte) ((highNibble << 4) ^ lowNibble);
        return byteValue;
    }
    public static long bytesToLong(byte[] value) {
        // -1 marks null input or any length other than four; a valid result is never negative,
        // because each byte is masked to 0..255.
        long ret = -1;
        if (value != null && value.length == 4) {
            // Reads unsigned big-endian, so {0x00,0x00,0x01,0x02} gives 1*256 + 2 = 258; powers of
            // two are exact in a double, so the casts lose nothing.
            ret = (value[0] & 0xFF) * (long) Math.pow(2, 8 * 3)
                    + (value[1] & 0xFF) * (long) Math.pow(2, 8 * 2)
                    + (value[2] & 0xFF) * (long) Math.pow(2, 8 * 1)
                    + (value[3] & 0xFF);
        }
        return ret;
    }

    /**
     * Reads the first length bytes, so length must not exceed bytes.length; each byte becomes two
     * lowercase hex digits.
     */
    public static String bytesToHex(byte[] bytes, int length) {
        String hex = "";
        for (int i = 0; i < length; i++) {
        	int b = bytes[i];
            // Negative bytes become 128..255, which always take two hex digits, so only values
            // below 16 need a leading zero; {0x0A,(byte)0xFF} gives "0aff".
            if (b < 0) b = 256 + b;
            else if (b < 16) hex = hex + "0";
            hex = hex + Integer.toString(b, 16);
        }
        return hex;
    }

    /**
     * Single-byte form of bytesToHex: (byte)0x05 gives "05" and (byte)0xC8 gives "c8".
     */
    public static String byteToHex(byte by) {
        String hex = "";
        
        int b = by;
        if (b < 0) b = 256 + b;
        else if (b < 16) hex = hex + "0";
        hex = hex + Integer.toString(b, 16);
        return hex;
    }

    public static long bytesToInt(byte[] num, int num_type) {
        long ret = 0;
        for (int i = 0; i < num.length; i++) {
            // num[i] is placed at byte position num_type - 1 - i. With num_type equal to
            // num.length this is plain big-endian, so {0x01,0x02} with 2 gives 258. A larger
            // num_type shifts everything up, so {0x01} with 2 gives 256.
            int offset = 8 * (num_type - 1 - i);
            ret += (long) (num[i] & 0xFF) << offset;
        }
        return ret;
    }

    public static String getPlateColor(byte[] a, int length) {
        String str = "";
        // Reads only a[0] and a[1], printed in hex without padding, so {0x00,0x03} gives "03",
        // which maps to 白色; a negative byte adds a minus sign and ends as 非法.
        for (int i = 0; i < 2; i++) {
            str = str + Integer.toString(a[i], 16);
        }

        if (str.equals("00")) str = "蓝色";
        else if (str.equals("01")) str = "黄色";
        else if (str.equals("02")) str = "黑色";
        else if (str.equals("03")) str = "白色";
        else if (str.equals("04")) str = "出厂默认";
        else str = "非法";
        return str;
    }

    /**
     * 0xFF arrives as -1 and maps to 出厂默认; only -1, 0 and 1 have labels, and any other code gives
     * 非法.
     */
    public static String getPayType(byte payType)
    {
        String pay = "";
        switch (payType)
        {
            case -1:
                pay = "出厂默认";
                break;
            case 0:
                pay = "公务车车卡绑定用户";
                break;
            case 1:
                pay = "商业运营车辆车卡绑定用户";
                break;
            default:
                pay = "非法";
                break;
        }
        return pay;
    }

    /**
     * Returns the prefix before the first 0x00 or 0xFF byte, so {0x41,0x42,0x00,0x43} gives
     * {0x41,0x42}.
     */
    public static byte[] trimBytes(byte[] vl) {
        byte[] rl = null;
        for (int i = 0; i < vl.length; i++) {
            if (vl[i] == -1 || vl[i]==0 || (vl[i]==255))
            {
                // A terminator in the first position leaves nothing to keep, so null is returned
                // rather than an empty array.
                if(i<=0)
                {
                    return rl;
                }
                byte[] cl = new byte[i]; //截取所需的字节部分
                System.arraycopy(vl, 0, cl, 0, cl.length); //赋值到新的byte数组中
                return cl;
            }
            else
            {
                // Reached only when no terminator was found; the input array itself is returned,
                // not a copy.
                if (i == vl.length - 1 && rl == null)
                {
                    rl = vl;
                }
            }
        }
        // Empty input skips the loop and also returns null.
        return rl;
    }
    
    public static String formatDate(String time, String pattern) {
    	// A null or empty pattern falls back to yyyyMMddHHmmss.
    	if (TextUtils.isEmpty(pattern)) pattern = "yyyyMMddHHmmss";
    	// time is decimal seconds, and Long.parseLong throws NumberFormatException for anything
    	// else. For example "60" becomes 60000 ms, formatted in the device's default time zone.
    	Long _time = Long.parseLong(time) * 1000;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		return format.format(new Date(_time));
	}

    public static String decodeGB2312(byte[] data, int length, int start, int end) {
        String result;
        // end is exclusive, so end - start bytes from data[start] are decoded; end below start or
        // past data.length throws.
        byte[] _b = new byte[end - start];
        for (int j = 0; j < _b.length; j++) _b[j] = data[start + j];
        try
        {
            result = new String(_b, "GB2312");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
            // If the charset is unavailable, the stack trace is printed and an empty result is
            // returned instead of throwing.
            result = "";
        }
        return result;
    }

    /**
     * Codes 0x01 to 0x0D map to classes one through thirteen, 0xFF (seen as -1) maps to 出厂默认, and
     * anything else gives 非法.
     */
    public static String getVehicleClass(byte clz) {
        String vehicleClass = "";
        switch (clz)
        {
            case 0x01:
            	vehicleClass = "一类车";
                break;
            case 0x02:
            	vehicleClass = "二类车";
                break;
            case 0x03:
            	vehicleClass = "三类车";
                break;
            case 0x04:
            	vehicleClass = "四类车";
                break;
            case 0x05:
            	vehicleClass = "五类车";
                break;
            case 0x06:
            	vehicleClass = "六类车";
            	break;
            case 0x07:
            	vehicleClass = "七类车";
                break;
            case 0x08:
            	vehicleClass = "八类车";
                break;
            case 0x09:
            	vehicleClass = "九类车";
                break;
            case 0x0A:
            	vehicleClass = "十类车";
                break;
            case 0x0B:
            	vehicleClass = "十一类车";
                break;
            case 0x0C:
            	vehicleClass = "十二类车";
                break;
            case 0x0D:
            	vehicleClass = "十三类车";
                break;
            case -1:
            	vehicleClass = "出厂默认";
                break;
            default:
            	vehicleClass = "非法";
                break;
        }
        return vehicleClass;
    }
    
    /**
     * Codes are decimal: 0 to 5, 21 to 26 and 51 to 55 have names, and any other value, including
     * a negative byte, gives 其它类型.
     */
    public static String getCardType(byte cardType) {
        String typeName = "";
        switch (cardType)
        {
            case 0:
                typeName = "正常通行卡";
                break;
            case 1:
                typeName = "测试通行卡";
                break;
            case 2:
                typeName = "预编码通行卡";
                break;
            case 3:
            	typeName = "公务卡";
                break;
            case 4:
            	typeName = "预付卡";
                break;
            case 5:
            	typeName = "ETC电子标签";
                break;
            case 21:
            	typeName = "年／月票卡";
                break;
            case 22:
            	typeName = "ETC储值卡";
                break;
            case 23:
            	typeName = "ETC记账卡";
                break;
            case 24:
            	typeName = "PSAM卡";
                break;
            case 25:
            	typeName = "ISAM卡";
                break;
            case 26:
            	typeName = "ETC公务卡";
                break;
            case 51:
            	typeName = "收费员工作卡";
                break;
            case 52:
            	typeName = "值班员工作卡";
                break;
            case 53:
            	typeName = "维修员工作卡";
                break;
            case 54:
            	typeName = "维护员工作卡";
                break;
            case 55:
            	typeName = "高级维护员卡";
                break;
            default:
            	typeName = "其它类型";
                break;
        }
        return typeName;
    }

}
