/*
 * Reads the installed package's versionCode through sApplication, which must be set before
 * getVersionCode is called; -1 means the package lookup failed.
 */
package com.bh.rb.rbflutter.utils;

import android.app.Application;
import android.content.pm.PackageManager;

public class AppUtils {
    public static Application sApplication;

    /**
     * 当前安装包的版本号
     */
    public static int getVersionCode() {
        try {
            return sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
