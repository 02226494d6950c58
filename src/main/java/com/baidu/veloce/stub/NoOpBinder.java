/*
 * Implements IBinder with no behaviour: its boolean checks return false, its lookups return null,
 * and dump, dumpAsync, linkToDeath and shellCommand do nothing. Code that holds it gets an IBinder
 * object that reports itself dead and never delivers a transaction.
 */
package com.baidu.veloce.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.io.FileDescriptor;

public class NoOpBinder implements IBinder {
    @Override
    public void dump(FileDescriptor fd, String[] args) {
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) {
    }

    @Override
    public String getInterfaceDescriptor() {
        return null;
    }

    @Override
    public boolean isBinderAlive() {
        // Both isBinderAlive and pingBinder return false, so callers see this binder as dead.
        return false;
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
    }

    @Override
    public boolean pingBinder() {
        return false;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) {
        // Nothing is sent, and false reports the transaction as not handled.
        return false;
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) {
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return false;
    }
}
