/*
 * Extracts each entry of a zip archive into a target folder, making folders as needed and
 * overwriting files already there.
 */
package com.brivitor.sdk.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks the archive into the folder (made when missing).
     */
    public static void unZip(File zip, File destDir) throws IOException {
        destDir.mkdirs();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside destDir and is rejected; entries extracted before it stay on disk.
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                String destPath = destDir.getCanonicalPath();
                // Comparing against destPath plus the separator keeps a sibling folder such as
                // dest2 from passing as dest.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list a file before its folder entry, or with no folder entry at
                // all, so the parent is made here.
                out.getParentFile().mkdirs();
                // Each entry is copied in 8 KB chunks, and both of its streams are closed before
                // the next entry.
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
