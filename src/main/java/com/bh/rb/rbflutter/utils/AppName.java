/*
 * Returns the app_name string resource; if the lookup throws, for example with a null context, it
 * logs the error and returns the fixed fallback name.
 */
package com.bh.rb.rbflutter.utils;

import android.content.Context;

import com.bh.rb.rbflutter.R;

public class AppName {
    public static String get(Context context) {

        try {
            return context.getResources().getString(R.string.app_name);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "示例应用";
    }
}
