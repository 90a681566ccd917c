/*
 * Process-wide broadcast receiver that turns connectivity changes and account login, logout and
 * update broadcasts into SystemEvent codes, then passes them to the registered listeners.
 * getInstance creates the single instance lazily. init has to be called with a Context to register
 * the four actions and record the starting network state; later calls are ignored. Network
 * broadcasts are passed on only when connectivity actually flips compared with the stored state,
 * and they also drive the TvUtil network reminder, time calibration and network detection.
 */
package com.zalmevik.tv.videoconference.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.business.TvReceiver;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemEventMonitor extends BroadcastReceiver {
    public final static String LOGIN_ACTION = "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";
    public final static String LOGOUT_ACTION = "com.zalmevik.hitv.hicloud.account.LOGOUT";
    public static final String MODIFY_ACTION = "com.zalmevik.hitv.hicloud.account.UPDATE_PIC";
    private final static String NETWORK_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private final static String TAG = "SystemEventMonitor";
    private static SystemEventMonitor sInstance;
    private final List<SystemEventListener> mEvents = new ArrayList<>();
    /**
     * Set at the end of init so the receiver is not registered twice.
     */
    private boolean isInitialized;
    private Context mContext;
    /**
     * Last known connectivity, set in init and compared on each broadcast so that repeated
     * broadcasts without a change are dropped.
     */
    private boolean isNetConnect;


    public synchronized void init(Context context) {
        if (isInitialized) {
            LogUtil.w(TAG, "****** already init");
            return;
        }

        mContext = context;
        isNetConnect = NetworkUtil.isNetWorkAvailable();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NETWORK_ACTION);
        filter.addAction(LOGIN_ACTION);
        filter.addAction(LOGOUT_ACTION);
        filter.addAction(MODIFY_ACTION);
        // The receiver stays registered on this Context; nothing in this class unregisters it.
        // TvReceiver.register(true) is started at the same time.
        context.registerReceiver(SystemEventMonitor.this, filter);
        TvReceiver.register(true);
        isInitialized = true;
    }

    private SystemEventMonitor() {
    }

    /**
     * The instance is created under the class lock, so concurrent first calls still get the same
     * instance.
     */
    public static SystemEventMonitor getInstance() {
        synchronized (SystemEventMonitor.class) {
            if (sInstance == null) {
                sInstance = new SystemEventMonitor();
            }
        }
        return sInstance;
    }

    /**
     * Duplicates are not filtered. A listener added twice is called twice per event, and one
     * remove call takes out only one copy.
     */
    public void registerSystemEvent(SystemEventListener listener) {
        synchronized (mEvents) {
            mEvents.add(listener);
        }
    }

    public void unregisterSystemEvent(SystemEventListener listener) {
        synchronized (mEvents) {
            mEvents.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        LogUtil.i(TAG, "onReceive:", action);
        // -1 means there is nothing to pass on; only the network and account actions replace it.
        int id = -1;
        switch (action) {
            case NETWORK_ACTION:
                boolean isConnected = NetworkUtil.isNetWorkAvailable();
                // When the state has not changed, the broadcast is dropped without callbacks, for
                // example a second connect broadcast while already online.
                if (isConnected == isNetConnect) {
                    LogUtil.w(TAG, "****** onReceive network not change");
                    return;
                }
                isNetConnect = isConnected;
                id = isNetConnect ? SystemEvent.NETWORK_CONNECT : SystemEvent.NETWORK_DISCONNECT;
                // On reconnect the network reminder is dismissed, the system time is recalibrated
                // and network detection restarts. When the network is lost, the
                // unavailable-network handling runs with false.
                if (isNetConnect) {
                    TvUtil.dismissNetworkRemind();
                    TvUtil.calibrateSystemTime();
                    TvUtil.startDetectNetwork();
                } else {
                    TvUtil.unavailableNetwork(false);
                }
                break;
            case LOGIN_ACTION:
            case LOGOUT_ACTION:
            case MODIFY_ACTION:
                id = SystemEvent.CUSTOMER_CHANGE;
                break;
            default:
                break;
        }
        if (id == -1) {
            return;
        }
        callback(id);
    }

    /**
     * Listeners are called in registration order on the thread running onReceive, while mEvents is
     * locked.
     */
    private void callback(int id) {
        synchronized (mEvents) {
            for (SystemEventListener event : mEvents) {
                if (event == null) {
                    break;
                }
                event.onSystemEvent(id);
            }
        }
    }
}
