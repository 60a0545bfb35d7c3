// Stand-in for the Alipay face SDK's RecordService (the face SDK, a host of elnedor/*, is not served):
// records an event (a name and key/value pairs) in Android's log under the tag "RecordService".
package com.alipay.face.log;

import android.util.Log;

public class RecordService {
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(RecordLevel level, String... event) {
        Log.i("RecordService", level + " " + String.join(" ", event));
    }
}
