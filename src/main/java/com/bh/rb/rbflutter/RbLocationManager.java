/*
 * Asks MainActivity for a fix through a Tencent listener and hands locationInterface a string map:
 * code success with latitude, longitude and accuracy, or code fail with the reason.
 */
package com.bh.rb.rbflutter;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 单次定位: one fix through MainActivity.requestLocation, handed on as a map of strings.
 */
public class RbLocationManager {

    public void startLocation(MainActivity activity, RbLocationInterface locationInterface) {
        activity.requestLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                Map<String, String> map = new HashMap<>();
                // Success needs both ERROR_OK and a non-null location; otherwise the map carries
                // fail and the listener's reason as given.
                if (error == TencentLocation.ERROR_OK && location != null) {
                    map.put("code", "success");
                    map.put("latitude", String.valueOf(location.getLatitude()));
                    map.put("longitude", String.valueOf(location.getLongitude()));
                    map.put("accuracy", String.valueOf(location.getAccuracy()));
                } else {
                    map.put("code", "fail");
                    map.put("reason", reason);
                }
                locationInterface.onLocationResult(map);
            }

            // Status updates produce no result; only onLocationChanged calls locationInterface.
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        });
    }
}
