/*
 * Forwards Flutter requests to the OBUManager singleton of the OBU library and returns each
 * asynchronous result over a Flutter MethodChannel. Each method except endConectonJuli passes a
 * ResultJLCallback to the library. When the library calls onResult, the ServiceStatus is
 * serialized with Gson and sent as a "callBackJuli" invocation. Its map holds the requesting
 * method's name under "fun" and the JSON text under "json". Because all replies share one channel
 * method, "fun" is the only thing that tells the Dart side which request answered. The two public
 * fields are shared state the caller fills in: context for etcDeviceJuliInit and
 * methodChannelFlutter for the replies.
 */
package com.bh.rb.rbflutter;

import android.content.Context;

import com.example.obulibrary.com.service.OBUManager;
import com.example.obulibrary.com.service.ResultJLCallback;
import com.example.obulibrary.com.service.ServiceStatus;
import com.google.gson.Gson;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class JuliTool {

    /**
     * Read only by etcDeviceJuliInit, which passes it to initializeObu; it stays null unless the
     * owner assigns it before that call.
     */
    public Context context = null;

    /**
     * Returns at once; the device info arrives later through the callback, not as a return value.
     */
    public void deviceInfoJuli() {
        OBUManager.getinstance().deviceInfo(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                // The status becomes a JSON string, and that string, not a nested map, goes into
                // "json"; e.g. Dart receives {fun: "deviceInfoJuli", json: "{...}"} and must
                // decode json a second time.
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "deviceInfoJuli");
                mapJuli.put("json", str);
                // methodChannelFlutter is read without a null check here and in each other result
                // callback, so it must be assigned before the first result comes back or this
                // throws a NullPointerException.
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    /**
     * Registers no callback and builds no map, so Flutter gets no callBackJuli message confirming
     * the disconnect; JuliToolV2 reports one immediately instead.
     */
    public void endConectonJuli() {
        OBUManager.getinstance().disconnectDevice();

    }

    /**
     * jsonStr is handed to the library unchanged; any parsing or validation of it happens there,
     * not here.
     */
    public void write16InfoJuli(String jsonStr) {
        OBUManager.getinstance().write16Info(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "write16InfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void write15InfoJuli(String jsonStr) {
        OBUManager.getinstance().write15Info(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "write15InfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);            }
        });
    }

    /**
     * num is passed through with no range check; the reply is tagged "readCardRandomJuli", which
     * keeps it apart from the OBU random read below.
     */
    public void readCardRandomJuli(int num) {
        OBUManager.getinstance().getcardRandom(num, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardRandomJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void readObuRandomJuli(int num) {
        OBUManager.getinstance().getObuRandom(num, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readObuRandomJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void readCardOwnerRecord0016Juli() {
        OBUManager.getinstance().readCardOwnerRecord(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardOwnerRecord0016Juli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void readCardInformation0015Juli() {
        OBUManager.getinstance().getCardInformation(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCardInformation0015Juli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void writeCarInfoJuli(String jsonStr) {
        OBUManager.getinstance().writeCarInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "writeCarInfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void writeSysInfoJuli(String jsonStr) {
        OBUManager.getinstance().writeSysInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "writeSysInfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void resetICCJuli() {
        OBUManager.getinstance().ICCReset(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "resetICCJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    /**
     * Unlike the other reads, this one takes a jsonStr argument and passes it straight to
     * readCarInfo.
     */
    public void readCarInfoJuli(String jsonStr) {
        OBUManager.getinstance().readCarInfo(jsonStr, new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readCarInfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void readSysInfoJuli() {
        OBUManager.getinstance().readSysInfo(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "readSysInfoJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    public void ESAMResetJuli() {
        OBUManager.getinstance().ESAMReset(new ResultJLCallback() {
            @Override
            public void onResult(ServiceStatus serviceStatus) {
                String str = new Gson().toJson(serviceStatus);
                Map<String, Object> mapJuli = new HashMap();
                mapJuli.put("fun", "ESAMResetJuli");
                mapJuli.put("json", str);
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);
            }
        });
    }

    /**
     * Initializes the library with context, replaces its global callback, then connects, in that
     * order; the connect result is the only reply sent to Flutter, tagged "etcDeviceJuliInit".
     */
    public void etcDeviceJuliInit(final String deviceName, String deviceId) {
        OBUManager.getinstance().initializeObu(context);

        // Overwrites the manager's public callback field with a listener that ignores every
        // status, so any listener assigned there earlier is dropped and statuses delivered through
        // that field reach neither Flutter nor this class.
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
                methodChannelFlutter.invokeMethod("callBackJuli", mapJuli);

            }
        });
    }


    /**
     * Channel used by the result callbacks; although declared after the methods, it has to be set
     * before any reply arrives.
     */
    public MethodChannel methodChannelFlutter;


}
