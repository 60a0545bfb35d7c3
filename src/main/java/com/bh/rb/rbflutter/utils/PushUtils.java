/*
 * Collects push details for the device. getDeviceInfo asks getManufacturer for a vendor, then
 * fills a new PushDeviceInfo with that vendor and the JPush registration ID. Both token fields get
 * that same ID, so the main token and the JPush token are always equal. Nothing is cached, so each
 * call builds a fresh holder.
 */
package com.bh.rb.rbflutter.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class PushUtils {
    /**
     * Each constant carries a lowercase name that toString returns, so string conversion of HUAWEI
     * yields "huawei".
     */
    public enum Manufacturer {
        HUAWEI("huawei"),
        XIAOMI("xiaomi"),
        OPPO("oppo"),
        VIVO("vivo"),
        MEIZU("meizu"),
        JPUSH("jpush"),
        OTHER("other");
        private String name;

        Manufacturer(String name){
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static PushDeviceInfo getDeviceInfo(Context context){


        Manufacturer manufacturer = getManufacturer();
        PushDeviceInfo pushDeviceInfo = new PushDeviceInfo();
        pushDeviceInfo.setManufacturer(manufacturer);

        // The registration ID is read twice, once for each token field.
        pushDeviceInfo.setJpushToken(JPushInterface
                .getRegistrationID(context));
        pushDeviceInfo.setMainToken(JPushInterface
                .getRegistrationID(context));
        Log.e("PushUtils", "setJpushToken：" + pushDeviceInfo.getJpushToken());
        return pushDeviceInfo;

    }

    // Only logs the detected vendor; JPush is always used.
    public static Manufacturer getManufacturer() {
        // Lowercasing makes the contains checks ignore case, so a reported "Xiaomi" takes the
        // first branch.
        String manufacturer=android.os.Build.MANUFACTURER.toLowerCase();
        if(manufacturer.contains("xiaomi")){
            Log.e("PushUtils", "xiaomi");
        }else if(manufacturer.contains("huawei")){
            Log.e("PushUtils", "huawei");
        }else if(manufacturer.contains("oppo")){
            Log.e("PushUtils", "oppo");
        }else if(manufacturer.contains("vivo")){
            Log.e("PushUtils", "vivo");
        }else if(manufacturer.contains("meizu")){
            Log.e("PushUtils", "meizu");
        }
        else {
            Log.e("PushUtils", "other");
        }
        return Manufacturer.JPUSH;
    }

    /**
     * Mutable holder whose fields are package-private, so code in this package can also set them
     * directly.
     */
    public static class PushDeviceInfo{

        String mainToken;
        String jpushToken;
        Manufacturer manufacturer;

        public String getMainToken() {
            return mainToken;
        }

        public void setMainToken(String mainToken) {
            this.mainToken = mainToken;
        }

        public String getJpushToken() {
            return jpushToken;
        }

        public void setJpushToken(String jpushToken) {
            this.jpushToken = jpushToken;
        }

        public Manufacturer getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(Manufacturer manufacturer) {
            this.manufacturer = manufacturer;
        }
    }

}
