/*
 * Builds a device identifier by hashing the Android ID joined with the build serial through MD5.
 * It keeps only the middle 16 hex characters of the digest.
 */
package com.baidu.veloce.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdUtil {

    public static String TAG = "DeviceInfo";

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Starts empty, so if reading the Android ID throws, the ID comes from the serial alone. A
        // null Android ID turns into the text "null" once the serial is appended.
        String pseudoID = "";
        try {
            pseudoID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            VeloceLog.logError(TAG, t.toString());
        }
        String serial = Build.SERIAL;
        pseudoID += serial;
        try {
            // If MD5 is unavailable, the unhashed concatenation is returned.
            pseudoID = md5(pseudoID);
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        return pseudoID;
    }

    public static String md5(String string) throws NoSuchAlgorithmException {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        md5Digest.update(string.getBytes());
        byte[] digests = md5Digest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : digests) {
            String hex = Integer.toHexString(b & 0xff);
            // Pads single-digit values so each byte gives exactly two characters. For example,
            // byte 0x0A gives "a", which becomes "0a".
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        // A 16-byte digest gives 32 hex characters, and substring(8, 24) keeps characters 8
        // through 23, which is 16 characters.
        return sb.toString().substring(8, 24);
    }

}
