/*
 * Defines the Binder callback contract through which a system service reports timer,
 * external-control and display or device status events to an observer. A caller holding an IBinder
 * uses asInterface to get either the local Stub object or a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and sends them with a transaction code. The
 * Stub's onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method on the subclass. Proxy and Stub share DESCRIPTOR, the transaction codes
 * and the argument order, so changing any of them on one side alone breaks calls.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.common.ConfigValue;

/**
 * Called by the system service.
 */
public interface ISystemServiceObserver extends IInterface {
    void onSleepTimerExpirationWarning() throws RemoteException;

    void onReadFromExternalControl(int type, ConfigValue configValue, int commandType) throws RemoteException;

    void onHilinkStatus(int status) throws RemoteException;

    void on3dGlassStatus(int status) throws RemoteException;

    void onDolbyVisionStatus(int status) throws RemoteException;

    void onHdrStatusNotify(int status) throws RemoteException;

    void onSensorErrorStatus(int status) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements ISystemServiceObserver {
        /**
         * The token every Proxy call writes first and every Stub case checks with
         * enforceInterface, which throws if the two differ; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.ISystemServiceObserver";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and travel between processes, so both ends
         * must number them the same way; for example onHilinkStatus is always
         * FIRST_CALL_TRANSACTION + 2.
         */
        static final int TRANSACTION_onSleepTimerExpirationWarning = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onReadFromExternalControl = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onHilinkStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_on3dGlassStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onDolbyVisionStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onHdrStatusNotify = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onSensorErrorStatus = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when caller and observer share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the object itself, so calls
         * skip parceling. Any other binder is wrapped in a Proxy that sends each call as a
         * transaction.
         */
        public static ISystemServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ISystemServiceObserver) {
                return (ISystemServiceObserver) iface;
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
            // Answers a query for the interface name without a token check, because the caller may
            // not yet know which interface this binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onSleepTimerExpirationWarning: {
                data.enforceInterface(DESCRIPTOR);
                this.onSleepTimerExpirationWarning();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onReadFromExternalControl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // A leading int of 0 means the caller passed null and nothing else follows. Any
                // other value means ConfigValue's CREATOR must read the object next, before
                // commandType is read.
                ConfigValue _arg1 = ((0!=data.readInt())?(ConfigValue.CREATOR.createFromParcel(data)):(null));
                int _arg2 = data.readInt();
                this.onReadFromExternalControl(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onHilinkStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.onHilinkStatus(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_on3dGlassStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.on3dGlassStatus(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDolbyVisionStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.onDolbyVisionStatus(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onHdrStatusNotify: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.onHdrStatusNotify(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSensorErrorStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.onSensorErrorStatus(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes with no case here go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the contract, holding the remote binder. Each method obtains two parcels,
         * writes the token and its arguments, transacts with flags 0 and checks the reply.
         */
        private static class Proxy implements ISystemServiceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSleepTimerExpirationWarning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call: the service thread waits until the
                    // observer's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onSleepTimerExpirationWarning, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply. On a normal return the Stub
                    // always writes the no-exception header, so this returns quietly.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, so they are released whether
                    // transact or readException throws or not.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReadFromExternalControl(int type, ConfigValue configValue, int commandType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // A presence flag comes before the object so that null can cross the process
                    // boundary. It mirrors the Stub's check of the flag before calling
                    // createFromParcel.
                    if ((configValue!=null)) {
                        _data.writeInt(1);
                        configValue.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Written after the ConfigValue payload, so ConfigValue's writeToParcel and
                    // CREATOR must consume exactly the same bytes, or the Stub reads the wrong int
                    // here.
                    _data.writeInt(commandType);
                    mRemote.transact(Stub.TRANSACTION_onReadFromExternalControl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHilinkStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The status int is the only payload after the token, matching the single
                    // readInt in the Stub's case for this code.
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onHilinkStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void on3dGlassStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_on3dGlassStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDolbyVisionStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onDolbyVisionStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHdrStatusNotify(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onHdrStatusNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSensorErrorStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onSensorErrorStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
