// Stand-in for XXPermissions' OnPermissionCallback (XXPermissions is not served): the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the permissions are granted; all tells which. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; never: the user asked not to be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
