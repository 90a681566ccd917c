/*
 * Carries four channel-list calls across a Binder connection. A client holds a Proxy, which writes
 * the interface token and any argument into a Parcel, sends it with the call's transaction code
 * and reads back the service's exception header and result. In the service process,
 * Stub.onTransact checks the token, reads the arguments in the same order, runs the subclass's
 * method and writes the header and result. asInterface chooses between the local object and a new
 * Proxy, so both ends must agree on the descriptor, the codes and each Parcel's field order.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface IAtvRemoteService.
 */
public interface IAtvRemoteService extends IInterface {
    boolean saveChannelListToFile() throws RemoteException;

    boolean loadChannelListFromFile() throws RemoteException;

    int presetChannelList(int cityId) throws RemoteException;

    int cleanChannel() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IAtvRemoteService {
        /**
         * Written first by every proxy call and checked by enforceInterface; it is also the reply
         * to an INTERFACE_TRANSACTION query.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IAtvRemoteService";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, which is 1, so cleanChannel
         * travels as 4; reordering the list shifts the code of every later call.
         */
        static final int TRANSACTION_saveChannelListToFile = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_loadChannelListFromFile = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_presetChannelList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cleanChannel = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under the descriptor so that a caller in the same process gets
            // it back from queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAtvRemoteService asInterface(IBinder obj) {
            // A null binder yields null, not a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // In-process case: the caller uses the Stub directly and no Parcel is built.
            if (iface instanceof IAtvRemoteService) {
                return (IAtvRemoteService) iface;
            }
            // Any other binder, such as one from another process, is wrapped so that each call
            // becomes a transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answered with the descriptor alone, before any token check.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_saveChannelListToFile: {
                // Throws SecurityException when the token the proxy wrote first does not match the
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.saveChannelListToFile();
                // The no-exception header must come before the result because the proxy's
                // readException consumes it first; the boolean goes out as 1 or 0.
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_loadChannelListFromFile: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.loadChannelListFromFile();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_presetChannelList: {
                data.enforceInterface(DESCRIPTOR);
                // The single argument, read from the position where the proxy wrote it after the
                // token.
                int _arg0 = data.readInt();
                int _result = this.presetChannelList(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_cleanChannel: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.cleanChannel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Codes not listed above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client half: holds the remote binder and turns each method call into a transact.
         */
        private static class Proxy implements IAtvRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean saveChannelListToFile() throws RemoteException {
                // Both parcels come from a pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way, so transact blocks until the service has
                    // written the reply.
                    mRemote.transact(Stub.TRANSACTION_saveChannelListToFile, _data, _reply, 0);
                    // Rethrows an exception that the service recorded in place of the no-exception
                    // header, before any result is read.
                    _reply.readException();
                    // Any nonzero int counts as true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean loadChannelListFromFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_loadChannelListFromFile, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int presetChannelList(int cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cityId);
                    mRemote.transact(Stub.TRANSACTION_presetChannelList, _data, _reply, 0);
                    _reply.readException();
                    // The service's int is returned as is, with no range check.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cleanChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cleanChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
