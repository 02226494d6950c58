/*
 * Base for local services that, on creation, look up their own service info and pass it to
 * AppManagerClient.onServiceCreated before the normal Service startup. They start with the default
 * behavior and refuse binding. The eleven nested subclasses add no code; because the ComponentName
 * is built from getClass(), each one looks up the info registered for its own class.
 */
package com.baidu.veloce.preload;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.pm.AppManagerClient;

public abstract class VeloceLocalService extends Service {
    public static class P01 extends VeloceLocalService {
    }

    public static class P02 extends VeloceLocalService {
    }

    public static class P03 extends VeloceLocalService {
    }

    public static class P04 extends VeloceLocalService {
    }

    public static class P05 extends VeloceLocalService {
    }

    public static class P06 extends VeloceLocalService {
    }

    public static class P07 extends VeloceLocalService {
    }

    public static class P08 extends VeloceLocalService {
    }

    public static class P09 extends VeloceLocalService {
    }

    public static class P10 extends VeloceLocalService {
    }

    public static class P11 extends VeloceLocalService {
    }

    @Override
    public void onCreate() {
        try {
            // Errors are logged and swallowed, so super.onCreate still runs even if the lookup or
            // the client call fails.
            AppManagerClient.getInstance().onServiceCreated(getPackageManager().getServiceInfo(new ComponentName(this, getClass()), 65536), null);
        } catch (PackageManager.NameNotFoundException e) {
            VeloceLog.error("VeloceLocalService", e);
        } catch (Exception e) {
            VeloceLog.error("VeloceLocalService", e);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bind requests receive no binder.
        return null;
    }
}
