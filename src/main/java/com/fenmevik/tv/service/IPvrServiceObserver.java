/*
 * Defines two callbacks that cross process boundaries over Binder. A holder of a bare IBinder
 * calls Stub.asInterface and gets one of two things: the local implementation when it lives in the
 * same process, or a Proxy. For each call, the Proxy writes the interface token and the arguments
 * into a Parcel and sends it with a blocking transact. The receiving Stub's onTransact checks the
 * token, reads the arguments back in the same order and calls the subclass. Both ends must agree
 * on the descriptor, the transaction codes and the field order.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.pvr.PvrRecordInfo;

/**
 * Called by the PVR service.
 */
public interface IPvrServiceObserver extends IInterface {
    void notifyRecordStatus(PvrRecordInfo info) throws RemoteException;

    void notifyPlayerStatus(int playerId, int length, int position, int status, long aout, long rate) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IPvrServiceObserver {
        /**
         * The Proxy writes this token first in every request, and enforceInterface checks it on
         * arrival. It is also the key that attachInterface stores the local object under, so
         * queryLocalInterface finds that object only when the strings are identical.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IPvrServiceObserver";
        /**
         * These codes select the case in onTransact. Both processes must use the same numbering,
         * so reordering the codes on one side would deliver record-status calls to the
         * player-status case and the reverse.
         */
        static final int TRANSACTION_notifyRecordStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_notifyPlayerStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so that asInterface called in the same
            // process returns it directly and no parceling takes place.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder owned by this process gives back the Stub itself.
         * Any other binder is wrapped in a new Proxy on every call.
         */
        public static IPvrServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPvrServiceObserver) {
                return (IPvrServiceObserver) iface;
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
            case TRANSACTION_notifyRecordStatus: {
                data.enforceInterface(DESCRIPTOR);
                // A leading int marks presence. A 0 means the Proxy sent null and no body follows.
                // Any other value means a PvrRecordInfo follows, and its CREATOR rebuilds it from
                // the bytes that writeToParcel produced.
                PvrRecordInfo _arg0 = ((0!=data.readInt())?(PvrRecordInfo.CREATOR.createFromParcel(data)):(null));
                this.notifyRecordStatus(_arg0);
                // Writes an exception-free header so the Proxy's readException returns normally.
                // This call sends no result after the header.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyPlayerStatus: {
                data.enforceInterface(DESCRIPTOR);
                // Reads four ints and then two longs, exactly matching the Proxy's write order.
                // Reading a long where an int was written would shift every later value.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                long _arg4 = data.readLong();
                long _arg5 = data.readLong();
                this.notifyPlayerStatus(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            }
            // Any code not handled above goes to Binder's own handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPvrServiceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyRecordStatus(PvrRecordInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info!=null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call. The thread blocks until the receiving
                    // onTransact has run and a reply exists.
                    mRemote.transact(Stub.TRANSACTION_notifyRecordStatus, _data, _reply, 0);
                    // Rethrows an exception that the receiver reported in the reply. Otherwise it
                    // just consumes the header.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws,
                    // and they must not be used after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyPlayerStatus(int playerId, int length, int position, int status, long aout, long rate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeInt(length);
                    _data.writeInt(position);
                    _data.writeInt(status);
                    _data.writeLong(aout);
                    _data.writeLong(rate);
                    mRemote.transact(Stub.TRANSACTION_notifyPlayerStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
