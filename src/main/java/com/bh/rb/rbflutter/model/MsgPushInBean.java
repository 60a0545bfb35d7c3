/*
 * Carries four string values for a push-device registration, each read from and written to JSON
 * under a key equal to its field name through @SerializedName. It holds no logic: each getter
 * returns its field as last set, and a field never set stays null.
 */
package com.bh.rb.rbflutter.model;

import com.google.gson.annotations.SerializedName;

public class MsgPushInBean {

    @SerializedName("jgclientid")
    private String jgclientid;

    @SerializedName("maindeviceid")
    private String maindeviceid;

    @SerializedName("pushdevicetype")
    private String pushdevicetype;

    @SerializedName("devicetype")
    private String devicetype;

    public String getJgclientid() {
        return jgclientid;
    }

    public void setJgclientid(String jgclientid) {
        this.jgclientid = jgclientid;
    }

    public String getMaindeviceid() {
        return maindeviceid;
    }

    public void setMaindeviceid(String maindeviceid) {
        this.maindeviceid = maindeviceid;
    }

    public String getPushdevicetype() {
        return pushdevicetype;
    }

    public void setPushdevicetype(String pushdevicetype) {
        this.pushdevicetype = pushdevicetype;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
