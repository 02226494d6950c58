/*
 * On create, the screen binds the title bar and the cache row, and ClearCacheItem fills the row. A
 * tap on the button disables it and clears Glide's memory cache on the main thread. A pool task
 * then clears Glide's disk cache and empties the internal and external cache folders, and returns
 * through runOnUiThread to re-enable the button, fill the row again and show a toast. Glide
 * requires clearMemory on the main thread and clearDiskCache off it, which fixes where each call
 * runs.
 */
package com.baidu.yunapp.wk.module.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import lib.core.ui.titlebar.listener.BackStackListener;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.fragment.item.ClearCacheItem;
import com.bumptech.glide.Glide;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.DxTitleBar;

import java.io.File;

/**
 * Clear-cache screen: shows the size of the app's cache and, on the button, empties the cache
 * folders (Glide's image cache included) off the main thread, then shows the new size.
 */
public class ClearCacheActivity extends BaseActivity
        implements View.OnClickListener, BackStackListener {
    public DxTitleBar mTitleBar;
    public View mCacheRow;
    public View mClearBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);

        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(R.string.myitem_clear_cache);
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleGravity(Gravity.CENTER);
        mTitleBar.setBackIcon(R.drawable.ic_back);

        mCacheRow = findViewById(R.id.cache_row);
        mClearBtn = findViewById(R.id.clear_cache_btn);
        mClearBtn.setOnClickListener(this);

        ClearCacheItem.INSTANCE.cacheItem(mCacheRow);
    }

    @Override
    public void onBackStack() {
        // The title bar's back icon behaves like the system back key.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (mClearBtn == v) {
            // The button stays disabled until the task is done, so repeated taps start no second
            // run.
            mClearBtn.setEnabled(false);
            Glide.get(this).clearMemory();
            DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                @Override
                public void run() {
                    // The task holds the application context, so this call does not depend on the
                    // activity.
                    Glide.get(getApplicationContext()).clearDiskCache();
                    deleteChildren(getCacheDir());
                    // getExternalCacheDir can return null when external storage is not available;
                    // deleteChildren returns early on null.
                    deleteChildren(getExternalCacheDir());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have closed while files were deleted, so its views
                            // are left alone in that case.
                            if (isFinishing()) {
                                return;
                            }
                            mClearBtn.setEnabled(true);
                            ClearCacheItem.INSTANCE.cacheItem(mCacheRow);
                            ToastUtils.toast(ClearCacheActivity.this, R.string.clear_cache_done, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    }

    /**
     * Deletes what the folder holds and keeps the folder itself.
     */
    private static void deleteChildren(File dir) {
        // listFiles gives null for a path that is not a readable directory, and that ends the
        // call.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are emptied first, because File.delete fails on a non-empty
                // directory; a failed delete is ignored.
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
