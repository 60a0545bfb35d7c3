// Stand-in for Tencent location's TencentLocationRequest (the Tencent location SDK is not usable here).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    boolean gpsFirst;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }
}
