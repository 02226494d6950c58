package com.baidu.gamebox.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures kept on the device.
 */
public class PicUtil {

    /**
     * Writes the bitmap as a PNG file name in folder, dated lastModify (ms; 0 keeps the time of
     * writing).
     */
    public static void saveMyBitmap(String folder, String name, Bitmap bitmap, long lastModify) throws IOException {
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (lastModify > 0) {
            file.setLastModified(lastModify);
        }
    }
}
