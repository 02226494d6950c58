/*
 * A ContentProvider in the host's main process that only answers call(): IpcClient.send builds its
 * URI from getAuthority, and an inner_stat_event call hands the event int, package and extra
 * Bundle to VeloceStatistic.statEvent.
 */
package com.baidu.veloce.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.searchbox.veloce.api.inner.VeloceStatistic;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;

/**
 * The host's main process end of IpcClient: a plugin process's statistic event ("inner_stat_event")
 * reaches the host bridge here.
 */
public class VeloceIpcMainProvider extends ContentProvider {

    public static String getAuthority() {
        // Both ends derive the authority from the host package; for example, host example.host
        // gives example.host.veloce_ipc_main, which must match the authority this provider is
        // declared with.
        return VeloceRuntime.getHostPkg() + ".veloce_ipc_main";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Other methods and null extras are ignored, and a missing event key reads as 0; the null
        // return gives IpcClient nothing back.
        if ("inner_stat_event".equals(method) && extras != null) {
            VeloceStatistic.statEvent(extras.getInt("event"), extras.getString("package"), extras.getBundle("extra"));
        }
        return null;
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
