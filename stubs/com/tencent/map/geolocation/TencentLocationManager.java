// Stand-in for Tencent location's TencentLocationManager (the Tencent location SDK is not usable here):
// a single fix from Android's LocationManager, the last known one of the preferred provider (GPS when
// the request is GPS-first, else network) or of the other, or else the next update of an enabled one.
// It locates only after the user agreed to the privacy terms.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private static boolean userAgreePrivacy;
    private final Context context;
    private final LocationManager locationManager;

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    /** Returns 0 when the request is taken; the fix or the failure reaches the listener on the looper. */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        Handler handler = new Handler(looper);
        if (!userAgreePrivacy) {
            handler.post(() -> listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "privacy not agreed"));
            return 0;
        }
        String[] providers = request.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        try {
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    handler.post(() -> listener.onLocationChanged(new TencentLocation(last), TencentLocation.ERROR_OK, "OK"));
                    return 0;
                }
            }
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            locationManager.removeUpdates(this);
                            listener.onLocationChanged(new TencentLocation(location), TencentLocation.ERROR_OK, "OK");
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, looper);
                    return 0;
                }
            }
            handler.post(() -> listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "location is off"));
        } catch (SecurityException e) {
            handler.post(() -> listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, e.getMessage()));
        }
        return 0;
    }
}
