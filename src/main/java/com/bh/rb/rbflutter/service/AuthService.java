/*
 * Reads and writes values in the private "auth" preferences file, which is opened again through
 * the held Context on every call. isYinsi reports the KEY_YINSI flag and saveYinsi sets it;
 * getToken reads KEY_TOKEN, which no method here writes. When the Context is null, each reader
 * returns false or "" and saveYinsi does nothing.
 */
package com.bh.rb.rbflutter.service;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthService {

    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_YINSI = "KEY_YINSI";


    private Context mContext;

    public AuthService(Context context) {
        mContext = context;
    }

    public boolean isYinsi(){
        SharedPreferences sharedPreferences = getPreferences();
        if(sharedPreferences == null) return false;
        return sharedPreferences.getBoolean(KEY_YINSI,false);
    }


    /**
     * The flag can only be set to true here; apply() updates the in-memory copy at once and writes
     * to disk in the background.
     */
    public void saveYinsi() {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_YINSI, true);
            editor.apply();
        }
    }


    public String getToken(){
        SharedPreferences sharedPreferences = getPreferences();
        if(sharedPreferences == null) return "";
        return sharedPreferences.getString(KEY_TOKEN,"");
    }


    private SharedPreferences getPreferences() {
        if (mContext == null) return null;
        return mContext.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

}
