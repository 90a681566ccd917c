/*
 * Defines a one-way Binder callback through which a service pushes a sound-box state value, passed
 * as the int micState, to a client. Stub decodes the notification on the receiving side, and Proxy
 * sends it without waiting. As in IAccessoryRemoteService, asInterface returns either the
 * in-process object or a Proxy.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface used to observe changes in the accessory service
 *{@hide}
 */
public interface IAccessoryServiceObserver extends IInterface {

    /**
     * Notifies the callback that the state of the soundbox has changed.
     */
    void voiceBoxNotification(int micState) throws RemoteException;
	
    public static abstract class Stub extends Binder implements IAccessoryServiceObserver {
        /**
         * Token checked by enforceInterface, which Proxy writes first in every notification.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IAccessoryServiceObserver";
        static final int TRANSACTION_voiceBoxNotification = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAccessoryServiceObserver interface,
         * generating a proxy if needed.
         */
        public static IAccessoryServiceObserver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof IAccessoryServiceObserver))) {
                return ((IAccessoryServiceObserver)iface);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException{
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_voiceBoxNotification: {
                // No reply or exception header is written, because a one-way call gives the sender
                // no reply parcel to read.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.voiceBoxNotification(_arg0);
                return true;
            }
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccessoryServiceObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Only a data parcel is obtained, because the one-way transact passes null for the
             * reply.
             */
            public void voiceBoxNotification(int micState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(micState);

                    // With FLAG_ONEWAY, transact returns once the transaction is queued. The
                    // sender does not wait for the observer, and exceptions thrown inside
                    // voiceBoxNotification never reach it.
                    this.mRemote.transact(IAccessoryServiceObserver.Stub.TRANSACTION_voiceBoxNotification, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
}
