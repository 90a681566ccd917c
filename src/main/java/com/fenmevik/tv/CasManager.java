package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.cas.CasInfo;
import com.fenmevik.tv.dtv.ICasListener;
import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.ICasRemoteService;
import com.fenmevik.tv.service.ICasServiceObserver;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Defines APIs for Cas.
 */
public final class CasManager extends BaseManager {
    private static final String TAG = CasManager.class.getSimpleName();
    private static boolean DEBUG = false;

    private List<ICasListener> mListeners = new CopyOnWriteArrayList<ICasListener>();
    private ICasRemoteService mCasRemoteService;
    private ICasServiceObserver mServiceObserver;

    private static final boolean USE_CAS_SERVICE_EMULATOR = false;
    /**
     * One CasInfo is shared by all queries. Each query resets it and returns it whenever the
     * service is unbound or the call throws, so callers holding it will see it reset by the next
     * query.
     */
    private CasInfo mManagerCasInfo = null;

    /**
     * Package-private, so instances are created only from within com.fenmevik.tv. A failed bind does
     * not make construction fail; the manager stays usable, and every query returns its default
     * result until the service connects.
     */
    CasManager(Context service) {
        super(service);

        if (DEBUG) Log.d(TAG, "CasManager...construct is coming ");

        if (mManagerCasInfo == null) {
            mManagerCasInfo = new CasInfo();
        }

        // Bind to the remote CAS service.
        final String casServicePkg = "com.fenmevik.tv.service";
        final String casServiceClass = "com.fenmevik.tv.service.CasService";

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service == null) {
                    Log.e(TAG, "CasManager onServiceConnected,service" + service);
                }
                // If the binder is null, asInterface yields null, so checkAllServicesBound keeps
                // reporting unbound.
                mCasRemoteService = ICasRemoteService.Stub.asInterface(service);
                if (DEBUG) Log.d(TAG, "onServiceConnected... remote service: " + mCasRemoteService);
                if (mCasRemoteService != null) {
                    if (mServiceObserver == null) {
                        mServiceObserver = new ServiceObserver();
                    }
                    try {
                        mCasRemoteService.registerObserver(mServiceObserver);
                    } catch (RemoteException e) {
                        Log.e(TAG, "registerObserver failed!:", e);
                    }
                }

                // The field is assigned before this call, so checkAllServicesBound already sees
                // the service here.
                CasManager.this.onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The field is cleared only after onServiceUnbound returns, so the old reference
                // is still visible during that call.
                CasManager.this.onServiceUnbound();
                mCasRemoteService = null;
                if (DEBUG) Log.d(TAG
                        , "onServiceDisconnected... remote service: " + mCasRemoteService);
            }
        };

        // The result is only logged; a false return leaves mCasRemoteService null.
        if (!createServiceBinding(connection, casServicePkg, casServiceClass)) {
            Log.e(TAG, "Service binding FAILED.");
        } else {
            Log.e(TAG, "Service binding SUCCEEDED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        return (mCasRemoteService != null);
    }

    @Override
    public void disconnect() {
    	if (mCasRemoteService != null){
	        // A RemoteException is logged and swallowed so super.disconnect() still runs.
	        try {
	            mCasRemoteService.unregisterObserver(mServiceObserver);
	        } catch (RemoteException e) {
	            Log.e(TAG, "unregisterObserver failed!:", e);
	        }
    	}

        super.disconnect();
    }


    /**
     * Add a listener to receive callbacks from Cas
     * @param l the listener to add
     */
    public void addListener(ICasListener l) {
        // Null listeners and duplicates are ignored; the list keeps registration order.
        if(l!=null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    /**
     * Remove a listener registered to receive callbacks from Cas
     * @param l the listener to remove
     */
    public void removeListener(ICasListener l) {
        if(l!=null && mListeners.contains(l)) {
           mListeners.remove(l);
        }
    }


    /**
     * the number of smartcard in current system
     * @return
     */
    public int getSmartcardNum() {
        Log.e(TAG, "[CasManager][getSmartcardNum]this function is not used, please use getSmartcardInfo!!!");
        // Fixed at 1; the service is not queried.
        return 1;
    }

    /**
     * Get Smartcard Info through index.
     * @param index the index of smartzcard in the system.
     * @return
     */
    public String getSmartcardId(int index) {
        CasInfo casInfoManager = mManagerCasInfo;
        // Reset so that stale fields from an earlier query are not returned when the service is
        // unbound.
        casInfoManager.initDefaultValues();

        try {
            final ICasRemoteService sds = mCasRemoteService;
            // The index is not passed on; the service reports a single card.
            if (checkServiceBound(sds)) {
                casInfoManager = sds.getSmartcardInfo();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in getSmartcardInfo(),index:" + 0);
        }
        Log.e(TAG, "cardId at casmanager:" + casInfoManager.getSmartcardDisplayedCardId());
        Log.e(TAG, "[CasManager][getSmartcardId]this function will be not used, please use getSmartcardInfo!!");
        return casInfoManager.getSmartcardDisplayedCardId();
    }

    /**
     * Get Smartcard Status through index.
     * @param index the index of smartcard in the system. 默认填0
     * @return
     */
    public int getSmartcardStatus(int index) {
        // -1 is returned when the service is unbound or the remote call fails.
        int smartcardStatus = -1;
        try {
            final ICasRemoteService sds = mCasRemoteService;
            if (checkServiceBound(sds)) {
                smartcardStatus = sds.getSmartcardStatus();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in getSmartcardStatus(),index:"
                + index);
        }

        if (DEBUG) Log.d(TAG, "getSmartcardNum... smartcard status (get from cas service): " + smartcardStatus);

        return smartcardStatus;
    }


    public CasInfo getSmartcardInfo(int index) {
        CasInfo casInfoManager = mManagerCasInfo;
        Log.e(TAG, "getSmartcardInfo is coming \n");
        casInfoManager.initDefaultValues();

        try {
            final ICasRemoteService sds = mCasRemoteService;
            if (checkServiceBound(sds)) {
                Log.e(TAG, "mCasRemoteService is ready,getSmartcardInfo is coming \n");
                casInfoManager = sds.getSmartcardInfo();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in getSmartcardInfo(),index:"
                + index);
        }

        Log.e(TAG, "cardIdentifier at casmanager:" + casInfoManager.getSmartcardDisplayedCardIdentifier());
        Log.e(TAG, "cardId at casmanager:" + casInfoManager.getSmartcardDisplayedCardId());
        return casInfoManager;
    }


    /**
     * the number of mail in current system
     * @return
     */
    @Deprecated
    public int getMailNum() {
        Log.e(TAG, "[CasManager][getMailNum]this function will be not used,please use getMailInfo!!");
        return 0;
    }

    /**
     * Get the content of mail through index
     * @param index the index of smartzcard in the system.
     * @return the content of mail for the specific index.
     */
    @Deprecated
    public String getMailData(int index) {
        Log.e(TAG, "[CasManager][getMailData]this function will be not used,please use getMailInfo!!");
        return null;
    }

    /**
     * Get the mail identifier through idx.
     * @param index the index of smartzcard in the system.
     * @return the index of the mail in the system
     */
    @Deprecated
    public int getMailId(int index) {
        Log.e(TAG, "[CasManager][getMailId]this function will be not used,please use getMailInfo!!");
        return 0;
    }

    /**
     * Get the mail status
     * @param index the index of smartzcard in the system.
     */
    @Deprecated
    public int getMailStatus(int index) {
        Log.e(TAG, "[CasManager][getMailStatus]this function will be not used,please use getMailInfo!!");
        return 0;
    }

    public int setMailStatus(int mailId, int mailCmd, int targetTime) {
        CasInfo casInfoManager = mManagerCasInfo;
        casInfoManager.initDefaultValues();
        // Mail commands travel inside the shared CasInfo, reset first so no fields from a previous
        // call are sent along.
        casInfoManager.setCommandParams(16, mailId, mailCmd, targetTime);
        // -1 means the service was unbound or the call threw; otherwise the service's own result
        // is returned.
        int returnValue = -1;
        try {
            final ICasRemoteService sds = mCasRemoteService;
            if (checkServiceBound(sds)) {
                returnValue = sds.setMailStatus(casInfoManager);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in setMailStatus(),mailId:"
                + mailId);
        }
        return returnValue;
    }

    public CasInfo getMailInfo(int index) {
        CasInfo casInfoManager = mManagerCasInfo;
        casInfoManager.initDefaultValues();

        try {
            final ICasRemoteService sds = mCasRemoteService;
            if (checkServiceBound(sds)) {
                casInfoManager = sds.getMailInfo();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in getMailInfo(),index:" + index);
        }

        return casInfoManager;
    }

    /**
     * set the status of the mail.
     * @param mailId  the mail identifier
     * @param mailCmd  the new status of the mail.
     * @return
     */
    @Deprecated
    public int setMailStatus(int mailId, int mailCmd) {
        // Kept for API compatibility; it does nothing and always returns 0.
        return 0;
    }

    /**
     * Forwards CAS service notifications to the registered listeners.
     */
    private class ServiceObserver extends ICasServiceObserver.Stub {

        @Override
        public void casNotification( String suffix) {
            Log.d(TAG, "Notifying (" + mListeners.size() + ") Cas observers on "
                    + Thread.currentThread().getName());
            // Listeners run in registration order on the thread delivering the binder call. A
            // listener that throws stops delivery to the ones after it.
            for (Iterator<ICasListener> iterator = mListeners.iterator(); iterator.hasNext();) {
                ICasListener l = iterator.next();
                l.casNotification(suffix);
            }
        }

    }

}
