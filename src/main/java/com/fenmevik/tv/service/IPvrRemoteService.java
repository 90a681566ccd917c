/*
 * Carries calls between a client and a recording and playback service that may live in another
 * process, over Binder: observer registration, starting and stopping a recording, and a set of
 * player, audio and subtitle commands and queries. A client passes the service's IBinder to
 * Stub.asInterface and gets either the service object itself, when it lives in the same process,
 * or a Proxy. Each Proxy method writes the descriptor and its arguments into a Parcel, makes a
 * blocking transact with the method's fixed code, and reads back an exception header and the
 * result. Stub.onTransact on the service side reads the same fields in the same order and calls
 * the subclass. This code enforces no order between calls.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.pvr.PvrAudioLang;
import com.fenmevik.tv.pvr.PvrBookingInfo;
import com.fenmevik.tv.pvr.PvrRecordInfo;

/**
 * Binder interface IPvrRemoteService.
 */
public interface IPvrRemoteService extends IInterface {
    /**
     * The observer goes over as a strong binder, so the service receives a reference it can call
     * back on; passing null sends a null binder, which reaches the service as null.
     */
    void registerObserver(IPvrServiceObserver observer) throws RemoteException;

    /**
     * Marshalled exactly like registerObserver: the service receives the observer's binder again,
     * not the caller's Java object.
     */
    void unregisterObserver(IPvrServiceObserver observer) throws RemoteException;

    /**
     * A null info is allowed: it is sent as a lone 0 marker and reaches the service as null.
     */
    long startRecord(PvrBookingInfo info) throws RemoteException;

    /**
     * The argument is a long, the same type startRecord returns, and both cross as full 64-bit
     * values.
     */
    int stopRecord(long userId) throws RemoteException;

    /**
     * Returns null when the service returns null, because the reply then holds only a 0 marker and
     * no PvrRecordInfo fields.
     */
    PvrRecordInfo getCurrentRecordInfo() throws RemoteException;

    /**
     * Takes no arguments; nothing in this code ties the int it returns to the playerId passed to
     * later calls, so any such check is left to the service.
     */
    int createPvrPlayer() throws RemoteException;

    /**
     * urlOfPlayback may be null; writeString and readString carry a null through as null.
     */
    int startPvrPlayer(int playerId, int number, String urlOfPlayback) throws RemoteException;

    int pausePvrPlayer(int playerId) throws RemoteException;

    /**
     * msec is an int, so an offset is limited to the int range, about plus or minus 24.8 days of
     * milliseconds; relative crosses as a 1 or 0 int.
     */
    int seektoPvrPlayer(int playerId, int msec, boolean relative) throws RemoteException;

    int stopPvrPlayer(int playerId) throws RemoteException;

    int getPvrPlayerStatus(int playerId) throws RemoteException;

    /**
     * speed and denominator cross as two plain ints and nothing here divides them, so a zero
     * denominator reaches the service unchanged.
     */
    int setPvrPlayerRate(int playerId, int speed, int denominator) throws RemoteException;

    /**
     * The total time comes back as an int, while the position and total length queries further
     * down come back as longs.
     */
    int getCurrentPlayFileTotalTime() throws RemoteException;

    int openPvrPlayerSubtitle() throws RemoteException;

    int closePvrPlayerSubtitle() throws RemoteException;

    int selectPvrPlayerSubtitle(int option) throws RemoteException;

    /**
     * Returns null when the service returns null, by the same 0/1 marker used for PvrRecordInfo.
     */
    PvrAudioLang getPvrPlayerAudio() throws RemoteException;

    int selectPvrPlayerAudio(int index) throws RemoteException;

    int getPvrPlayerCurAudioIndex() throws RemoteException;

    int getPvrCurrentAudioPath() throws RemoteException;

    int setPvrCurrentAudioPath(int icPath) throws RemoteException;

    /**
     * Position comes back as a long, so values past the int range survive the trip.
     */
    long getCurrentPlayFilePosition() throws RemoteException;

    long getCurrentPlayFileTotalLength() throws RemoteException;

    /**
     * A null array from the service arrives as null, and an empty one as a zero-length array.
     */
    int[] getCurrentAllSubtitle() throws RemoteException;

    /**
     * Returns a single int, separate from the array getCurrentAllSubtitle returns; this code does
     * not check that it appears in that array.
     */
    int getCurrentSubtitle() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IPvrRemoteService {
        /**
         * Every Proxy call writes this as its interface token and every onTransact case but
         * INTERFACE_TRANSACTION checks it, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IPvrRemoteService";
        /**
         * Codes are positions counted from FIRST_CALL_TRANSACTION, and client and service must
         * share the list; inserting, removing or reordering an entry shifts every later code, so a
         * peer built against the old list would run the wrong method.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startRecord = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopRecord = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCurrentRecordInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_createPvrPlayer = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startPvrPlayer = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_pausePvrPlayer = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_seektoPvrPlayer = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_stopPvrPlayer = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPvrPlayerStatus = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setPvrPlayerRate = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getCurrentPlayFileTotalTime = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_openPvrPlayerSubtitle = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_closePvrPlayerSubtitle = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_selectPvrPlayerSubtitle = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getPvrPlayerAudio = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_selectPvrPlayerAudio = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getPvrPlayerCurAudioIndex = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getPvrCurrentAudioPath = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setPvrCurrentAudioPath = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getCurrentPlayFilePosition = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getCurrentPlayFileTotalLength = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getCurrentAllSubtitle = IBinder.FIRST_CALL_TRANSACTION + 23;
        /**
         * Highest code, FIRST_CALL_TRANSACTION + 24; a call added at + 25 leaves every existing
         * code unchanged.
         */
        static final int TRANSACTION_getCurrentSubtitle = IBinder.FIRST_CALL_TRANSACTION + 24;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the service object itself when the binder was attached
         * in this process, and otherwise a new Proxy on each call; the local case calls the
         * implementation directly with no Parcels involved.
         */
        public static IPvrRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IPvrRemoteService) {
                return (IPvrRemoteService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order the matching Proxy method wrote
         * them, calls the subclass, and writes the no-exception header before any result, which is
         * the order in which Proxy reads the reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers a descriptor query by writing DESCRIPTOR; nothing is read from data, so no
            // token check is made in this case.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                // readStrongBinder gives null for a null binder and asInterface then returns null,
                // so a null observer reaches registerObserver as null.
                IPvrServiceObserver _arg0 = IPvrServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                IPvrServiceObserver _arg0 = IPvrServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startRecord: {
                data.enforceInterface(DESCRIPTOR);
                // The marker comes first: 0 means the caller sent null and no fields follow,
                // anything else means PvrBookingInfo fields follow.
                PvrBookingInfo _arg0 = ((0!=data.readInt())?(PvrBookingInfo.CREATOR.createFromParcel(data)):(null));
                long _result = this.startRecord(_arg0);
                reply.writeNoException();
                // The result goes after the header because Proxy calls readException before
                // readLong.
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_stopRecord: {
                data.enforceInterface(DESCRIPTOR);
                // Read as a long to match the eight bytes Proxy wrote with writeLong.
                long _arg0 = data.readLong();
                int _result = this.stopRecord(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentRecordInfo: {
                data.enforceInterface(DESCRIPTOR);
                PvrRecordInfo _result = this.getCurrentRecordInfo();
                reply.writeNoException();
                // Writes the 1 or 0 marker that Proxy reads before deciding whether to build a
                // PvrRecordInfo from the rest of the reply.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_createPvrPlayer: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.createPvrPlayer();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_startPvrPlayer: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // Third value, after the two ints, matching Proxy's write order; a null sent by
                // Proxy comes back as null.
                String _arg2 = data.readString();
                int _result = this.startPvrPlayer(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_pausePvrPlayer: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.pausePvrPlayer(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_seektoPvrPlayer: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // Example: relative=true is written as 1 by Proxy, and 0!=1 gives true here; any
                // nonzero int, such as 2, would also read as true.
                boolean _arg2 = (0!=data.readInt());
                int _result = this.seektoPvrPlayer(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_stopPvrPlayer: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.stopPvrPlayer(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPvrPlayerStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.getPvrPlayerStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setPvrPlayerRate: {
                data.enforceInterface(DESCRIPTOR);
                // Reads playerId, speed and denominator in the order Proxy wrote them; reading
                // them in another order would hand values to the wrong parameters without any
                // error.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _result = this.setPvrPlayerRate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentPlayFileTotalTime: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentPlayFileTotalTime();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            // Calls with no arguments still check the token before the subclass method runs.
            case TRANSACTION_openPvrPlayerSubtitle: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.openPvrPlayerSubtitle();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_closePvrPlayerSubtitle: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.closePvrPlayerSubtitle();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_selectPvrPlayerSubtitle: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.selectPvrPlayerSubtitle(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPvrPlayerAudio: {
                data.enforceInterface(DESCRIPTOR);
                PvrAudioLang _result = this.getPvrPlayerAudio();
                reply.writeNoException();
                // Same 0/1 marker as getCurrentRecordInfo, so a null PvrAudioLang costs one int in
                // the reply.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_selectPvrPlayerAudio: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.selectPvrPlayerAudio(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPvrPlayerCurAudioIndex: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getPvrPlayerCurAudioIndex();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPvrCurrentAudioPath: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getPvrCurrentAudioPath();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setPvrCurrentAudioPath: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.setPvrCurrentAudioPath(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentPlayFilePosition: {
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getCurrentPlayFilePosition();
                reply.writeNoException();
                // Position and length are written with writeLong, so Proxy must read them with
                // readLong to stay aligned.
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getCurrentPlayFileTotalLength: {
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getCurrentPlayFileTotalLength();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getCurrentAllSubtitle: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = this.getCurrentAllSubtitle();
                reply.writeNoException();
                // writeIntArray writes a length and then the elements, or -1 for null, and
                // createIntArray on the Proxy side turns -1 back into null.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getCurrentSubtitle: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentSubtitle();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Any other code, such as one from a peer with a longer list, goes to
            // Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPvrRemoteService {
            /**
             * The only state a Proxy holds: all calls go through it and asBinder returns it, so a
             * Proxy can be passed on as the service's binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerObserver(IPvrServiceObserver observer) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact or readException throws; each Proxy method follows this pattern.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is written as a null binder rather than skipped, keeping the
                    // layout the Stub reads.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    // Flags 0 make the call synchronous: it blocks until the service's method
                    // returns and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows an exception the service wrote in place of the no-exception header;
                    // with no result to read, the call ends here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(IPvrServiceObserver observer) throws RemoteException {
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
            public long startRecord(PvrBookingInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the fields for a non-null info, or a lone 0 for null,
                    // matching the marker the Stub reads first.
                    if ((info!=null)) {
                        _data.writeInt(1);
                        // Flags 0 here, unlike the return-value flag the Stub passes when writing
                        // results into the reply.
                        info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_startRecord, _data, _reply, 0);
                    // readException must come before readLong, since the Stub writes the header
                    // ahead of the result.
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopRecord(long userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written with writeLong so all 64 bits of userId reach the Stub's readLong.
                    _data.writeLong(userId);
                    mRemote.transact(Stub.TRANSACTION_stopRecord, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PvrRecordInfo getCurrentRecordInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentRecordInfo, _data, _reply, 0);
                    _reply.readException();
                    // Builds a PvrRecordInfo only after a nonzero marker; a 0 marker returns null
                    // without reading further.
                    PvrRecordInfo _result = ((0!=_reply.readInt())?(PvrRecordInfo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int createPvrPlayer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_createPvrPlayer, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startPvrPlayer(int playerId, int number, String urlOfPlayback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // playerId, number and urlOfPlayback are written in that order, which the
                    // Stub's three reads mirror.
                    _data.writeInt(playerId);
                    _data.writeInt(number);
                    _data.writeString(urlOfPlayback);
                    mRemote.transact(Stub.TRANSACTION_startPvrPlayer, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int pausePvrPlayer(int playerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_pausePvrPlayer, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int seektoPvrPlayer(int playerId, int msec, boolean relative) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    _data.writeInt(msec);
                    // Booleans cross as ints: true becomes 1 and false becomes 0.
                    _data.writeInt(((relative)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_seektoPvrPlayer, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopPvrPlayer(int playerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_stopPvrPlayer, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPvrPlayerStatus(int playerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getPvrPlayerStatus, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPvrPlayerRate(int playerId, int speed, int denominator) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order playerId, speed, denominator must match the Stub's three readInt
                    // calls.
                    _data.writeInt(playerId);
                    _data.writeInt(speed);
                    _data.writeInt(denominator);
                    mRemote.transact(Stub.TRANSACTION_setPvrPlayerRate, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentPlayFileTotalTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentPlayFileTotalTime, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int openPvrPlayerSubtitle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_openPvrPlayerSubtitle, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int closePvrPlayerSubtitle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_closePvrPlayerSubtitle, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int selectPvrPlayerSubtitle(int option) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // option crosses as a plain int; this code places no range on it.
                    _data.writeInt(option);
                    mRemote.transact(Stub.TRANSACTION_selectPvrPlayerSubtitle, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PvrAudioLang getPvrPlayerAudio() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPvrPlayerAudio, _data, _reply, 0);
                    _reply.readException();
                    // Same marker check as getCurrentRecordInfo: null when the service returned
                    // null.
                    PvrAudioLang _result = ((0!=_reply.readInt())?(PvrAudioLang.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int selectPvrPlayerAudio(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // index is passed as is; no bound against the list from getPvrPlayerAudio is
                    // applied here.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_selectPvrPlayerAudio, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPvrPlayerCurAudioIndex() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPvrPlayerCurAudioIndex, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPvrCurrentAudioPath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPvrCurrentAudioPath, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPvrCurrentAudioPath(int icPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // icPath is passed unchanged as an int, and the reply carries one int back.
                    _data.writeInt(icPath);
                    mRemote.transact(Stub.TRANSACTION_setPvrCurrentAudioPath, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentPlayFilePosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentPlayFilePosition, _data, _reply, 0);
                    _reply.readException();
                    // Read with readLong to match the Stub's writeLong; reading an int would take
                    // only half of the eight bytes.
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentPlayFileTotalLength() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentPlayFileTotalLength, _data, _reply, 0);
                    _reply.readException();
                    // Also a long, unlike getCurrentPlayFileTotalTime, which comes back as an int.
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getCurrentAllSubtitle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentAllSubtitle, _data, _reply, 0);
                    _reply.readException();
                    // Returns null if the service returned null, since the Stub then writes length
                    // -1; otherwise a new array of the sent length.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentSubtitle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentSubtitle, _data, _reply, 0);
                    _reply.readException();
                    // Reads the single int the Stub wrote after the no-exception header.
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
