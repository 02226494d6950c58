// Stand-in for the Baidu device-id SDK's com.baidu.android.common.util.DeviceId (CUID), which no
// public registry serves. Only the member the app calls.
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device's CUID: here the upper-case MD5 hex of its ANDROID_ID, which is stable for the app
 * on the device.
 */
public final class DeviceId {

    private DeviceId() {
    }

    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
