/*
 * Exposes input-source selection, the current video description and an output stop over Binder.
 * Clients convert an IBinder with Stub.asInterface, which returns the local implementation in the
 * same process and a Proxy otherwise. Each Proxy method writes the interface token and any
 * argument, calls transact synchronously, checks the exception header and reads the result.
 * Stub.onTransact reverses those steps and calls the subclass. After the no-exception header, an
 * int result travels as an int, the boolean as 1 or 0, and the VideoInfo behind a presence flag.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.common.VideoInfo;

/**
 * Binder interface ISourceRemoteService.
 */
public interface ISourceRemoteService extends IInterface {
    int getCurrentInputSource() throws RemoteException;

    VideoInfo getCurrentVideoInfo() throws RemoteException;

    void setCurrentInputSource(int currentSource) throws RemoteException;

    boolean stopOutput() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements ISourceRemoteService {
        /**
         * This is the token that every request starts with and that enforceInterface compares
         * against. It is also the lookup key used by attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.ISourceRemoteService";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 3, in the order the methods are declared.
         * A peer that numbers them differently would reach the wrong case.
         */
        static final int TRANSACTION_getCurrentInputSource = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getCurrentVideoInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setCurrentInputSource = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopOutput = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Without this registration, asInterface in the same process could not find the object
            // and would wrap it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the Stub itself when the binder is local. Any other
         * binder gets a fresh Proxy that routes each call through transact.
         */
        public static ISourceRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ISourceRemoteService) {
                return (ISourceRemoteService) iface;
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
                // Answers the framework's descriptor query, so a holder of this binder can ask
                // which interface it implements.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getCurrentInputSource: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentInputSource();
                // The header has to come before the result, because the Proxy calls readException
                // before it reads the int.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentVideoInfo: {
                data.enforceInterface(DESCRIPTOR);
                VideoInfo _result = this.getCurrentVideoInfo();
                reply.writeNoException();
                // A null result is sent as a single 0 with nothing after it. Otherwise a 1 is
                // sent, followed by the object's fields.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value. Whether
                    // writeToParcel acts on that flag is up to VideoInfo.
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setCurrentInputSource: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.setCurrentInputSource(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopOutput: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.stopOutput();
                reply.writeNoException();
                // The boolean is sent as 1 for true and 0 for false, and the Proxy treats any
                // nonzero int as true.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            }
            // Codes outside the four above fall through to Binder's default handling, which
            // returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISourceRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getCurrentInputSource() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks the calling thread until the service's getCurrentInputSource has
                    // returned and its reply has been written.
                    mRemote.transact(Stub.TRANSACTION_getCurrentInputSource, _data, _reply, 0);
                    // Throws here if the service reported an exception, in which case no int
                    // result is read.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    // The parcels are recycled in every outcome, including a failed transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VideoInfo getCurrentVideoInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentVideoInfo, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the Stub's presence flag: a 0 gives null, so callers must handle a
                    // null VideoInfo.
                    VideoInfo _result = ((0!=_reply.readInt())?(VideoInfo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCurrentInputSource(int currentSource) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(currentSource);
                    mRemote.transact(Stub.TRANSACTION_setCurrentInputSource, _data, _reply, 0);
                    // The only thing read back is the exception header, because
                    // setCurrentInputSource returns nothing.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stopOutput() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopOutput, _data, _reply, 0);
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
