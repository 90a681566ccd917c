/*
 * Lets a service report an int status to a callback object that may live in another process, over
 * Binder. The receiving side subclasses Stub and implements the one method. The sending side turns
 * the receiver's IBinder into an IPictureServiceObserver with Stub.asInterface, getting the object
 * itself in the same process or a Proxy otherwise. Proxy writes the descriptor and then the status
 * into a Parcel, and Stub.onTransact reads them back in that order before calling the method.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the picture service.
 */
public interface IPictureServiceObserver extends IInterface {
    void onCaptureScreenShotStatusChanged(int status) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IPictureServiceObserver {
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IPictureServiceObserver";
        /**
         * Proxy and Stub must agree on this code; changing it breaks peers built against the old
         * value.
         */
        static final int TRANSACTION_onCaptureScreenShotStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPictureServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds the object only when it was attached under DESCRIPTOR in this process, so
            // local callers skip Parcel marshalling and call the method directly.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPictureServiceObserver) {
                return (IPictureServiceObserver) iface;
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
            case TRANSACTION_onCaptureScreenShotStatusChanged: {
                // Throws SecurityException if the sender's interface token differs, before the
                // status is read.
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.onCaptureScreenShotStatusChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPictureServiceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCaptureScreenShotStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // Flags 0 make the call synchronous: the caller blocks until the receiver's
                    // method returns, and readException then rethrows anything the receiver wrote
                    // back in place of the no-exception header.
                    mRemote.transact(Stub.TRANSACTION_onCaptureScreenShotStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
