/*
 * Defines a cross-process callback contract through which a DTV service pushes 17 kinds of events
 * (scan lifecycle, channel and event updates, card, mail and standard changes) to a listener, with
 * Stub as the receiving side and Proxy as the sending side. A caller gets a handle from
 * Stub.asInterface: in the same process that is the Stub object itself, otherwise a Proxy wrapping
 * the remote IBinder. Each Proxy method writes the interface token and its arguments into a
 * Parcel, sends it under a fixed transaction code and waits for the reply. Stub.onTransact checks
 * the token, reads the arguments back in the same order and calls the matching abstract method on
 * the subclass. Both sides share DESCRIPTOR, the transaction codes and the argument order, so any
 * change must be made on both at once.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.common.AdmCallBackParaClass;
import com.fenmevik.tv.common.EventRelayCallBackParaClass;
import com.fenmevik.tv.common.LinkServiceCallBackParaClass;
import com.fenmevik.tv.dtv.DtvChannelInfo;

/**
 * Called by the DTV service.
 */
public interface IDtvServiceObserver extends IInterface {
    /**
     * Every method here is paired with one TRANSACTION_ code in Stub, numbered in declaration
     * order from zero, and each declares RemoteException because a Proxy call can fail when the
     * receiving process is gone.
     */
    void notifyScanStarted() throws RemoteException;

    /**
     * info may be null; the Proxy then sends only a zero flag and the Stub hands null to the
     * implementation, so implementations must accept null.
     */
    void notifyScanProgress(DtvChannelInfo info) throws RemoteException;

    /**
     * The two ints cross the process boundary untouched, with no range or bounds check on either
     * side, so percentage is whatever the sender passed.
     */
    void notifyScanPercentageProgress(int fre, int percentage) throws RemoteException;

    void notifyScanFrequency(int frequency) throws RemoteException;

    void notifyScanCompleted() throws RemoteException;

    void notifyScanCanceled() throws RemoteException;

    void notifyScanError() throws RemoteException;

    void notifyChannelSelect(int channelNo, int subCh) throws RemoteException;

    void notifyEventInfoUpdate(int geminiIndex, int serviceId) throws RemoteException;

    void notifyEventRelay(EventRelayCallBackParaClass evtInfo) throws RemoteException;

    void notifyDtvAdm(AdmCallBackParaClass admInfo) throws RemoteException;

    void notifyLinkService(LinkServiceCallBackParaClass linkServiceInfo) throws RemoteException;

    void notifySmartCard(int cardId, int reason, int errorCode) throws RemoteException;

    void notifyBroadcastMail(int reason, int mailLeftSpace, int mailChange) throws RemoteException;

    void notifyEwsEvent(int reason, int serviceId) throws RemoteException;

    void notifyFreRepackInfo(int reason, int count) throws RemoteException;

    void notifyDtvStandardChanged(int dtvStandard) throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IDtvServiceObserver {
        /**
         * Used four ways: attachInterface, queryLocalInterface, the token Proxy writes first in
         * each request, and the token enforceInterface checks; a request carrying a different
         * string is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IDtvServiceObserver";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; sender and receiver
         * must agree on them, so renumbering or reordering breaks a peer built against the old
         * numbers.
         */
        static final int TRANSACTION_notifyScanStarted = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_notifyScanProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyScanPercentageProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyScanFrequency = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyScanCompleted = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_notifyScanCanceled = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_notifyScanError = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_notifyChannelSelect = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_notifyEventInfoUpdate = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_notifyEventRelay = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_notifyDtvAdm = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_notifyLinkService = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_notifySmartCard = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_notifyBroadcastMail = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_notifyEwsEvent = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_notifyFreRepackInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
        /**
         * Highest code in use is FIRST_CALL_TRANSACTION + 16; a new method needs a new code above
         * it plus a case in onTransact and a Proxy method.
         */
        static final int TRANSACTION_notifyDtvStandardChanged = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it, which is what lets asInterface skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Three outcomes: null binder gives null; a binder that answers queryLocalInterface with
         * an IDtvServiceObserver is returned cast, so calls are direct Java calls with no Parcel;
         * any other binder gets a fresh Proxy, so each call creates a new wrapper around the same
         * IBinder.
         */
        public static IDtvServiceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDtvServiceObserver) {
                return (IDtvServiceObserver) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // One case per transaction code; each case returns true to report that the code was
            // handled.
            switch (code) {
            // Answers the framework's descriptor query without checking a token, so a peer can
            // learn which interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_notifyScanStarted: {
                // Reads the token the Proxy wrote first and throws instead of dispatching when it
                // does not equal DESCRIPTOR, so every argument read below starts just after the
                // token.
                data.enforceInterface(DESCRIPTOR);
                this.notifyScanStarted();
                // Written only after the implementation returns, so the caller's readException
                // sees success only when the callback finished without throwing.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanProgress: {
                data.enforceInterface(DESCRIPTOR);
                // The leading int is a presence flag: zero gives null, any other value makes
                // CREATOR rebuild the object from the following data; for example a Proxy call
                // with null writes 0 and arrives here as null.
                DtvChannelInfo _arg0 = ((0!=data.readInt())?(DtvChannelInfo.CREATOR.createFromParcel(data)):(null));
                this.notifyScanProgress(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanPercentageProgress: {
                data.enforceInterface(DESCRIPTOR);
                // Reads must follow the Proxy's write order, fre then percentage; both are ints,
                // so a swap would pass the wrong values with no error.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyScanPercentageProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanFrequency: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                this.notifyScanFrequency(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanCompleted: {
                data.enforceInterface(DESCRIPTOR);
                this.notifyScanCompleted();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanCanceled: {
                data.enforceInterface(DESCRIPTOR);
                this.notifyScanCanceled();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyScanError: {
                data.enforceInterface(DESCRIPTOR);
                this.notifyScanError();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyChannelSelect: {
                data.enforceInterface(DESCRIPTOR);
                // channelNo is read before subCh, matching the Proxy's writes.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyChannelSelect(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyEventInfoUpdate: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyEventInfoUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyEventRelay: {
                data.enforceInterface(DESCRIPTOR);
                // Same presence-flag decoding as notifyScanProgress, here with
                // EventRelayCallBackParaClass.CREATOR.
                EventRelayCallBackParaClass _arg0 = ((0!=data.readInt())?(EventRelayCallBackParaClass.CREATOR.createFromParcel(data)):(null));
                this.notifyEventRelay(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyDtvAdm: {
                data.enforceInterface(DESCRIPTOR);
                // Null admInfo arrives as a zero flag and is passed on as null.
                AdmCallBackParaClass _arg0 = ((0!=data.readInt())?(AdmCallBackParaClass.CREATOR.createFromParcel(data)):(null));
                this.notifyDtvAdm(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyLinkService: {
                data.enforceInterface(DESCRIPTOR);
                LinkServiceCallBackParaClass _arg0 = ((0!=data.readInt())?(LinkServiceCallBackParaClass.CREATOR.createFromParcel(data)):(null));
                this.notifyLinkService(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifySmartCard: {
                data.enforceInterface(DESCRIPTOR);
                // Three ints are read in the order cardId, reason, errorCode; a Proxy that wrote
                // them in another order would not be detected.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                this.notifySmartCard(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyBroadcastMail: {
                data.enforceInterface(DESCRIPTOR);
                // Order here is reason, mailLeftSpace, mailChange, matching notifyBroadcastMail's
                // writes.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                this.notifyBroadcastMail(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyEwsEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyEwsEvent(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyFreRepackInfo: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyFreRepackInfo(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyDtvStandardChanged: {
                data.enforceInterface(DESCRIPTOR);
                // Single int, the same layout as notifyScanFrequency but under its own code.
                int _arg0 = data.readInt();
                this.notifyDtvStandardChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes with no case above go to Binder's default handling, which covers
            // framework-level codes; for the rest onTransact returns false, so the caller learns
            // the code was not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side used when the receiver lives in another process; it holds no state but the
         * remote binder, and its calls block until the receiver's reply arrives.
         */
        private static class Proxy implements IDtvServiceObserver {
            /**
             * The remote binder every transaction goes through; set once and never changed.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this Proxy, so passing the Proxy along
                // hands over the original remote object.
                return mRemote;
            }

            @Override
            public void notifyScanStarted() throws RemoteException {
                // Both Parcels come from the platform pool and go back in the finally block below;
                // neither is kept after the call.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface on the receiving side reads it
                    // before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that waits for the reply, so a slow
                    // implementation on the receiving side delays the sender; the boolean transact
                    // returns is ignored.
                    mRemote.transact(Stub.TRANSACTION_notifyScanStarted, _data, _reply, 0);
                    // Re-throws here any exception the receiving side recorded in the reply; after
                    // a normal return it reads only the success marker.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanProgress(DtvChannelInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null info is sent as a lone 0 flag; otherwise 1 is followed by the
                    // object's own fields, which the Stub reads back with CREATOR.
                    if ((info!=null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyScanProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanPercentageProgress(int fre, int percentage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order fre then percentage is the layout the Stub reads; it must stay
                    // in step with that case.
                    _data.writeInt(fre);
                    _data.writeInt(percentage);
                    mRemote.transact(Stub.TRANSACTION_notifyScanPercentageProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanFrequency(int frequency) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One int and no presence flag, since an int cannot be null.
                    _data.writeInt(frequency);
                    mRemote.transact(Stub.TRANSACTION_notifyScanFrequency, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, so the Stub reads nothing past it.
                    mRemote.transact(Stub.TRANSACTION_notifyScanCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanCanceled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like notifyScanCompleted; only the code differs, so it is the code alone
                    // that tells the two events apart.
                    mRemote.transact(Stub.TRANSACTION_notifyScanCanceled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyScanError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A failure is reported only as an event here; no error detail is carried in
                    // the request.
                    mRemote.transact(Stub.TRANSACTION_notifyScanError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyChannelSelect(int channelNo, int subCh) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // channelNo then subCh, the order the Stub reads them.
                    _data.writeInt(channelNo);
                    _data.writeInt(subCh);
                    mRemote.transact(Stub.TRANSACTION_notifyChannelSelect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyEventInfoUpdate(int geminiIndex, int serviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // geminiIndex is written before serviceId; the Stub passes them on in that
                    // order.
                    _data.writeInt(geminiIndex);
                    _data.writeInt(serviceId);
                    mRemote.transact(Stub.TRANSACTION_notifyEventInfoUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyEventRelay(EventRelayCallBackParaClass evtInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 presence flag as notifyScanProgress, so a null evtInfo is legal
                    // and reaches the implementation as null.
                    if ((evtInfo!=null)) {
                        _data.writeInt(1);
                        evtInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyEventRelay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyDtvAdm(AdmCallBackParaClass admInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // admInfo follows the same flag rule; when present, its writeToParcel must
                    // write exactly what AdmCallBackParaClass.CREATOR reads.
                    if ((admInfo!=null)) {
                        _data.writeInt(1);
                        admInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyDtvAdm, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyLinkService(LinkServiceCallBackParaClass linkServiceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // linkServiceInfo is flagged the same way, and its field layout is defined by
                    // LinkServiceCallBackParaClass.
                    if ((linkServiceInfo!=null)) {
                        _data.writeInt(1);
                        linkServiceInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyLinkService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifySmartCard(int cardId, int reason, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cardId, reason, errorCode are written in that order to match the three reads
                    // in the Stub.
                    _data.writeInt(cardId);
                    _data.writeInt(reason);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_notifySmartCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyBroadcastMail(int reason, int mailLeftSpace, int mailChange) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // reason, mailLeftSpace, mailChange in that order, as the Stub reads them.
                    _data.writeInt(reason);
                    _data.writeInt(mailLeftSpace);
                    _data.writeInt(mailChange);
                    mRemote.transact(Stub.TRANSACTION_notifyBroadcastMail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyEwsEvent(int reason, int serviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // reason precedes serviceId on the wire.
                    _data.writeInt(reason);
                    _data.writeInt(serviceId);
                    mRemote.transact(Stub.TRANSACTION_notifyEwsEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyFreRepackInfo(int reason, int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // reason is written before count; no check is made on count here or on the
                    // receiving side.
                    _data.writeInt(reason);
                    _data.writeInt(count);
                    mRemote.transact(Stub.TRANSACTION_notifyFreRepackInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyDtvStandardChanged(int dtvStandard) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single int under the last code, FIRST_CALL_TRANSACTION + 16.
                    _data.writeInt(dtvStandard);
                    mRemote.transact(Stub.TRANSACTION_notifyDtvStandardChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
