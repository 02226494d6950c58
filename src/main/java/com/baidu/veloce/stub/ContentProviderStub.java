/*
 * Serves one call: when call() receives the method name held in callKey, it returns a Bundle with
 * this process's IVeloceAppClient binder under binderKey and its pid under pidKey. The data
 * methods (query, insert, update, delete, getType) store nothing and return null or 0. The twelve
 * empty subclasses StubP00 to StubP11 all run this same code.
 */
package com.baidu.veloce.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.client.IVeloceAppClient;
import com.baidu.veloce.client.VeloceAppClientImpl;
import com.baidu.veloce.helper.bundle.BundleBinderHelper;

/**
 * The nested subclasses add no code and differ only by class name.
 */
public abstract class ContentProviderStub extends ContentProvider {

    public static class StubP00 extends ContentProviderStub {
    }

    public static class StubP01 extends ContentProviderStub {
    }

    public static class StubP02 extends ContentProviderStub {
    }

    public static class StubP03 extends ContentProviderStub {
    }

    public static class StubP04 extends ContentProviderStub {
    }

    public static class StubP05 extends ContentProviderStub {
    }

    public static class StubP06 extends ContentProviderStub {
    }

    public static class StubP07 extends ContentProviderStub {
    }

    public static class StubP08 extends ContentProviderStub {
    }

    public static class StubP09 extends ContentProviderStub {
    }

    public static class StubP10 extends ContentProviderStub {
    }

    public static class StubP11 extends ContentProviderStub {
    }

    /**
     * Built once when the class loads; for a host package "a.b" the authority is "a.b.app_stub_P".
     */
    public static final String authority = VeloceCommonConfig.getHostPackage()
            + ".app_stub_P";
    /**
     * These keys are public, non-final statics, and the side reading the reply must use the same
     * values.
     */
    public static String callKey = "stub_cp_call";
    public static String pidKey = "stub_cp_pid";
    public static String binderKey = "veloce_client_binder";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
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
    public boolean onCreate() {
        // Reports a successful load without setting anything up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the veloce client binder and the current pid when called with the stub call key.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        VeloceLog.debug("ContentProviderStub", "call():method=" + method);
        // Calling equals on callKey means a null method simply gets a null reply instead of
        // throwing.
        if (callKey.equals(method)) {
            IVeloceAppClient.Stub client = VeloceAppClientImpl.getInstance();
            Bundle bundle = new Bundle();
            // The binder and Process.myPid() go back together, so the caller learns both the
            // client object and the process it lives in.
            BundleBinderHelper.putBinder(bundle, binderKey, client.asBinder());
            bundle.putInt(pidKey, Process.myPid());
            return bundle;
        } else {
            return null;
        }
    }
}
