/*
 * A binder interface with one call, onInstallFinished, which carries an int install result to a
 * listener that may live in another process. Stub is the receiving side: a subclass implements
 * onInstallFinished, and onTransact unpacks an incoming transaction into that call. asInterface
 * gives callers either the local Stub itself or a Proxy. The Proxy writes the int into a Parcel,
 * transacts synchronously and rethrows any exception that the remote side wrote back.
 */
package com.baidu.veloce.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a plugin install: the result code (1 = installed, others failed), across
 * processes as AIDL gives it.
 */
public interface IAppInstallCallback extends IInterface {
    void onInstallFinished(int result) throws RemoteException;

    abstract class Stub extends Binder implements IAppInstallCallback {
        private static final String DESCRIPTOR = "com.baidu.veloce.pm.IAppInstallCallback";
        static final int TRANSACTION_onInstallFinished = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface finds the object attached
         * under DESCRIPTOR and returns it as is, so calls skip parceling. A remote binder is
         * wrapped in a Proxy, and a null binder gives null.
         */
        public static IAppInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppInstallCallback) {
                return (IAppInstallCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Any other code, including the platform's descriptor query, goes to Binder's default
            // handling.
            if (code == TRANSACTION_onInstallFinished) {
                // Rejects a parcel whose leading interface token is not DESCRIPTOR before any int
                // is read from it.
                data.enforceInterface(DESCRIPTOR);
                onInstallFinished(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppInstallCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInstallFinished(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // Flags 0 make the call synchronous: the caller blocks until the remote
                    // onInstallFinished returns, and readException then rethrows its failure here.
                    mRemote.transact(TRANSACTION_onInstallFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
