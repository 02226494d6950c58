package com.baidu.yunapp.wk.module.game.fragment.item;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;

import java.io.File;

/**
 * The "clear cache" row: shows how much the app's cache folders (internal and external) hold.
 * ClearCacheActivity does the clearing.
 */
public final class ClearCacheItem {
    public static final ClearCacheItem INSTANCE = new ClearCacheItem();

    private ClearCacheItem() {
    }

    /**
     * Puts the current cache size into the row's cache_size text.
     */
    public void cacheItem(View item) {
        TextView size = item.findViewById(R.id.cache_size);
        size.setText(Formatter.formatFileSize(item.getContext(), getCacheSize(item.getContext())));
    }

    public long getCacheSize(Context context) {
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
