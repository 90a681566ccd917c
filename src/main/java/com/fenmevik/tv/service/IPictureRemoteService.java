/*
 * Defines a Binder IPC contract and both of its ends for a service that controls picture settings.
 * On the client, Proxy turns each interface call into a numbered transaction: it writes the
 * interface token and the arguments in a fixed order, blocks in transact, then reads the status
 * header and the result. On the service, Stub.onTransact checks the token, reads the arguments in
 * that same order, calls the subclass implementation and writes the status header and then the
 * result. The transaction numbers, the token string and the argument order are shared by both
 * ends, so any change must be made to both. Stub.asInterface chooses between a same-process object
 * and a Proxy.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface IPictureRemoteService.
 */
public interface IPictureRemoteService extends IInterface {
    /**
     * The observer is sent as a binder, not as a value, so the service gets a live callback it can
     * invoke later; the proxy sends a null binder when observer is null.
     */
    void registerObserver(IPictureServiceObserver observer) throws RemoteException;

    /**
     * The service gets the observer back from a binder read out of the parcel, so finding a match
     * for an earlier registration depends on the implementation comparing the underlying binders.
     */
    void unregisterObserver(IPictureServiceObserver observer) throws RemoteException;

    /**
     * Every boolean result here is sent over the wire as an int of 1 or 0, and the receiving end
     * reads any non-zero int as true.
     */
    boolean autoAdjustVga() throws RemoteException;

    boolean setImageFreeze(boolean enable) throws RemoteException;

    boolean isImageFreezeEnabled() throws RemoteException;

    boolean takeScreenShot(String fileStorePath, boolean bAnimation, boolean isGraphic) throws RemoteException;

    boolean setDemoMode(int mode) throws RemoteException;

    int getDemoMode() throws RemoteException;

    boolean setVcomCardParam(String prop, int value) throws RemoteException;

    boolean setOttDimming(int part, int dimming) throws RemoteException;

    int getOttDimming(int part) throws RemoteException;

    /**
     * Array results are sent as a length followed by the elements; a null array is sent as length
     * -1, and the proxy then returns null, so callers must handle null.
     */
    int[] getMicroDimmingWH() throws RemoteException;

    int[] getScreenPartition() throws RemoteException;

    boolean setPictureSoundModeSwitch(int state) throws RemoteException;

    boolean setGammaPatternMode(int coldChannelVal, int midChannelVal, int channelVal) throws RemoteException;

    int getPictureSoundModeEnable() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IPictureRemoteService {
        /**
         * The proxy writes this token first in every request, and every numbered case in
         * onTransact checks it; it is also the reply to INTERFACE_TRANSACTION. Both ends must use
         * exactly the same string, or enforceInterface rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IPictureRemoteService";
        /**
         * Each transaction code is an offset from FIRST_CALL_TRANSACTION, and Proxy and onTransact
         * must agree on every value. For example, setDemoMode is FIRST_CALL_TRANSACTION + 6 on
         * both ends, so reordering or inserting an entry breaks any peer built with the old
         * numbering.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_autoAdjustVga = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setImageFreeze = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isImageFreezeEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_takeScreenShot = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setDemoMode = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getDemoMode = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setVcomCardParam = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setOttDimming = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getOttDimming = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getMicroDimmingWH = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getScreenPartition = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setPictureSoundModeSwitch = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setGammaPatternMode = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getPictureSoundModeEnable = IBinder.FIRST_CALL_TRANSACTION + 15;

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface return it directly,
         * which is how asInterface avoids building a proxy inside the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder owned by this process yields the Stub itself, so its
         * methods run directly on the calling thread without parceling. Any other binder is
         * wrapped in a new Proxy that sends every call across processes.
         */
        public static IPictureRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPictureRemoteService) {
                return (IPictureRemoteService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to another process exposes this
            // implementation to incoming transactions.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers a query for the interface name without checking a token, since the caller
            // sends none for this code.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                // The observer binder is turned back into an interface object, which may be a
                // local object or a proxy to the client's own process.
                IPictureServiceObserver _arg0 = IPictureServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                // The status header must come before any result value, because the proxy's
                // readException consumes it first; writing it late would shift every value that
                // follows.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                IPictureServiceObserver _arg0 = IPictureServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_autoAdjustVga: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.autoAdjustVga();
                reply.writeNoException();
                // Encodes the boolean as 1 or 0, matching the proxy's non-zero test.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setImageFreeze: {
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int becomes true, so a client that writes 2 still enables the
                // freeze.
                boolean _arg0 = (0!=data.readInt());
                boolean _result = this.setImageFreeze(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_isImageFreezeEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isImageFreezeEnabled();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_takeScreenShot: {
                data.enforceInterface(DESCRIPTOR);
                // Reads must follow the proxy's write order exactly, here a string and then two
                // ints; swapping the two boolean reads would silently exchange their meanings,
                // because both are plain ints on the wire.
                String _arg0 = data.readString();
                boolean _arg1 = (0!=data.readInt());
                boolean _arg2 = (0!=data.readInt());
                boolean _result = this.takeScreenShot(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setDemoMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.setDemoMode(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getDemoMode: {
                data.enforceInterface(DESCRIPTOR);
                // Int results go back unchanged; whatever a mode number means is left to the
                // implementation and the caller.
                int _result = this.getDemoMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setVcomCardParam: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // The string comes before the int, in the same order that the proxy's
                // setVcomCardParam writes them.
                int _arg1 = data.readInt();
                boolean _result = this.setVcomCardParam(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setOttDimming: {
                data.enforceInterface(DESCRIPTOR);
                // The first int read is the part index and the second is the dimming value, in the
                // same order the proxy writes them.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                boolean _result = this.setOttDimming(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getOttDimming: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getOttDimming(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getMicroDimmingWH: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = this.getMicroDimmingWH();
                reply.writeNoException();
                // Writes the length and then the elements, or -1 for a null array, which the
                // proxy's createIntArray turns back into null.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getScreenPartition: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = this.getScreenPartition();
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_setPictureSoundModeSwitch: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.setPictureSoundModeSwitch(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setGammaPatternMode: {
                data.enforceInterface(DESCRIPTOR);
                // The three channel values are read in the same order the proxy writes them: cold,
                // mid, then the last channel.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                boolean _result = this.setGammaPatternMode(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getPictureSoundModeEnable: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getPictureSoundModeEnable();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Unknown codes fall through to Binder, which handles system transactions and returns
            // false for anything else, so the caller sees the call as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPictureRemoteService {
            /**
             * The binder of the remote service. It is set once in the constructor, and all calls
             * are sent through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing a proxy into
                // another call sends the original service binder.
                return mRemote;
            }

            @Override
            public void registerObserver(IPictureServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder instead of causing a
                    // NullPointerException on the client.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    // Flags of 0 make a two-way call, so the calling thread blocks until the
                    // service has written its reply; if the remote process has died, transact
                    // throws a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows on the client any exception that the service recorded in the reply
                    // header; otherwise it skips past the header so that the result can be read.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the shared pool even when transact or readException
                    // throws; neither may be used after recycling.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(IPictureServiceObserver observer) throws RemoteException {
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
            public boolean autoAdjustVga() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_autoAdjustVga, _data, _reply, 0);
                    _reply.readException();
                    // A reply int of 0 gives false and any other value gives true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setImageFreeze(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the boolean as 1 or 0, because onTransact reads an int here.
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setImageFreeze, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isImageFreezeEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isImageFreezeEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean takeScreenShot(String fileStorePath, boolean bAnimation, boolean isGraphic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path string, then two ints for the flags; this order is the one
                    // onTransact reads in, and changing it on only one end scrambles the
                    // arguments.
                    _data.writeString(fileStorePath);
                    _data.writeInt(((bAnimation)?(1):(0)));
                    _data.writeInt(((isGraphic)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_takeScreenShot, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDemoMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is sent unchanged as an int; any range check is left to the service
                    // implementation.
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setDemoMode, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDemoMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDemoMode, _data, _reply, 0);
                    _reply.readException();
                    // The int from the service is returned as is, with no mapping on the client.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setVcomCardParam(String prop, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string comes first and the int second, matching the read order in
                    // onTransact.
                    _data.writeString(prop);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setVcomCardParam, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setOttDimming(int part, int dimming) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the part index, then the dimming level; setOttDimming on the service
                    // side reads them back in that order.
                    _data.writeInt(part);
                    _data.writeInt(dimming);
                    mRemote.transact(Stub.TRANSACTION_setOttDimming, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getOttDimming(int part) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the part index is sent, and the service's int answer for that part is
                    // returned unchanged.
                    _data.writeInt(part);
                    mRemote.transact(Stub.TRANSACTION_getOttDimming, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getMicroDimmingWH() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMicroDimmingWH, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new array from the reply; it returns null when the service sent a
                    // null array (length -1), so callers must check before indexing.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getScreenPartition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScreenPartition, _data, _reply, 0);
                    _reply.readException();
                    // Same array decoding as getMicroDimmingWH, including a null result when the
                    // service returns no array.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setPictureSoundModeSwitch(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The state int is sent unchanged; the boolean result only reports what the
                    // service implementation returned.
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setPictureSoundModeSwitch, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setGammaPatternMode(int coldChannelVal, int midChannelVal, int channelVal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The three ints are written cold, mid, then the last channel, matching the
                    // three reads in the service's handler.
                    _data.writeInt(coldChannelVal);
                    _data.writeInt(midChannelVal);
                    _data.writeInt(channelVal);
                    mRemote.transact(Stub.TRANSACTION_setGammaPatternMode, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPictureSoundModeEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPictureSoundModeEnable, _data, _reply, 0);
                    _reply.readException();
                    // The result is a raw int, not a boolean, so callers must decide for
                    // themselves which values count as enabled.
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
