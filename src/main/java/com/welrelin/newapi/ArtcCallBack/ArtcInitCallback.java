/*
 * Init outcome: onSuccess, or onFail with a status code and error text.
 */
package com.welrelin.newapi.ArtcCallBack;

public interface ArtcInitCallback {
    void onSuccess();

    void onFail(int status, String err);
}
