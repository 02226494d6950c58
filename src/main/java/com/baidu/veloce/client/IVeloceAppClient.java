/*
 * Defines a two-call Binder interface for a client process: one call asks for a content provider's
 * binder given a ProviderInfo, and the other asks the process to finish its activities. Stub is
 * the receiving side, where onTransact checks the interface token, reads the arguments, calls the
 * abstract method and writes the reply. Proxy is the calling side, which writes the token and
 * arguments, transacts with the remote binder and reads back the exception header and result.
 * asInterface returns the Stub itself for a same-process caller and otherwise wraps the binder in
 * a Proxy. Both sides must agree on the transaction codes and on the order in which values are
 * written and read.
 */
package com.baidu.veloce.client;

import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVeloceAppClient extends IInterface {

    abstract class Stub extends Binder implements IVeloceAppClient {

        /**
         * This is written as the interface token by Proxy and checked by enforceInterface in
         * onTransact, so both ends must use the identical string or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.baidu.veloce.client.IVeloceAppClient";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is how
            // asInterface recognizes a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVeloceAppClient interface, generating a proxy if needed.
         */
        public static IVeloceAppClient asInterface(IBinder obj) {
            // A null binder yields a null interface, not a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned as is, so same-process calls skip parceling entirely.
            if ((iin != null) && (iin instanceof IVeloceAppClient)) {
                return (IVeloceAppClient) iin;
            }
            return new IVeloceAppClient.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query so it can learn which interface this
                // binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_acquireProviderClient:
                    data.enforceInterface(DESCRIPTOR);
                    ProviderInfo provider;
                    // The leading int is a presence flag matching Proxy: nonzero means a
                    // ProviderInfo follows, and zero means null was sent.
                    if (data.readInt() != 0) {
                        provider = ProviderInfo.CREATOR.createFromParcel(data);
                    } else {
                        provider = null;
                    }
                    IBinder binder = this.acquireProviderClient(provider);
                    // The no-exception header must come before the binder, because Proxy calls
                    // readException before readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_finishProcessActivities:
                    data.enforceInterface(DESCRIPTOR);
                    this.finishProcessActivities();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not define fall through to the Binder default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and reordering them
         * changes the wire protocol for both sides.
         */
        public static final int TRANSACTION_acquireProviderClient = (IBinder.FIRST_CALL_TRANSACTION);

        public static final int TRANSACTION_finishProcessActivities = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static class Proxy implements IVeloceAppClient {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder acquireProviderClient(ProviderInfo provider) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (provider != null) {
                        data.writeInt(1);
                        provider.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a synchronous call that blocks until the stub has written
                    // its reply.
                    mRemote.transact(TRANSACTION_acquireProviderClient, data, reply, 0);
                    // Rethrows any exception the stub side recorded in the reply, before the
                    // result is read.
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void finishProcessActivities() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, because this call takes no arguments.
                    mRemote.transact(TRANSACTION_finishProcessActivities, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    IBinder acquireProviderClient(ProviderInfo providerInfo) throws RemoteException;

    void finishProcessActivities() throws RemoteException;

}
