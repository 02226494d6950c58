/*
 * Exposes a content provider whose only working entry is call(). It lets a caller ask, through
 * AppManagerClient, whether a Veloce activity is running, while query, insert, update, delete and
 * getType answer null or 0.
 */
package com.baidu.veloce.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.pm.AppManagerClient;

/**
 * Veloce ContentProvider.
 */
public class VeloceContentProvider extends ContentProvider {

    /**
     * Computed once at class initialization from the host package name; for example, package "a.b"
     * gives "a.b.veloce_server_provider".
     */
    public static final String AUTHORITY = VeloceCore.getInstance().getPackageName() + ".veloce_server_provider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The answer comes back in a new Bundle under the key "result_has_running_activity".
        if ("has_running_activity".equals(method)) {
            Bundle b = new Bundle();
            boolean hasRunningActivity = AppManagerClient.getInstance().hasRunningVeloceActivity();
            b.putBoolean("result_has_running_activity", hasRunningActivity);
            return b;
        }

        // Any other method name goes to ContentProvider's default implementation, which returns
        // null.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
