/*
 * Defines a Binder IPC contract for a stream service: registering and unregistering callbacks,
 * passing touch-event bytes, and setting or reading a mirror mode. A caller turns an IBinder into
 * the interface with Stub.asInterface. In the same process that yields the service object itself,
 * so calls run directly. Otherwise it yields a Proxy that packs each call into a Parcel and sends
 * it with a transaction code. On the receiving side, Stub.onTransact matches the code, checks the
 * interface token, reads the arguments in the order the Proxy wrote them, and calls the real
 * implementation. Proxies fall back to a process-wide default implementation when a transaction is
 * not handled remotely.
 */
package com.belnenex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method can throw RemoteException because a remote call can fail in transport or rethrow an
 * exception raised by the service.
 */
public interface IStreamService extends IInterface {
    void registerStreamCallback(IStreamCallback iStreamCallback) throws RemoteException;

    void unregisterStreamCallback(IStreamCallback iStreamCallback) throws RemoteException;

    void processTouchEvent(byte[] data) throws RemoteException;

    void setMirrorMode(int mode) throws RemoteException;

    int getMirrorMode() throws RemoteException;

    /**
     * Service implementations extend Stub and supply the five interface methods; the Binder
     * machinery calls onTransact to route incoming calls to them.
     */
    abstract class Stub extends Binder implements IStreamService {
        /**
         * Token that every Proxy call writes first and every Stub branch checks with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.belnenex.aidl.IStreamService";
        /**
         * The Stub and Proxy share these codes; changing a value on one side only would route a
         * call to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_getMirrorMode = 5;
        static final int TRANSACTION_processTouchEvent = 3;
        static final int TRANSACTION_registerStreamCallback = 1;
        static final int TRANSACTION_setMirrorMode = 4;
        static final int TRANSACTION_unregisterStreamCallback = 2;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it in the same
         * process, which is how asInterface skips the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object of the right type is returned as is. Anything
         * else, such as a binder from another process, is wrapped in a new Proxy.
         */
        public static IStreamService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IStreamService)) {
                return new Proxy(iBinder);
            }
            return (IStreamService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled branch reads the arguments in the exact order the matching Proxy method
         * wrote them, and writes the no-exception header before any result; for example,
         * getMirrorMode replies with the header followed by one int.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_registerStreamCallback) {
                if (code != TRANSACTION_unregisterStreamCallback) {
                    if (code != TRANSACTION_processTouchEvent) {
                        if (code != TRANSACTION_setMirrorMode) {
                            if (code != TRANSACTION_getMirrorMode) {
                                // INTERFACE_TRANSACTION is answered with the descriptor and
                                // no token check.
                                if (code != INTERFACE_TRANSACTION) {
                                    // Codes outside 1 to 5 and INTERFACE_TRANSACTION go to
                                    // Binder's default handling, which decides the return value.
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            } else {
                                data.enforceInterface(DESCRIPTOR);
                                int mirrorMode = getMirrorMode();
                                // The Proxy calls readException before readInt, so the header has
                                // to come first or the int would be read from the wrong position.
                                reply.writeNoException();
                                reply.writeInt(mirrorMode);
                                return true;
                            }
                        } else {
                            data.enforceInterface(DESCRIPTOR);
                            setMirrorMode(data.readInt());
                            reply.writeNoException();
                            return true;
                        }
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray returns null when the sender wrote a null array, so the
                        // implementation can receive null.
                        processTouchEvent(data.createByteArray());
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    // If the caller sent a null binder, asInterface returns null, and the
                    // implementation is handed a null callback.
                    unregisterStreamCallback(IStreamCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                registerStreamCallback(IStreamCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Stores the fallback used by every Proxy in this process. A non-null impl is stored and
         * the method returns true. A null impl leaves the field unchanged and returns false. Any
         * call made after one has been stored throws, even if it passes null.
         */
        public static boolean setDefaultImpl(IStreamService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IStreamService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IStreamService {
            /**
             * Static and shared by all Proxy instances, and written only through
             * Stub.setDefaultImpl.
             */
            public static IStreamService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * All Proxy methods follow the same pattern. They obtain two Parcels, write the token
             * and then the arguments, and transact with flags 0 so the call waits for a reply. If
             * transact returns false and a default implementation exists, the call is handed to
             * it. Otherwise readException rethrows any exception the service reported. The finally
             * block returns both Parcels to the pool on every path.
             */
            public void registerStreamCallback(IStreamCallback iStreamCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on asBinder.
                    _data.writeStrongBinder(iStreamCallback != null ? iStreamCallback.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerStreamCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerStreamCallback(iStreamCallback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterStreamCallback(IStreamCallback iStreamCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(iStreamCallback != null ? iStreamCallback.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_unregisterStreamCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterStreamCallback(iStreamCallback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void processTouchEvent(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null array is written as a null marker and arrives as null through
                    // createByteArray on the Stub side.
                    _data.writeByteArray(data);
                    if (mRemote.transact(TRANSACTION_processTouchEvent, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().processTouchEvent(data);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setMirrorMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    if (mRemote.transact(TRANSACTION_setMirrorMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMirrorMode(mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getMirrorMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_getMirrorMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Reads the int that the Stub wrote after the no-exception header.
                        return _reply.readInt();
                    }
                    // Reached only when transact returned false and a default implementation is
                    // set.
                    return Stub.getDefaultImpl().getMirrorMode();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * Implementation that does nothing and holds no binder: getMirrorMode returns 0 and the other
     * methods are no-ops. It fits as an argument to setDefaultImpl.
     */
    class Default implements IStreamService {
        public IBinder asBinder() {
            return null;
        }

        public int getMirrorMode() throws RemoteException {
            return 0;
        }

        public void processTouchEvent(byte[] data) throws RemoteException {
        }

        public void registerStreamCallback(IStreamCallback callBack) throws RemoteException {
        }

        public void setMirrorMode(int s) throws RemoteException {
        }

        public void unregisterStreamCallback(IStreamCallback callBack) throws RemoteException {
        }
    }
}
