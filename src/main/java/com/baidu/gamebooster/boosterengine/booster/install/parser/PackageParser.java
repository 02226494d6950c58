package com.baidu.gamebooster.boosterengine.booster.install.parser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A downloaded package archive (.apks, .xapk): a zip of APKs, unpacked beside it into a folder
 * named after it (the folder that Downloader deletes once the game is installed).
 */
public abstract class PackageParser {

    protected final String path;
    private List<String> apkPaths;

    protected PackageParser(String path) {
        this.path = path;
    }

    /**
     * The archive's APKs, unpacked; null when it can't be read.
     */
    public List<String> getApkPaths() {
        if (apkPaths == null) {
            try {
                apkPaths = unpack();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return apkPaths;
    }

    private List<String> unpack() throws IOException {
        File dir = new File(path.substring(0, path.lastIndexOf('.')));
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        try (ZipFile zip = new ZipFile(path)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.endsWith(".apk")) {
                    continue;
                }
                File out = new File(dir, name);
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        os.write(buffer, 0, n);
                    }
                }
                paths.add(out.getPath());
            }
        }
        return paths;
    }

    /**
     * Without session installs (before Android 5) only the base APK can go to the system installer.
     */
    public void install(Activity activity) {
        List<String> paths = getApkPaths();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String base = paths.get(0);
        for (String p : paths) {
            if (p.endsWith("base.apk")) {
                base = p;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(base)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
