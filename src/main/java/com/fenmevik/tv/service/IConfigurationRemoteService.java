/*
 * Defines a Binder contract for reading and writing configuration values addressed by scope and
 * key, registering observers, querying two startup flags and resetting configuration.
 * Stub.asInterface hands back the local object for a same-process binder and otherwise a Proxy.
 * Each Proxy method writes the interface token and then its arguments, makes a blocking transact,
 * and reads the exception header and result. Stub.onTransact checks the token, reads the fields in
 * that exact order, calls the subclass and writes the reply. Booleans travel as ints and
 * ConfigValue objects carry a leading presence marker, so both ends must keep codes, field order
 * and markers in step.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.common.ConfigValue;

/**
 * Binder interface IConfigurationRemoteService.
 */
public interface IConfigurationRemoteService extends IInterface {
    /**
     * The three ints are sent in parameter order. A null ConfigValue from the service comes back
     * to the caller as null.
     */
    ConfigValue getConfigValue(int scope, int key, int type) throws RemoteException;

    /**
     * The value may be null. The boolean result is carried as an int, and any nonzero value reads
     * as true.
     */
    boolean setConfigValue(int scope, int key, ConfigValue value) throws RemoteException;

    void registerObserver(IConfigurationServiceObserver observer) throws RemoteException;

    void unregisterObserver(IConfigurationServiceObserver observer) throws RemoteException;

    boolean isFirstTimePowerOn() throws RemoteException;

    boolean isOtaUpgradeSucceed() throws RemoteException;

    /**
     * resetType is passed through as a raw int; its meaning rests with the service implementation.
     */
    boolean resetConfig(int resetType) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IConfigurationRemoteService {
        /**
         * Checked by enforceInterface at the start of each call case, so a request built for
         * another interface is rejected with an exception instead of being misread.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IConfigurationRemoteService";
        /**
         * There are seven codes, from FIRST_CALL_TRANSACTION up to six above it; for example,
         * resetConfig is FIRST_CALL_TRANSACTION + 6 on both sides. Changing only one end would
         * route calls to the wrong method.
         */
        static final int TRANSACTION_getConfigValue = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setConfigValue = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isFirstTimePowerOn = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isOtaUpgradeSucceed = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_resetConfig = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null input, the Stub when the binder is local to this interface, or a
         * Proxy wrapping any other binder.
         */
        public static IConfigurationRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IConfigurationRemoteService) {
                return (IConfigurationRemoteService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The reading order in each case mirrors the Proxy's writing order exactly; a mismatch
            // shifts every later field.
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getConfigValue: {
                data.enforceInterface(DESCRIPTOR);
                // Reads scope, key and type in that order. Swapping any two would silently query a
                // different setting.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                ConfigValue _result = this.getConfigValue(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // Writes a 1 marker followed by the object, or a lone 0 for null.
                // Proxy.getConfigValue reads the marker before unparcelling.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setConfigValue: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // The presence marker comes first; the object is unparcelled only when the marker
                // is nonzero.
                ConfigValue _arg2 = ((0!=data.readInt())?(ConfigValue.CREATOR.createFromParcel(data)):(null));
                boolean _result = this.setConfigValue(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // The boolean result is written as 1 for true and 0 for false.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                // A null binder yields a null observer; a remote binder is wrapped in
                // IConfigurationServiceObserver's Proxy.
                IConfigurationServiceObserver _arg0 = IConfigurationServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                IConfigurationServiceObserver _arg0 = IConfigurationServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isFirstTimePowerOn: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isFirstTimePowerOn();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_isOtaUpgradeSucceed: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isOtaUpgradeSucceed();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_resetConfig: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.resetConfig(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            }
            // Codes not matched above, such as Binder's own system codes, go to the default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the service lives in another process. Each call packs its
         * arguments, blocks in transact, then unpacks the reply.
         */
        private static class Proxy implements IConfigurationRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ConfigValue getConfigValue(int scope, int key, int type) throws RemoteException {
                // Parcels are pooled and are recycled in finally whatever the outcome, after the
                // result has been read.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(scope);
                    _data.writeInt(key);
                    _data.writeInt(type);
                    // Blocking call with flag 0. A RemoteException here means the transaction
                    // itself failed, for example because the service process has died.
                    mRemote.transact(Stub.TRANSACTION_getConfigValue, _data, _reply, 0);
                    // Rethrows any exception the service method raised, before the result is read.
                    _reply.readException();
                    ConfigValue _result = ((0!=_reply.readInt())?(ConfigValue.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setConfigValue(int scope, int key, ConfigValue value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(scope);
                    _data.writeInt(key);
                    // Writes 1 and then value's fields with flag 0, or only 0 when value is null.
                    if ((value!=null)) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setConfigValue, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, so 1 gives true and 0 gives false.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerObserver(IConfigurationServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the observer's binder. Passing null sends a null reference, which the
                    // service side decodes as a null observer.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(IConfigurationServiceObserver observer) throws RemoteException {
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
            public boolean isFirstTimePowerOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isFirstTimePowerOn, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOtaUpgradeSucceed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isOtaUpgradeSucceed, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean resetConfig(int resetType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The single int argument follows the token, and the service side reads it as
                    // its only argument.
                    _data.writeInt(resetType);
                    mRemote.transact(Stub.TRANSACTION_resetConfig, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
