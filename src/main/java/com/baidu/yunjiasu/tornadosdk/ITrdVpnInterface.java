/*
 * Binder plumbing for a single stop() call. The service side extends Stub and implements stop. A
 * client passes the IBinder it receives to asInterface: in the same process it gets the service
 * object itself, in another process it gets a Proxy. The Proxy marshals each stop() into a
 * transaction that Stub.onTransact unpacks and runs.
 */
package com.baidu.yunjiasu.tornadosdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The VPN service's remote interface (interface ITrdVpnInterface { void stop(); }), in the form
 * that the AIDL compiler gives it: the service runs in its own process.
 */
public interface ITrdVpnInterface extends IInterface {

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements ITrdVpnInterface {
        /**
         * Both sides must use the same value. The proxy writes it as the interface token,
         * onTransact checks it, and it is also the answer to the interface query.
         */
        private static final String DESCRIPTOR = "com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface";
        /**
         * The transaction code for stop; the Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrdVpnInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object is called directly, with no parcels.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITrdVpnInterface) {
                return (ITrdVpnInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_stop) {
                // Rejects a parcel whose interface token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                stop();
                // Marks success, so the Proxy's readException returns normally.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrdVpnInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking call that waits for the reply. readException
                    // rethrows an exception that the service side wrote into it.
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
