/*
 * Defines a one-method callback contract that carries a string notification across processes by
 * Binder. A client subclasses Stub and registers it through ICasRemoteService.registerObserver,
 * whose receiving side turns the binder back into this interface with asInterface. When the
 * observer is remote, that side holds a Proxy whose casNotification writes the string into a
 * Parcel and blocks until the client's onTransact has run its casNotification.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the CAS service.
 */
public interface ICasServiceObserver extends IInterface {
    void casNotification(String suffix) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements ICasServiceObserver {
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.ICasServiceObserver";
        /**
         * This is the only call code besides the descriptor query; any other code reaches Binder's
         * default handling.
         */
        static final int TRANSACTION_casNotification = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the Stub itself, so casNotification then runs directly on the
         * calling thread without parcelling.
         */
        public static ICasServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ICasServiceObserver) {
                return (ICasServiceObserver) iface;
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
            case TRANSACTION_casNotification: {
                data.enforceInterface(DESCRIPTOR);
                // The string may be null, since writeString accepts null and readString returns
                // it.
                String _arg0 = data.readString();
                this.casNotification(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICasServiceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void casNotification(String suffix) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(suffix);
                    // The call is synchronous: the notifying thread waits until the observer
                    // returns, so a slow observer delays the sender.
                    mRemote.transact(Stub.TRANSACTION_casNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
