package com.welrelin.newapi.ArtcCallBack;

public interface ArtcETCCallback {
    /**
     * code 0 carries the reset data as hex; any other code carries an error message.
     */
    void onResetInfo(int code, String msg);
}
