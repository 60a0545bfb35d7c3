// Stand-in for XXPermissions' Permission constants (XXPermissions is not served).
package com.hjq.permissions;

import android.Manifest;

/**
 * Android manifest permission names, plus a Bluetooth permission group.
 */
public final class Permission {
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String CAMERA = Manifest.permission.CAMERA;

    public static final class Group {
        public static final String[] BLUETOOTH = new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE};
    }
}
