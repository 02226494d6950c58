/*
 * Unpacks a zip archive into a folder, entry by entry, through a helper that only holds the
 * Context it was made with. upZipFile reads entries in order and stops at the first entry whose
 * canonical path is not inside the folder. It creates directories for directory entries and for
 * each file's parents, and streams file bytes out through one shared 8 KB buffer.
 */
package com.brivitor.playsdk.helper;

import android.content.Context;

import com.brivitor.playsdk.Rlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded native library.
 */
public class DynamicLoadLibHelper {
    private final Context mContext;

    private DynamicLoadLibHelper(Context context) {
        mContext = context;
    }

    public static DynamicLoadLibHelper newInstance(Context context) {
        return new DynamicLoadLibHelper(context);
    }

    /**
     * Unpacks the zip's files into the folder (entries that would leave it are refused).
     *
     * @return true when at least one file was unpacked
     */
    public boolean upZipFile(File zipFile, String folderPath) throws Exception {
        File folder = new File(folderPath);
        // The trailing separator keeps a sibling folder such as "lib2" from passing the prefix
        // test for "lib", and canonical paths resolve any ".." in entry names.
        String root = folder.getCanonicalPath() + File.separator;
        boolean unpacked = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    Rlog.w("upZipFile() entry outside the folder: " + entry.getName());
                    // Files written before the refused entry stay on disk, yet the method returns
                    // false.
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                // Only file entries count, so a zip holding nothing but directories returns false.
                unpacked = true;
            }
        }
        return unpacked;
    }
}
