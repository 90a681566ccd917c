/*
 * Defines a Binder IPC contract for the accessory service: registering and unregistering
 * observers, and querying the sound-box status. Stub is the service-side base class; it decodes
 * each incoming transaction by its code and dispatches to the implementing object. Proxy runs in
 * the client and turns each call into a parcel sent through the remote IBinder. asInterface
 * chooses between them, giving an in-process caller the implementing object directly and a remote
 * caller a Proxy. Both sides must agree on DESCRIPTOR, the transaction codes and the order of
 * values in each parcel.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface used to access the accessory service
 *{@hide}
 */
public interface IAccessoryRemoteService extends IInterface {

    /**
     * Register for change notifications from the service
     */
    void registerObserver(IAccessoryServiceObserver observer) throws RemoteException;
    /**
     * Unregister for change notifications from the service
     */
    void unregisterObserver(IAccessoryServiceObserver observer) throws RemoteException;

    /**
     * @return Returns status of connection.
     */
    int getSoundboxStatus() throws RemoteException;

    public static abstract class Stub extends Binder implements IAccessoryRemoteService {
        /**
         * Interface token written at the start of every Proxy call and checked by enforceInterface
         * in onTransact. It is also the key that attachInterface registers under.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IAccessoryRemoteService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy, so both
         * sides must use the same numbering.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSoundboxStatus = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
         * directly when the caller and the service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAccessoryRemoteService interface,
         * generating a proxy if needed.
         */
        public static IAccessoryRemoteService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof IAccessoryRemoteService))) {
                return ((IAccessoryRemoteService)iface);
            }
            // No local implementation was found, so calls go over the binder through a Proxy. A
            // null binder has already returned null above.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException{
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerObserver: {
                // Rejects a parcel whose leading interface token is not DESCRIPTOR before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                IAccessoryServiceObserver _arg0;
                // A null binder from the caller becomes a null observer and is passed on as is.
                _arg0 = IAccessoryServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                // Writes the success header that Proxy's readException consumes.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                IAccessoryServiceObserver _arg0;
                _arg0 = IAccessoryServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSoundboxStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getSoundboxStatus();
                reply.writeNoException();
                // The result follows the exception header, which matches Proxy calling
                // readException before readInt.
                reply.writeInt(_result);
                return true;
            }
            }
            // Any code not handled here falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccessoryRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerObserver(IAccessoryServiceObserver observer) throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block,
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((observer != null) ? observer.asBinder() : null));
                    // Flags 0 makes this a synchronous call that waits for the service's reply.
                    this.mRemote.transact(IAccessoryRemoteService.Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows any exception the service reported; otherwise it consumes the
                    // success header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void unregisterObserver(IAccessoryServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((observer != null) ? observer.asBinder() : null));
                    this.mRemote.transact(IAccessoryRemoteService.Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public int getSoundboxStatus() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(IAccessoryRemoteService.Stub.TRANSACTION_getSoundboxStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
