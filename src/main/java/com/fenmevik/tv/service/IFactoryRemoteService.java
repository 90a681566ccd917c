/*
 * Defines an eighteen-call cross-process contract and both ends of its Binder transport. A caller
 * turns an IBinder into this interface with Stub.asInterface, which returns the local Stub
 * subclass when the binder lives in the same process and a Proxy otherwise. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends them with a fixed transaction
 * code, rethrows any exception recorded by the service and reads the result. Stub.onTransact
 * reverses this: it matches the code, checks the token, reads arguments in the order the Proxy
 * wrote them, calls the subclass's implementation and writes a no-exception header followed by the
 * result.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface IFactoryRemoteService.
 */
public interface IFactoryRemoteService extends IInterface {
    /**
     * Takes no arguments and returns nothing, so the caller learns of failure only through an
     * exception carried back in the reply.
     */
    void masterClear() throws RemoteException;

    String getDataVersion() throws RemoteException;

    /**
     * The boolean crosses the process boundary as an int, 1 for true and 0 for false, and the
     * service decodes any nonzero value as true.
     */
    int setBlueMute(int windowId, boolean blueMute) throws RemoteException;

    int showSnowAsNoSignal(int windowId, boolean bSnow) throws RemoteException;

    /**
     * The array is only sent to the service. The reply carries a single int, so changes the
     * implementation makes to its copy of the array never reach the caller's array.
     */
    int autoAdc(int[] curived_ptr) throws RemoteException;

    /**
     * The boolean result travels as an int, and the proxy treats any nonzero reply value as true.
     */
    boolean setBypass(int line, int Bypass1) throws RemoteException;

    int getBypass(int line) throws RemoteException;

    boolean setLvdsData(int command, int data) throws RemoteException;

    int getLvdsData(int command) throws RemoteException;

    boolean setDdrData(int command, int data) throws RemoteException;

    int getDdrData(int command) throws RemoteException;

    /**
     * The string is written after keyLength, and nothing in the transport checks that keyLength
     * matches the string's length.
     */
    boolean writeKey(int keyLength, String keyData) throws RemoteException;

    String getKey(int keyLength) throws RemoteException;

    /**
     * The array's length is chosen entirely by the service, and a null array written by the
     * service is read back as null.
     */
    String[] getLaunchedPackages() throws RemoteException;

    /**
     * ampLen is sent as its own int ahead of the array, and neither the proxy nor the stub checks
     * it against ampArray's actual length.
     */
    int setAmpGain(int ampType, int ampLen, int[] ampArray) throws RemoteException;

    /**
     * ampLen is only a request argument. The length of the returned array is whatever the service
     * writes into the reply.
     */
    int[] getAmpGain(int ampType, int ampLen) throws RemoteException;

    boolean setAutoVolumeControl(int channel, int value) throws RemoteException;

    int getAutoVolumeControl(int type) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IFactoryRemoteService {
        /**
         * The same string serves four purposes: the proxy writes it as the token on every call,
         * enforceInterface checks it, INTERFACE_TRANSACTION returns it, and attachInterface and
         * queryLocalInterface use it as the lookup key. Caller and service must use identical
         * values, or every call fails the token check.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IFactoryRemoteService";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, from +0 to +17. The proxy and
         * stub must agree on every number, because the code alone decides which case in onTransact
         * runs.
         */
        static final int TRANSACTION_masterClear = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getDataVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setBlueMute = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_showSnowAsNoSignal = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_autoAdc = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setBypass = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getBypass = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setLvdsData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getLvdsData = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setDdrData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDdrData = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_writeKey = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getKey = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getLaunchedPackages = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setAmpGain = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getAmpGain = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setAutoVolumeControl = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getAutoVolumeControl = IBinder.FIRST_CALL_TRANSACTION + 17;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the
            // same process, so asInterface can hand back the object itself and skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null input gives null. A binder from this process whose local interface is an
         * IFactoryRemoteService is returned as is. Any other binder, such as one received from
         * another process, is wrapped in a new Proxy. A Proxy is built on each call and never
         * cached.
         */
        public static IFactoryRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The result is non-null only for a binder object living in this process that was
            // attached with this exact descriptor. For a remote binder it is null, and the
            // instanceof test then fails.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IFactoryRemoteService) {
                return (IFactoryRemoteService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that the framework delivers transactions to, so it
            // returns this.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query before any token check, because that
            // request carries no interface token.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_masterClear: {
                // enforceInterface throws a SecurityException when the token written by the caller
                // differs from DESCRIPTOR, so the implementation is never reached for a mismatched
                // interface.
                data.enforceInterface(DESCRIPTOR);
                this.masterClear();
                // The no-exception header must come before the result, because the proxy's
                // readException consumes it first. If masterClear throws, this line is skipped and
                // no result is written.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDataVersion: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getDataVersion();
                reply.writeNoException();
                // Written after the header, and may be null, since Parcel strings carry null.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setBlueMute: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The proxy sends 1 or 0, and any nonzero int is decoded as true here. A value of
                // 2, for example, still gives true.
                boolean _arg1 = (0!=data.readInt());
                int _result = this.setBlueMute(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_showSnowAsNoSignal: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _arg1 = (0!=data.readInt());
                int _result = this.showSnowAsNoSignal(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_autoAdc: {
                data.enforceInterface(DESCRIPTOR);
                // createIntArray reads the length prefix, then that many ints. A null array sent
                // by the proxy comes back as null, so the implementation must handle a null
                // argument.
                int[] _arg0 = data.createIntArray();
                int _result = this.autoAdc(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setBypass: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                boolean _result = this.setBypass(_arg0, _arg1);
                reply.writeNoException();
                // The boolean result is encoded as 1 or 0, matching the proxy's nonzero test when
                // it decodes the reply.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getBypass: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getBypass(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setLvdsData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                boolean _result = this.setLvdsData(_arg0, _arg1);
                reply.writeNoException();
                // Same 1/0 boolean encoding as the other set calls. The proxy turns it back into a
                // boolean with a nonzero test.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getLvdsData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getLvdsData(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setDdrData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                boolean _result = this.setDdrData(_arg0, _arg1);
                reply.writeNoException();
                // Encoded as 1 or 0 for the proxy's nonzero decode.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getDdrData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getDdrData(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_writeKey: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The key string is read after the length int, matching the proxy's write order,
                // and it is null when the caller passed null.
                String _arg1 = data.readString();
                boolean _result = this.writeKey(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getKey: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _result = this.getKey(_arg0);
                reply.writeNoException();
                // The key is returned as a Parcel string, so a null result from the implementation
                // reaches the caller as null.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getLaunchedPackages: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getLaunchedPackages();
                reply.writeNoException();
                // writeStringArray writes a length followed by each element, and it also encodes a
                // null array, which the proxy reads back as null.
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_setAmpGain: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // The two ints are read before the array, which is the order setAmpGain's proxy
                // writes them. Reordering either side would feed the array's length prefix into
                // ampLen.
                int[] _arg2 = data.createIntArray();
                int _result = this.setAmpGain(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getAmpGain: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int[] _result = this.getAmpGain(_arg0, _arg1);
                reply.writeNoException();
                // The reply holds only the array with its length prefix. The proxy recovers the
                // length from that prefix, not from ampLen.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_setAutoVolumeControl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                boolean _result = this.setAutoVolumeControl(_arg0, _arg1);
                reply.writeNoException();
                // Encoded as 1 or 0, decoded by the proxy's nonzero test.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getAutoVolumeControl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getAutoVolumeControl(_arg0);
                reply.writeNoException();
                // The int result follows the no-exception header, the same layout every get call
                // in this switch uses.
                reply.writeInt(_result);
                return true;
            }
            }
            // Codes not matched above go to Binder's default handling, which covers the
            // framework's own transaction codes and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method follows one pattern: obtain two parcels, write the token, write the
         * arguments, transact, read the exception header, read the result, then recycle both
         * parcels in finally.
         */
        private static class Proxy implements IFactoryRemoteService {
            /**
             * Binder of the remote service. Every call is sent through it, and asBinder returns it
             * so the proxy can be passed on or turned back into an interface.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy, so asInterface on the
                // result wraps the same remote object again.
                return mRemote;
            }

            @Override
            public void masterClear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Both parcels come from the platform pool, and each must be recycled exactly
                // once. The finally block does that even when transact or readException throws.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the service has written
                    // its reply. A failure of the transport itself surfaces here as a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_masterClear, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply header. It must run
                    // before the result is read, because the header precedes the result in the
                    // parcel.
                    _reply.readException();
                } finally {
                    // Recycling happens after the return value has been read out of the reply, so
                    // the result is never taken from a recycled parcel.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDataVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDataVersion, _data, _reply, 0);
                    _reply.readException();
                    // Read after the exception header. The value is null when the service returned
                    // null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBlueMute(int windowId, boolean blueMute) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(windowId);
                    // The boolean is written as the int 1 or 0, which the stub decodes with a
                    // nonzero test.
                    _data.writeInt(((blueMute)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setBlueMute, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int showSnowAsNoSignal(int windowId, boolean bSnow) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(windowId);
                    // Same 1/0 encoding as setBlueMute, after the window id, which is the order
                    // the stub reads them.
                    _data.writeInt(((bSnow)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_showSnowAsNoSignal, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int autoAdc(int[] curived_ptr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray writes a length prefix and then the elements, and it encodes
                    // null so the stub's createIntArray gives null back.
                    _data.writeIntArray(curived_ptr);
                    mRemote.transact(Stub.TRANSACTION_autoAdc, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setBypass(int line, int Bypass1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(line);
                    _data.writeInt(Bypass1);
                    mRemote.transact(Stub.TRANSACTION_setBypass, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true, and the stub writes only 1 or 0.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBypass(int line) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The only argument sent. The service's int reply is returned unchanged.
                    _data.writeInt(line);
                    mRemote.transact(Stub.TRANSACTION_getBypass, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setLvdsData(int command, int data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    _data.writeInt(data);
                    mRemote.transact(Stub.TRANSACTION_setLvdsData, _data, _reply, 0);
                    _reply.readException();
                    // Decoded with a nonzero test, to match the stub's 1/0 encoding.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLvdsData(int command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    mRemote.transact(Stub.TRANSACTION_getLvdsData, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDdrData(int command, int data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    _data.writeInt(data);
                    mRemote.transact(Stub.TRANSACTION_setDdrData, _data, _reply, 0);
                    _reply.readException();
                    // Same nonzero decoding as the other set calls.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDdrData(int command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    mRemote.transact(Stub.TRANSACTION_getDdrData, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean writeKey(int keyLength, String keyData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyLength);
                    // Written after the length int. A null keyData is carried as null to the stub.
                    _data.writeString(keyData);
                    mRemote.transact(Stub.TRANSACTION_writeKey, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getKey(int keyLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyLength);
                    mRemote.transact(Stub.TRANSACTION_getKey, _data, _reply, 0);
                    _reply.readException();
                    // May be null when the service returned null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getLaunchedPackages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLaunchedPackages, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new array from the length prefix the service wrote, or returns null
                    // when the service wrote a null array.
                    String[] _result = _reply.createStringArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAmpGain(int ampType, int ampLen, int[] ampArray) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ampType);
                    _data.writeInt(ampLen);
                    // The array goes last, after ampType and ampLen, matching the stub's read
                    // order. Its own length prefix is sent independently of ampLen.
                    _data.writeIntArray(ampArray);
                    mRemote.transact(Stub.TRANSACTION_setAmpGain, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getAmpGain(int ampType, int ampLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ampType);
                    _data.writeInt(ampLen);
                    mRemote.transact(Stub.TRANSACTION_getAmpGain, _data, _reply, 0);
                    _reply.readException();
                    // The array's length comes from the reply's prefix, so it can differ from the
                    // ampLen that was requested.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAutoVolumeControl(int channel, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channel);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setAutoVolumeControl, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero means true. The stub sends 1 or 0 here.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAutoVolumeControl(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getAutoVolumeControl, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned as the service wrote it, with no decoding beyond the
                    // exception check that comes first.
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
