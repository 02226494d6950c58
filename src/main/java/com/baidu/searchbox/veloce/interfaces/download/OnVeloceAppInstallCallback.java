package com.baidu.searchbox.veloce.interfaces.download;

import android.os.RemoteException;

/**
 * Told how an install through the API goes: its progress in percent, then its result (1 done,
 * 0 failed, 2 the download was bad).
 */
public interface OnVeloceAppInstallCallback {
    void onInstallFinished(int result) throws RemoteException;

    void onInstallProgress(int progress) throws RemoteException;
}
