package com.brivitor.sdk.basic.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions that the player uses and the SDK's folders.
 */
public final class PermissionHelper2 {

    private static final String[] PLAYER_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private PermissionHelper2() {
    }

    /**
     * @return the player's permissions that the app holds
     */
    public static String[] getPermissionList(Context context) {
        List<String> granted = new ArrayList<>();
        for (String permission : PLAYER_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        return granted.toArray(new String[0]);
    }
}
