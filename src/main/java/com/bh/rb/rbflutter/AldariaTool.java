/*
 * Wraps a BLE device SDK so the caller gets every result as a JSON string of the SDK's
 * ServiceStatus. The caller sets context, then calls etcDeviceAldariaInit to create the SDK
 * instance and connect; every other method uses that instance. Multi-step reads run their commands
 * in order and stop at the first step whose ServiceCode is non-zero. They return that step's
 * status, so the caller can see where the sequence stopped.
 */
package com.bh.rb.rbflutter;

import android.content.Context;

import com.google.gson.Gson;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.service.WJBleAPI;

public class AldariaTool {

    /**
     * Created lazily in etcDeviceAldariaInit and reused afterward; no other method assigns it, so
     * it stays null until that call.
     */
    private WJBleAPI wjBleAPI = null;
    /**
     * Must be set before the first etcDeviceAldariaInit, because it is passed to
     * WJBleAPI.getInstance there.
     */
    public Context context = null;


    public String etcDeviceAldariaInit(String deviceName,String deviceMac) {
        // Later init calls reuse the existing instance, so a context changed after the first call
        // is not passed to getInstance again.
        if(wjBleAPI == null)wjBleAPI = WJBleAPI.getInstance(context);
        // the address is passed to the SDK without colon separators
        String mac = deviceMac.replaceAll(":", "");
        ServiceStatus connectDevice = wjBleAPI.connectDevice(mac, deviceName);
        return new Gson().toJson(connectDevice);
    }

    public String endConectonAldaria() {
        // Relies on a prior etcDeviceAldariaInit, since wjBleAPI is only assigned there.
        ServiceStatus serviceStatus = wjBleAPI.disconnectDevice();
        return new Gson().toJson(serviceStatus);
    }

    public String write16InfoAldaria(String command) {
        ServiceStatus serviceStatus = wjBleAPI.writeICInfo(command);
        return new Gson().toJson(serviceStatus);
    }

    /**
     * This sends the same writeICInfo call as write16InfoAldaria.
     */
    public String write15InfoAldaria(String command) {
        ServiceStatus serviceStatus = wjBleAPI.writeICInfo(command);
        return new Gson().toJson(serviceStatus);
    }

    public String read15InfoAldaria() {
        ServiceStatus serviceStatus = wjBleAPI.selectDir("1001", "A3", "00");
        // ServiceCode 0 marks success; any other value ends here and returns the selection status
        // instead of the read result.
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        ServiceStatus serviceStatus2 = wjBleAPI.transCommand("010500B095002B", "A3", "00");
        return new Gson().toJson(serviceStatus2);
    }

    public String readCardRandomAldaria(int isPinEncryp) {
        ServiceStatus serviceStatus;
        // With isPinEncryp 0, only "1001" is selected; any other value, e.g. 1, selects "1001" and
        // then "3F00", returning early if the first selection fails. The random is requested only
        // after the last selection succeeds.
        if(0 == isPinEncryp){
            serviceStatus = wjBleAPI.selectDir("1001", "A3", "00");
        }else{
            ServiceStatus serviceStatus2 = wjBleAPI.selectDir("1001", "A3", "00");
            if(0 != serviceStatus2.ServiceCode){
                return new Gson().toJson(serviceStatus2);
            }
            serviceStatus = wjBleAPI.selectDir("3F00", "A3", "00");
        }
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        ServiceStatus randomStatus = wjBleAPI.getRandom("A3", "00");
        return new Gson().toJson(randomStatus);
    }

    public String readObuRandomAldaria(int isPinEncryp) {
        ServiceStatus serviceStatus;
        if(0 == isPinEncryp){
            // Same shape as readCardRandomAldaria but on the "AC" target: "3F00" alone for 0, or
            // "3F00" then "DF01" for any other value.
            serviceStatus = wjBleAPI.selectDir("3F00", "AC", "00");
        }else{
            ServiceStatus serviceStatus2 = wjBleAPI.selectDir("3F00", "AC", "00");
            if(0 != serviceStatus2.ServiceCode){
                return new Gson().toJson(serviceStatus2);
            }
            serviceStatus = wjBleAPI.selectDir("DF01", "AC", "00");
        }
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        ServiceStatus randomStatus = wjBleAPI.getRandom("AC", "00");
        return new Gson().toJson(randomStatus);
    }

    public String writeCarInfoAldaria(String command) {
        ServiceStatus serviceStatus = wjBleAPI.writeOBUInfo(command);
        return new Gson().toJson(serviceStatus);
    }

    /**
     * This sends the same writeOBUInfo call as writeCarInfoAldaria.
     */
    public String writeSysInfoAldaria(String command) {
        ServiceStatus serviceStatus = wjBleAPI.writeOBUInfo(command);
        return new Gson().toJson(serviceStatus);
    }

    public String readCarInfoAldaria(String randomNumber) {
        // select 3F00, then DF01, before reading with the given random number
        ServiceStatus serviceStatus = wjBleAPI.transCommand("010700A40000023F00", "AC", "00");
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        ServiceStatus serviceStatusSelect = wjBleAPI.transCommand("010700A4000002DF01", "AC", "00");
        if(0 != serviceStatusSelect.ServiceCode){
            return new Gson().toJson(serviceStatusSelect);
        }
        // randomNumber is inserted as given and the whole command is upper-cased, so "1a2b" gives
        // "00B400000A1A2B4F00"; its length and characters are not checked here.
        String comm = (("00b400000a" + randomNumber) + "4f00").toUpperCase();
        ServiceStatus carStatus = wjBleAPI.transCommand(comm, "AC", "00");
        return new Gson().toJson(carStatus);
    }

    public String readCarInfoSingleAldaria(String randomNumber) {
        ServiceStatus serviceStatus = wjBleAPI.transCommand("010700A40000023F00", "AC", "00");
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        ServiceStatus serviceStatusSelect = wjBleAPI.transCommand("010700A4000002DF01", "AC", "00");
        if(0 != serviceStatusSelect.ServiceCode){
            return new Gson().toJson(serviceStatusSelect);
        }
        // This matches readCarInfoAldaria except for the trailing "4f40" in place of "4f00".
        String comm = (("00b400000a" + randomNumber) + "4f40").toUpperCase();
        ServiceStatus carStatus = wjBleAPI.transCommand(comm, "AC", "00");
        return new Gson().toJson(carStatus);
    }

    public String readSysInfoAldaria() {
        ServiceStatus serviceStatus = wjBleAPI.transCommand("010700A40000023F00", "AC", "00");
        if(0 != serviceStatus.ServiceCode){
            return new Gson().toJson(serviceStatus);
        }
        // Only the first of the two selection commands used by the car info reads is sent before
        // this read.
        ServiceStatus sysInfo = wjBleAPI.transCommand("010500B081001B", "AC", "00");
        return new Gson().toJson(sysInfo);
    }
}
