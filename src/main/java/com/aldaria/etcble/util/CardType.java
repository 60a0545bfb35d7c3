/*
 * Derives protocol parameters from BuleCommonConstants.connectionSettings and returns fixed
 * defaults when no settings have been stored.
 */
package com.aldaria.etcble.util;

import com.aldaria.etcble.constants.BuleCommonConstants;

public class CardType {
    public static int getPayloadSize() {
        if (BuleCommonConstants.connectionSettings != null) {
            // With settings, a stored length of 0 becomes 255 and any other value is returned as
            // is, so 0 gives 255 and 180 gives 180; with no settings the result is 200.
            return BuleCommonConstants.connectionSettings.getBleLargePackDataLen()==0?255:BuleCommonConstants.connectionSettings.getBleLargePackDataLen();
        }else{
            return  200;
        }
    }

    public static int getMode() {
        if (BuleCommonConstants.connectionSettings != null) {
            // Both branches give the stored protocol type, so 0 stays 0 and 2 stays 2; only
            // missing settings produce 1.
            return BuleCommonConstants.connectionSettings.getProtocolType()==0?0:BuleCommonConstants.connectionSettings.getProtocolType();
        }else{
            return  1;
        }
    }

    public static boolean tlvDisabled() {
        // True when no settings exist or the flag is exactly 0; any nonzero flag value enables
        // TLV, and the TPDU check below works the same way.
        return BuleCommonConstants.connectionSettings == null || BuleCommonConstants.connectionSettings.getIsTLV() == 0;
    }

    public static boolean tpduDisabled() {
        return BuleCommonConstants.connectionSettings == null || BuleCommonConstants.connectionSettings.getIsTPDU() == 0;
    }
}
