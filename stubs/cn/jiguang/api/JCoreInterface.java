// Stand-in for JCore's JCoreInterface (the JCore Android SDK is not served): whether the SDK may wake
// other apps' push services.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private static boolean wakeEnable = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
