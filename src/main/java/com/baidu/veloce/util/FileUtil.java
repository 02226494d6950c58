/*
 * Collects file-system helpers for deleting trees, moving or copying files, reading and writing
 * whole byte arrays, and summing sizes. moveOrCopy tries a rename first and falls back to a
 * channel copy; both paths first create the destination's parent directories through
 * ensureDirectory. The size helpers walk directories recursively. getSize and getDirLength give 0
 * for missing paths, while getDirSize gives a path's own length when it cannot list it. Debug
 * logging depends on a flag read once from the common config when the class loads.
 */
package com.baidu.veloce.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class FileUtil {

    public static final boolean DEBUG = VeloceCommonConfig.isDebug();

    /**
     * Deletes depth-first, so children go before their directory. The first child that fails to
     * delete stops the walk and returns false, leaving the remaining entries on disk.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                for (String child : files) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
        }
        // Also covers plain files and empty directories. File.delete returns false for a path that
        // does not exist.
        return file.delete();
    }

    public static boolean moveFile(File src, File dest) {
        ensureDirectory(dest.getParentFile());
        // renameTo reports failure by returning false rather than throwing, and moveOrCopy uses
        // that result to fall back to copying.
        return src.renameTo(dest);
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in = new FileInputStream(file);
            // Reads in 8 KB chunks into memory, so the whole file is held at once. Read failures
            // reach the caller, while close failures in finally are ignored.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            byte[] result = out.toByteArray();
            out.close();
            return result;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static long getDirSize(File f) {
        File[] files = f.listFiles();
        // listFiles returns null for a regular file or an unlistable path, and the path's own
        // length is returned in that case. For a missing path that length is 0.
        if (files == null) {
            return f.length();
        }
        long size = 0;
        for (File item : files) {
            if (item.isDirectory()) {
                size += getDirSize(item);
            } else {
                size += item.length();
            }
        }
        return size;
    }

    /**
     * Because the sum is assigned only after the walk returns, any exception leaves the result at
     * 0. The exception is logged only in debug builds.
     */
    public static long getSize(@NonNull final File file) {
        if (!file.exists()) {
            return 0;
        }
        long size = 0;
        try {
            if (file.isDirectory()) {
                size += getDirLength(file);
            } else {
                size += getFileLength(file);
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.d("FileUtil", file.getPath() + " is wrong path!");
            }
        }
        return size;
    }

    /**
     * Returns 0 for a missing file. File.length itself also returns 0 when the length cannot be
     * read.
     */
    public static long getFileLength(@NonNull final File file) {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        } else {
            if (DEBUG) {
                Log.d("FileUtil", file.getPath() + " not exist!");
            }
        }
        return size;
    }

    public static long getDirLength(@NonNull final File file) {
        if (!file.exists()) {
            return 0L;
        }
        long size = 0L;
        File[] fileList = file.listFiles();
        // Unlike getDirSize, a path that cannot be listed contributes 0 rather than its own
        // length.
        if (fileList == null) {
            return 0L;
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getDirLength(f);
            } else {
                size += getFileLength(f);
            }
        }
        return size;
    }

    /**
     * Returns the path whether or not mkdirs succeeded. A null dir, such as the parent of a root
     * path, returns null.
     */
    public static String ensureDirectory(File dir) {
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static boolean deleteByPath(String path) {
        // Empty or null paths return false without touching the disk.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static long getSizeByPath(@NonNull String path) {
        return getSize(new File(path));
    }

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        ReadableByteChannel src = null;
        FileOutputStream out = null;
        FileChannel dest = null;
        try {
            // Wraps the array in a channel and transfers its bytes starting at position 0. Opening
            // the FileOutputStream truncates any existing file first.
            src = Channels.newChannel(new ByteArrayInputStream(bytes));
            out = new FileOutputStream(file);
            dest = out.getChannel();
            dest.transferFrom(src, 0, bytes.length);
        } finally {
            if (out != null) {
                // Closing the stream also closes its channel, so the later dest.close has no
                // further effect.
                out.close();
            }
            if (src != null) {
                src.close();
            }
            if (dest != null) {
                dest.close();
            }
        }
    }

    public static void copyFile(File src, File dest) {
        ensureDirectory(dest.getParentFile());
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            // Copies through a 1 KB buffer. After each read, the limit is set to the filled
            // position and the position reset to 0, which works like flip, so only the bytes just
            // read are written.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            while (true) {
                buffer.clear();
                int r = inChannel.read(buffer);
                if (r == -1) {
                    break;
                }
                buffer.limit(buffer.position());
                buffer.position(0);
                outChannel.write(buffer);
            }
        } catch (IOException e) {
            // Errors are printed rather than thrown, so callers such as moveOrCopy get no signal
            // that the copy failed.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void moveOrCopy(String src, String dest) {
        // Empty arguments do nothing. When the rename fails, the source is copied and left where
        // it is.
        if (TextUtils.isEmpty(src)
                || TextUtils.isEmpty(dest)) {
            return;
        }
        boolean moveResult = FileUtil.moveFile(new File(src), new File(dest));
        if (!moveResult) {
            copyFile(new File(src), new File(dest));
        }
    }

    /**
     * Null is ignored, and every Exception from close is swallowed, including runtime ones.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
