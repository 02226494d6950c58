/*
 * Reads the signing certificates of an APK file and of the host package through the PackageManager
 * of the context that VeloceRuntime gives. It reports whether the two sets match. Each set becomes
 * sorted strings, so the order of the certificates does not matter.
 */
package com.baidu.searchbox.veloce.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;

import java.util.Arrays;

/**
 * Checks that a plugin APK is signed with the host's own certificates.
 */
public class SignatureChecker {

    public static boolean checkSignature(String apkPath) {
        Context host = VeloceRuntime.getHostContext();
        // Without a host context or a path no check can be made, so the answer is false.
        if (host == null || apkPath == null) {
            return false;
        }
        try {
            PackageManager pm = host.getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(host.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] apkSignatures = apk != null ? apk.signatures : null;
            // An APK with no readable signatures fails. Otherwise {A,B} matches {B,A}, but an
            // extra or repeated certificate on either side fails.
            return apkSignatures != null && apkSignatures.length > 0 && own.signatures != null
                    && Arrays.equals(sorted(apkSignatures), sorted(own.signatures));
        } catch (Exception e) {
            // Any failure, such as the host package not being found, counts as a mismatch.
            return false;
        }
    }

    private static String[] sorted(Signature[] signatures) {
        String[] chars = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            chars[i] = signatures[i].toCharsString();
        }
        Arrays.sort(chars);
        return chars;
    }
}
