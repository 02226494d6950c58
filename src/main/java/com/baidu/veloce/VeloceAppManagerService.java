package com.baidu.veloce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.veloce.pm.VeloceAppManagerImpl;

/**
 * The runtime's app-manager server, bound by AppManagerClient in every process of the host: it
 * runs in the host's main process and hands out the one VeloceAppManagerImpl.
 */
public class VeloceAppManagerService extends Service {
    private static VeloceAppManagerImpl sAppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (VeloceAppManagerService.class) {
            if (sAppManager == null) {
                VeloceAppManagerImpl appManager = new VeloceAppManagerImpl(getApplicationContext());
                appManager.onCreate();
                sAppManager = appManager;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sAppManager;
    }

    @Override
    public void onDestroy() {
        synchronized (VeloceAppManagerService.class) {
            if (sAppManager != null) {
                sAppManager.onDestroy();
                sAppManager = null;
            }
        }
        super.onDestroy();
    }
}
