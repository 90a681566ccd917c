/*
 * Carries a single notification of two ints, scope then key, across a binder. A sender holding a
 * Proxy writes the interface token and both ints into a Parcel and makes a blocking transact call.
 * The receiving Stub checks the token, reads the ints in the same order and hands them to the
 * subclass's onConfigChanged. Both classes share DESCRIPTOR and the transaction code, so the
 * Proxy's write order and the Stub's read order must stay matched.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the configuration service when a value changes.
 */
public interface IConfigurationServiceObserver extends IInterface {
    void onConfigChanged(int scope, int key) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IConfigurationServiceObserver {
        /**
         * Interface token: the proxy writes it first, enforceInterface rejects a parcel that
         * carries a different one, and INTERFACE_TRANSACTION replies with it.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IConfigurationServiceObserver";
        static final int TRANSACTION_onConfigChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and an object living in this process is returned as itself;
         * anything else is wrapped in a new Proxy on every call.
         */
        public static IConfigurationServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IConfigurationServiceObserver) {
                return (IConfigurationServiceObserver) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onConfigChanged: {
                data.enforceInterface(DESCRIPTOR);
                // The reads follow the proxy's writes, scope first and then key, so swapping
                // either side would swap the two values.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.onConfigChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConfigurationServiceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConfigChanged(int scope, int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(scope);
                    _data.writeInt(key);
                    // Flags 0 make this call block until the stub has replied; readException then
                    // rethrows anything the receiver reported.
                    mRemote.transact(Stub.TRANSACTION_onConfigChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
