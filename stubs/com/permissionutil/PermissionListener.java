// Stand-in for the com.permissionutil run-time permission library, which no registry serves.
package com.permissionutil;

import java.util.List;

/** The answer to PermissionUtil.requestPermissions. */
public interface PermissionListener {

    /** Every permission asked for is granted. */
    void onGranted();

    /** Denied permissions that Android will ask for again. */
    void onDenied(List<String> deniedPermission);

    /** Denied permissions that Android will no longer ask for. */
    void onShouldShowRationale(List<String> deniedPermission);
}
