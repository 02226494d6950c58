package com.baidu.gamebox.common.permission;

import java.util.List;

/**
 * Hears the answer to a permission request made with PermissionHelper.with(..).request():
 * granted when every asked permission is granted, else denied with the ones refused.
 */
public interface PermissionCallbacks {
    void onPermissionGranted(int requestCode, List<String> permissionsGranted);

    void onPermissionDenied(int requestCode, List<String> permissionsDenied);
}
