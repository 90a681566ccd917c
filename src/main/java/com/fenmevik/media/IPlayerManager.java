/*
 * Defines a cross-process Binder interface for fetching, selecting, resuming and removing player
 * services by string id, each player being returned as an IPlayerService. Calls from another
 * process go through Proxy, which writes the interface token and any id into a Parcel and sends it
 * with a transaction code. Stub.onTransact reads them back in the same order, calls the real
 * implementation and writes the reply. Both sides must share the descriptor and the numeric codes,
 * and each Proxy method's write order must match the reads in the matching onTransact case.
 */
package com.fenmevik.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayerManager extends IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IPlayerManager {
        /**
         * Written by Proxy as the interface token and checked by enforceInterface; it is also the
         * key that attachInterface and queryLocalInterface use to find an in-process
         * implementation.
         */
        private static final String DESCRIPTOR = "com.fenmevik.media.IPlayerManager";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. A client and server built
         * with different numbers would run the wrong method.
         */
        static final int TRANSACTION_getPlayer = 1;
        static final int TRANSACTION_getCurrentPlayer = 2;
        static final int TRANSACTION_setCurrentPlayer = 3;
        static final int TRANSACTION_resumePlayer = 4;
        static final int TRANSACTION_removePlayer = 5;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under the descriptor lets asInterface in the same process
            // return it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fenmevik.media.IPlayerManager interface,
         * generating a proxy if needed.
         */
        public static IPlayerManager asInterface(IBinder obj) {
            // A null binder, such as one read from a reply that carried no player, maps to a null
            // interface.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // When the object lives in the caller's process, calls become plain Java calls with no
            // parceling.
            if (((iin != null) && (iin instanceof IPlayerManager))) {
                return ((IPlayerManager) iin);
            }
            // Otherwise the binder belongs to another process, so every call is marshalled by
            // Proxy.
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query, which is how a remote binder reports its
            // interface name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getPlayer: {
                // Throws SecurityException when the caller's token differs from DESCRIPTOR, so the
                // arguments are never read.
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                IPlayerService _result = this.getPlayer(id);
                // The no-exception header must come before the result because Proxy calls
                // readException before reading the binder.
                reply.writeNoException();
                // A null player is sent as a null binder, which the client's asInterface turns
                // back into null.
                reply.writeStrongBinder(((_result != null) ? _result.asBinder() : null));
                return true;
            }
            case TRANSACTION_getCurrentPlayer: {
                data.enforceInterface(DESCRIPTOR);
                IPlayerService _result = this.getCurrentPlayer();
                reply.writeNoException();
                reply.writeStrongBinder(((_result != null) ? _result.asBinder() : null));
                return true;
            }
            case TRANSACTION_setCurrentPlayer: {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                this.setCurrentPlayer(id);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumePlayer: {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                this.resumePlayer(id);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removePlayer: {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                IPlayerService _result = this.removePlayer(id);
                reply.writeNoException();
                reply.writeStrongBinder(((_result != null) ? _result.asBinder() : null));
                return true;
            }
            default: {
                // Unknown codes go to Binder's default handling, which covers framework codes such
                // as dump and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IPlayerManager {
            /**
             * Handle to the remote object; every call is a transaction on it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered locally from the constant, with no transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IPlayerService getPlayer(String id) throws RemoteException {
                IPlayerService _result = null;
                // Parcels come from a shared pool and are returned in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Flag 0 makes the call synchronous, so this blocks until the other process
                    // writes the reply.
                    mRemote.transact(IPlayerManager.Stub.TRANSACTION_getPlayer, _data, _reply, 0);
                    // Rethrows, in this process, any exception the server wrote into the reply.
                    _reply.readException();
                    // Turns the returned binder into an IPlayerService, which is a proxy when the
                    // player lives in another process.
                    _result = IPlayerService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IPlayerService getCurrentPlayer() throws RemoteException {
                IPlayerService _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(IPlayerManager.Stub.TRANSACTION_getCurrentPlayer, _data, _reply, 0);
                    _reply.readException();
                    _result = IPlayerService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCurrentPlayer(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Even with no return value, the call waits for the reply so that server-side
                    // exceptions still reach the caller.
                    mRemote.transact(IPlayerManager.Stub.TRANSACTION_setCurrentPlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumePlayer(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(IPlayerManager.Stub.TRANSACTION_resumePlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPlayerService removePlayer(String id) throws RemoteException {
                IPlayerService _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(IPlayerManager.Stub.TRANSACTION_removePlayer, _data, _reply, 0);
                    _reply.readException();
                    _result = IPlayerService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
     }
    
    /**
     * Each method below maps to one transaction code, and Proxy and onTransact must agree on its
     * argument order.
     */
    IPlayerService getPlayer(String id) throws RemoteException;
    IPlayerService getCurrentPlayer() throws RemoteException;
    void setCurrentPlayer(String id) throws RemoteException;
    void resumePlayer(String id) throws RemoteException;
    IPlayerService removePlayer(String id) throws RemoteException;
}
