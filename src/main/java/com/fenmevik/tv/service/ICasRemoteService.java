/*
 * Defines a Binder contract for a remote CAS service. Through it a client reads smartcard info and
 * status, reads mail info, sets mail status, and registers or unregisters observers. A caller
 * turns an IBinder into this interface with Stub.asInterface, which returns the local object when
 * it lives in the same process and otherwise wraps the binder in Proxy. Proxy writes the interface
 * token and arguments into a Parcel, makes a blocking transact with a method code, and reads back
 * an exception header and a result. Stub.onTransact reads the same fields in the same order and
 * calls the subclass's method, so both sides must agree on codes and field order.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.cas.CasInfo;

/**
 * Binder interface ICasRemoteService.
 */
public interface ICasRemoteService extends IInterface {
    /**
     * Sends the observer's binder across. The service side rebuilds it as an ICasServiceObserver,
     * so its callbacks cross back through that interface's Proxy.
     */
    void registerObserver(ICasServiceObserver observer) throws RemoteException;

    void unregisterObserver(ICasServiceObserver observer) throws RemoteException;

    /**
     * Yields null when the service implementation returns null; the reply carries this as a lone 0
     * marker.
     */
    CasInfo getSmartcardInfo() throws RemoteException;

    int getSmartcardStatus() throws RemoteException;

    /**
     * A null info travels as a lone 0 marker and reaches the service method as null. The int
     * result comes back unchanged.
     */
    int setMailStatus(CasInfo info) throws RemoteException;

    CasInfo getMailInfo() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements ICasRemoteService {
        /**
         * This token is written first in every request and checked by enforceInterface on arrival.
         * It is also the key under which attachInterface registers the Stub for local lookup.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.ICasRemoteService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, so registerObserver is
         * FIRST_CALL_TRANSACTION and getMailInfo is five above it. Proxy and onTransact must use
         * identical values, or a call lands in the wrong method.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSmartcardInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSmartcardStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setMailStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getMailInfo = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // same-process callers skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is a local Stub of
         * this interface. Otherwise, including a local object of some other interface, it returns
         * a new Proxy.
         */
        public static ICasRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ICasRemoteService) {
                return (ICasRemoteService) iface;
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
            // Answers descriptor queries without a token check.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                // A null binder read here gives a null observer, which is passed on as is.
                ICasServiceObserver _arg0 = ICasServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                ICasServiceObserver _arg0 = ICasServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSmartcardInfo: {
                data.enforceInterface(DESCRIPTOR);
                CasInfo _result = this.getSmartcardInfo();
                reply.writeNoException();
                // A present object is prefixed with 1 and a null one is written as 0. Proxy reads
                // this int before deciding whether to unparcel.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getSmartcardStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getSmartcardStatus();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setMailStatus: {
                data.enforceInterface(DESCRIPTOR);
                // The presence marker is read first; CREATOR reads the object's fields only when
                // the marker is nonzero.
                CasInfo _arg0 = ((0!=data.readInt())?(CasInfo.CREATOR.createFromParcel(data)):(null));
                int _result = this.setMailStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getMailInfo: {
                data.enforceInterface(DESCRIPTOR);
                CasInfo _result = this.getMailInfo();
                reply.writeNoException();
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a binder in another process. Each method packs its call, waits for the
         * reply and unpacks it.
         */
        private static class Proxy implements ICasRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy back across Binder sends the
                // original reference.
                return mRemote;
            }

            @Override
            public void registerObserver(ICasServiceObserver observer) throws RemoteException {
                // Both parcels come from the system pool and are returned in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    // Flag 0 makes the call synchronous: this thread blocks until the service has
                    // run registerObserver and replied.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows an exception recorded by the service side. On success it consumes
                    // the no-exception header, so any result fields follow.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(ICasServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    mRemote.transact(Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CasInfo getSmartcardInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSmartcardInfo, _data, _reply, 0);
                    _reply.readException();
                    // The result is built before finally recycles the reply, because a recycled
                    // parcel must not be read.
                    CasInfo _result = ((0!=_reply.readInt())?(CasInfo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSmartcardStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSmartcardStatus, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMailStatus(CasInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the object's fields, or just 0 for null, matching the read
                    // in onTransact's setMailStatus case.
                    if ((info!=null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setMailStatus, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CasInfo getMailInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMailInfo, _data, _reply, 0);
                    _reply.readException();
                    CasInfo _result = ((0!=_reply.readInt())?(CasInfo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
