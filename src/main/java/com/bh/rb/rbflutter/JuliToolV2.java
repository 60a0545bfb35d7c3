/*
 * Offers the same OBUManager operations as JuliTool but delivers each result to a JuLiCallBack
 * passed with the call instead of a shared MethodChannel. The reply map has the same shape: "fun"
 * holds the method name and "json" the Gson form of the ServiceStatus. Each asynchronous method
 * hands the library an anonymous ResultJLCallback that captures the caller's JuLiCallBack and
 * invokes juLiResultCall once the library responds. The only shared state is context, which
 * etcDeviceJuliInit passes to initializeObu; endConectonJuli is the one method that replies
 * synchronously.
 */
package com.bh.rb.rbflutter;

import android.content.Context;

import com.example.obulibrary.com.service.OBUManager;
import com.example.obulibrary.com.service.ResultJLCallback;
import com.example.obulibrary.com.service.ServiceStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JuliToolV2 {

    /**
     * Read only by etcDeviceJuliInit; it stays null unless the owner assigns it first.
     */
    public Context context = null;

    /**
     * juLiCallBack is not null-checked; a null argument fails only later, inside the library's
     * callback, when juLiResultCall is invoked.
     */
    public void deviceInfoJuli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().deviceInfo(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                // The status travels as JSON text, so the receiver must parse "json" again to read
                // its fields.
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "deviceInfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    /**
     * Disconnects and reports at once on the calling thread, because disconnectDevice takes no
     * callback; the reply does not reflect whether the disconnect succeeded.
     */
    public void endConectonJuli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().disconnectDevice();
        // Gson turns the Java string "1" into a JSON string literal, so "json" holds the three
        // characters "1" including quotes, not a ServiceStatus object; receivers must handle this
        // shape separately.
        String str = new Gson().toJson("1");
        Map<String, Object> mapJuli = new HashMap();
        mapJuli.put("fun", "endConectonJuli");
        mapJuli.put("json", str);
        juLiCallBack.juLiResultCall(mapJuli);
    }

    /**
     * jsonStr goes to the library untouched; the "write16InfoJuli" tag lets one shared
     * JuLiCallBack tell this reply from write15InfoJuli results.
     */
    public void write16InfoJuli(String jsonStr,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().write16Info(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "write16InfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void write15InfoJuli(String jsonStr,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().write15Info(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "write15InfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);            }
        });
    }

    /**
     * num is forwarded to the card random read without a range check; readObuRandomJuli below
     * sends the same kind of argument to the OBU read instead.
     */
    public void readCardRandomJuli(int num,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().getcardRandom(num, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardRandomJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void readObuRandomJuli(int num,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().getObuRandom(num, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readObuRandomJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void readCardOwnerRecord0016Juli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().readCardOwnerRecord(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardOwnerRecord0016Juli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void readCardInformation0015Juli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().getCardInformation(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardInformation0015Juli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void writeCarInfoJuli(String jsonStr,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().writeCarInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "writeCarInfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void writeSysInfoJuli(String jsonStr,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().writeSysInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "writeSysInfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    /**
     * Takes no input; the reset outcome comes only through juLiCallBack, tagged "resetICCJuli".
     */
    public void resetICCJuli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().ICCReset(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "resetICCJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void readCarInfoJuli(String jsonStr,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().readCarInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCarInfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void readSysInfoJuli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().readSysInfo(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readSysInfoJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    public void ESAMResetJuli(JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().ESAMReset(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "ESAMResetJuli");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);
            }
        });
    }

    /**
     * Initializes the library with context, replaces its global callback, then connects; only the
     * connect result reaches juLiCallBack, tagged "etcDeviceJuliInit".
     */
    public void etcDeviceJuliInit(final String deviceName, String deviceId,JuLiCallBack juLiCallBack) {
        OBUManager.getinstance().initializeObu(context);

        // Replaces the singleton's public callback with one that discards every status, dropping
        // any listener set there before, including the one JuliTool installs, since both classes
        // use the same manager instance.
        OBUManager.getinstance().callback = new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus service) {

            }
        };
        OBUManager.getinstance().connectDevice(deviceName, deviceId, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "etcDeviceJuliInit");
                mapJuli.put("json", str);
                juLiCallBack.juLiResultCall(mapJuli);

            }
        });
    }




}
