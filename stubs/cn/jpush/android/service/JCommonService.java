// Stand-in for JPush's JCommonService (the JPush Android SDK is not served): the service the SDK's
// connection runs in; the app declares a subclass of it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
