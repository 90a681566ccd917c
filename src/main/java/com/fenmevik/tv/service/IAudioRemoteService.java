/*
 * Carries twenty-one audio calls across a Binder connection. Proxy methods on the client write the
 * token and arguments, transact with the call's code, then read the exception header and result.
 * Stub.onTransact on the service side reads these back in the same order, calls the subclass and
 * writes the reply. Booleans travel as ints, 1 or 0, and the one array result travels with its
 * length first. Every setter returns a boolean except setMicDevice, which returns nothing.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface IAudioRemoteService.
 */
public interface IAudioRemoteService extends IInterface {
    /**
     * Each getter and setter pair, like this one, travels as two separate transactions with
     * adjacent codes.
     */
    boolean getMuteFlag() throws RemoteException;

    boolean setMuteFlag(boolean flag) throws RemoteException;

    boolean getIsRecording() throws RemoteException;

    boolean isPipAudioOutputEnabled() throws RemoteException;

    boolean setPipAudioOutput(boolean flag) throws RemoteException;

    /**
     * This is the only call here with no result, so its reply holds just the exception header.
     */
    void setMicDevice(int mode) throws RemoteException;

    int getMicDevice() throws RemoteException;

    int getCurrentStreamType() throws RemoteException;

    /**
     * Takes two arguments, which go on the wire in this order: the int, then the boolean as an
     * int.
     */
    boolean setAudioMuteType(int type, boolean mute) throws RemoteException;

    boolean setAudioFacParam(int paramid, int paramvalue) throws RemoteException;

    int getAudioFacParam(int paramid) throws RemoteException;

    boolean getSpdfStatus() throws RemoteException;

    boolean getHpStatus() throws RemoteException;

    boolean setStartUpVolume(int value, int time) throws RemoteException;

    /**
     * This is the only call that returns an array; a null array from the service reaches the
     * client as null.
     */
    int[] getStartUpVolume() throws RemoteException;

    boolean setAmplifierModeSwitch(int mode) throws RemoteException;

    int getAmplifierModeSwitch() throws RemoteException;

    boolean setMaxVolume(int value) throws RemoteException;

    int getMaxVolume() throws RemoteException;

    boolean setMinVolume(int value) throws RemoteException;

    int getMinVolume() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IAudioRemoteService {
        /**
         * Every proxy call writes this token first and enforceInterface checks it; it must equal
         * the string used at the other end.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IAudioRemoteService";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, which is 1, so getMuteFlag
         * is 1 and getMinVolume is 21; proxy and stub must list them identically.
         */
        static final int TRANSACTION_getMuteFlag = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setMuteFlag = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getIsRecording = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isPipAudioOutputEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPipAudioOutput = IBinder.FIRST_CALL_TRANSACTION + 4;
        /**
         * At offset 5, setMicDevice sends code 6.
         */
        static final int TRANSACTION_setMicDevice = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getMicDevice = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCurrentStreamType = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setAudioMuteType = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setAudioFacParam = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getAudioFacParam = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getSpdfStatus = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getHpStatus = IBinder.FIRST_CALL_TRANSACTION + 12;
        /**
         * At offset 13, setStartUpVolume sends code 14, and its getter below sends 15.
         */
        static final int TRANSACTION_setStartUpVolume = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getStartUpVolume = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setAmplifierModeSwitch = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getAmplifierModeSwitch = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setMaxVolume = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getMaxVolume = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_setMinVolume = IBinder.FIRST_CALL_TRANSACTION + 19;
        /**
         * The last offset is 20, one less than the twenty-one calls, because counting starts at 0.
         */
        static final int TRANSACTION_getMinVolume = IBinder.FIRST_CALL_TRANSACTION + 20;

        public Stub() {
            // Binds this object to the descriptor so that asInterface in the same process finds it
            // and skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioRemoteService asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if (obj == null) {
                return null;
            }
            // Returns the local Stub when the binder lives in this process.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IAudioRemoteService) {
                return (IAudioRemoteService) iface;
            }
            // Otherwise each asInterface call wraps the binder in a fresh Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side, the Stub is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the code; each case checks the token, reads the arguments, calls the
            // subclass, then writes the header and result.
            switch (code) {
            case INTERFACE_TRANSACTION:
                // Descriptor query from the binder framework, answered before any token check.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getMuteFlag: {
                // Rejects the parcel with SecurityException when the proxy's token differs from
                // the descriptor.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getMuteFlag();
                // Header first and result second, because the proxy reads them in that order.
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setMuteFlag: {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int from the client is taken as true.
                boolean _arg0 = (0!=data.readInt());
                boolean _result = this.setMuteFlag(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getIsRecording: {
                // No arguments, so the incoming parcel holds only the token.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getIsRecording();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_isPipAudioOutputEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isPipAudioOutputEnabled();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setPipAudioOutput: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = (0!=data.readInt());
                boolean _result = this.setPipAudioOutput(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setMicDevice: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Void call: only the no-exception header goes back.
                this.setMicDevice(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMicDevice: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getMicDevice();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentStreamType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentStreamType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setAudioMuteType: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order the proxy writes them: type first, then mute as an int.
                int _arg0 = data.readInt();
                boolean _arg1 = (0!=data.readInt());
                boolean _result = this.setAudioMuteType(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setAudioFacParam: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The parameter id is read first and its value second; swapping these reads would
                // swap the two arguments.
                int _arg1 = data.readInt();
                boolean _result = this.setAudioFacParam(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getAudioFacParam: {
                data.enforceInterface(DESCRIPTOR);
                // The id selects which parameter the subclass returns; its int goes back
                // unchanged.
                int _arg0 = data.readInt();
                int _result = this.getAudioFacParam(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getSpdfStatus: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getSpdfStatus();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getHpStatus: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getHpStatus();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setStartUpVolume: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // value comes before time on the wire.
                int _arg1 = data.readInt();
                boolean _result = this.setStartUpVolume(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getStartUpVolume: {
                data.enforceInterface(DESCRIPTOR);
                // The array may be null; writeIntArray then sends a length of -1 and no elements.
                int[] _result = this.getStartUpVolume();
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_setAmplifierModeSwitch: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The mode int is passed through without any range check here.
                boolean _result = this.setAmplifierModeSwitch(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getAmplifierModeSwitch: {
                data.enforceInterface(DESCRIPTOR);
                // Returns the current switch mode as a plain int.
                int _result = this.getAmplifierModeSwitch();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setMaxVolume: {
                data.enforceInterface(DESCRIPTOR);
                // The requested maximum, forwarded as received.
                int _arg0 = data.readInt();
                boolean _result = this.setMaxVolume(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getMaxVolume: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getMaxVolume();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setMinVolume: {
                data.enforceInterface(DESCRIPTOR);
                // The requested minimum, forwarded as received; this side does not compare it with
                // the maximum.
                int _arg0 = data.readInt();
                boolean _result = this.setMinVolume(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getMinVolume: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getMinVolume();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Unknown codes go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side; mRemote is the service's binder, possibly in another process.
         */
        private static class Proxy implements IAudioRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, which a caller can test with isBinderAlive.
                return mRemote;
            }

            @Override
            public boolean getMuteFlag() throws RemoteException {
                // Pooled parcels; the finally block recycles both on every path, including a
                // thrown RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two-way transaction with flags 0, so the call blocks until the reply is
                    // written.
                    mRemote.transact(Stub.TRANSACTION_getMuteFlag, _data, _reply, 0);
                    // Rethrows any exception the service wrote in place of the header; this must
                    // run before the result is read.
                    _reply.readException();
                    // Any nonzero reply int reads as true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setMuteFlag(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true goes out as 1 and false as 0, matching the stub's nonzero test.
                    _data.writeInt(((flag)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setMuteFlag, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getIsRecording() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries the flag.
                    mRemote.transact(Stub.TRANSACTION_getIsRecording, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPipAudioOutputEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPipAudioOutputEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setPipAudioOutput(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding as setMuteFlag, but sent under its own code, 5.
                    _data.writeInt(((flag)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setPipAudioOutput, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMicDevice(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // mode is the only argument.
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setMicDevice, _data, _reply, 0);
                    // Still reads the header so that a service-side exception reaches the caller,
                    // although no result follows.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMicDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMicDevice, _data, _reply, 0);
                    _reply.readException();
                    // The device int is returned exactly as the service wrote it.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentStreamType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentStreamType, _data, _reply, 0);
                    _reply.readException();
                    // The stream type comes back as a bare int; this side does not interpret it.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAudioMuteType(int type, boolean mute) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // type first and then mute, matching the stub's read order.
                    _data.writeInt(type);
                    _data.writeInt(((mute)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setAudioMuteType, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAudioFacParam(int paramid, int paramvalue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // paramid and then paramvalue, the order in which the stub reads them.
                    _data.writeInt(paramid);
                    _data.writeInt(paramvalue);
                    mRemote.transact(Stub.TRANSACTION_setAudioFacParam, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAudioFacParam(int paramid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the id; the value comes back in the reply.
                    _data.writeInt(paramid);
                    mRemote.transact(Stub.TRANSACTION_getAudioFacParam, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getSpdfStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSpdfStatus, _data, _reply, 0);
                    _reply.readException();
                    // Decoded like every boolean result: nonzero means true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getHpStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHpStatus, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as getSpdfStatus, under code 13.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setStartUpVolume(int value, int time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // value first and then time; the stub reads them back in this order.
                    _data.writeInt(value);
                    _data.writeInt(time);
                    mRemote.transact(Stub.TRANSACTION_setStartUpVolume, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getStartUpVolume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStartUpVolume, _data, _reply, 0);
                    _reply.readException();
                    // createIntArray reads the length and then the elements; a length of -1 gives
                    // null, so callers must handle a null array.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAmplifierModeSwitch(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is the single argument after the token.
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setAmplifierModeSwitch, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAmplifierModeSwitch() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAmplifierModeSwitch, _data, _reply, 0);
                    _reply.readException();
                    // The mode int is returned unchecked.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setMaxVolume(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The limit is sent as given; any check happens on the service side, if at
                    // all.
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setMaxVolume, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMaxVolume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxVolume, _data, _reply, 0);
                    _reply.readException();
                    // Returns the service's int without validation.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setMinVolume(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent under code 20, just before its getter.
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setMinVolume, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMinVolume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMinVolume, _data, _reply, 0);
                    _reply.readException();
                    // The last call, code 21; its int is returned as the service wrote it.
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
