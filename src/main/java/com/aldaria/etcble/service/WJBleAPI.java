/*
 * Thin facade in which each public method forwards its arguments unchanged to the shared
 * BleCardService singleton and returns that service's ServiceStatus. The constructors store the
 * service in a static field and record the Context, and optionally a ProtocolBean, in
 * BuleCommonConstants. Because CardType reads that ProtocolBean, the settings in place when a
 * command runs decide its payload size, mode and TLV/TPDU flags.
 */
package com.aldaria.etcble.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.aldaria.etcble.bean.CardInformation;
import com.example.obulibrary.com.obu.bean.CardOwner;
import com.aldaria.etcble.bean.ESAMSysInfo;
import com.aldaria.etcble.bean.ProtocolBean;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.service2.BleCardService;
import com.aldaria.etcble.util.LogUtil;

public class WJBleAPI {
    private ServiceStatus status;

    private static WJBleAPI wjBleDataAPI = null;
    /**
     * Static, so every WJBleAPI instance uses the same service; it is fetched by the first
     * constructor that finds it null.
     */
    private static BleCardService wjbleAPIServiceImpl = null;

    public WJBleAPI(Context context) {
        LogUtil.log("");
        if (wjbleAPIServiceImpl == null) {
            wjbleAPIServiceImpl = BleCardService.getInstance();
        }
        // Only the first context is stored; later contexts are ignored while appContext is
        // non-null.
        if (BuleCommonConstants.appContext == null) {
            BuleCommonConstants.appContext = context;
        }
    }

    public WJBleAPI(Context context, ProtocolBean userEtcModel) {
        // Overwritten on every construction, even with null, and a null value puts CardType back
        // on its defaults.
        BuleCommonConstants.connectionSettings = userEtcModel;
        LogUtil.log("");
        if (wjbleAPIServiceImpl == null) {
            wjbleAPIServiceImpl = BleCardService.getInstance();
        }
        if (BuleCommonConstants.appContext == null) {
            BuleCommonConstants.appContext = context;
        }
    }

    public static WJBleAPI getInstance(Context context) {
        // Returns the stored instance when wjBleDataAPI is set; otherwise it builds a new
        // WJBleAPI, which runs the constructor's setup.
        return wjBleDataAPI == null ? new WJBleAPI(context) : wjBleDataAPI;
    }

    public static WJBleAPI getInstance(Context context, ProtocolBean userEtcModel) {
        if (wjBleDataAPI == null) {
            return new WJBleAPI(context, userEtcModel);
        } else {
            // Even when the stored instance is reused, the settings are replaced, so the latest
            // ProtocolBean passed in always applies.
            BuleCommonConstants.connectionSettings = userEtcModel;
            return wjBleDataAPI;
        }
    }


    public ServiceStatus connectDevice() {
        // Takes no target and delegates to the service's scan-then-connect path.
        return wjbleAPIServiceImpl.scanAndConnect();
    }

    public ServiceStatus connectDevice(BluetoothDevice device) {
        return wjbleAPIServiceImpl.connectDevice(device);
    }

    public ServiceStatus connectDevice(String deviceId, String deviceName) {
        // Both identifiers are passed through unchanged, and the service decides how they are
        // matched.
        return wjbleAPIServiceImpl.connectDeviceByIdAndName(deviceId, deviceName);
    }

    public ServiceStatus disconnectDevice() {
        return wjbleAPIServiceImpl.disconnectDevice();
    }

    /**
     * The channel and cmdtype strings are passed through without checks, as in the other command
     * methods below.
     */
    public ServiceStatus selectDir(String dir, String channel, String cmdtype) {
        return wjbleAPIServiceImpl.selectDir(dir, channel, cmdtype);
    }

    public ServiceStatus getSysInfo(ESAMSysInfo esamSysInfo) {
        return wjbleAPIServiceImpl.getSysInfo(esamSysInfo);
    }

    public ServiceStatus getRandom(String channel, String cmdtype) {
        return wjbleAPIServiceImpl.getRandom(channel, cmdtype);
    }

    public ServiceStatus transCommand(String command, String channel, String cmdtype) {
        return wjbleAPIServiceImpl.transCommand(command, channel, cmdtype);
    }

    public ServiceStatus getCardInfo(CardInformation cardInformation) {
        return wjbleAPIServiceImpl.getCardInfo(cardInformation);
    }

    public ServiceStatus readCardOwnerInfo(CardOwner cardOwner) {
        return wjbleAPIServiceImpl.readCardOwnerRecord(cardOwner);
    }

    public ServiceStatus writeOBUInfo(String data) {
        return wjbleAPIServiceImpl.writeObuInfo(data);
    }

    public ServiceStatus writeICInfo(String data) {
        return wjbleAPIServiceImpl.writeICInfo(data);
    }
}
