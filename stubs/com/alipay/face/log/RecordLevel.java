// Stand-in for the Alipay face SDK's RecordLevel (the face SDK, a host of elnedor/*, is not served).
package com.alipay.face.log;

public enum RecordLevel {
    LOG_INFO
}
