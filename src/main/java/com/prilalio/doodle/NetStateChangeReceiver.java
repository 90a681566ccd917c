/*
 * Singleton that tracks the device's network type and forwards changes to registered observers.
 * The first call to getInstance, which registerObserver and unRegisterObserver also make,
 * registers the receiver for connectivity broadcasts and starts a main-thread poll that reads the
 * type through NetworkUtil once a second. On each change of type it sets the WebSocketManager
 * connected flag, then calls onNetDisconnected or onNetConnected on every observer in registration
 * order. Web socket errors and disconnects reach observers through notifyWebObserver and
 * notifyWebDisObserver.
 */
package com.prilalio.doodle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;

import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.prilalio.doodle.utils.NetworkUtil;
import com.prilalio.doodle.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Source-retained, so it only lets lint check int values against the constants below and is
     * gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NETWORK_NO, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_OTHER})
    public @interface NETWORK_TYPE {
    }

    public static final int NETWORK_NO = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_3G = 5;
    public static final int NETWORK_2G = 4;
    public static final int NETWORK_OTHER = 6;

    /**
     * Last type seen; starting at NETWORK_NO means the first check acts only if some network is
     * present.
     */
    private int mType = NETWORK_NO;
    private static NetStateChangeReceiver INSTANCE = null;
    private List<NetStateChangeObserver> mObservers = new ArrayList<>();


    /**
     * Instance field initializers, including mHandler and mNotifyRunnable, run before this body,
     * so notifyObservers can use them here.
     */
    public NetStateChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Util.getApp().registerReceiver(this, intentFilter);
        notifyObservers();
    }

    /**
     * Lazily creates the one shared instance under the class lock, which also starts the polling
     * loop.
     */
    public static NetStateChangeReceiver getInstance() {
        synchronized (NetStateChangeReceiver.class) {
            if (INSTANCE == null) {
                INSTANCE = new NetStateChangeReceiver();
            }
            return INSTANCE;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        if (observer == null) return;
        // The contains check keeps each observer in the list at most once.
        if (!getInstance().mObservers.contains(observer))
            getInstance().mObservers.add(observer);
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        if (observer == null) return;
        if (getInstance().mObservers == null) return;
        getInstance().mObservers.remove(observer);
    }


    public void notifyWebObserver(boolean reconnect, String errMsg) {
        for (NetStateChangeObserver observer : mObservers) {
            observer.onWebSocketError(reconnect, errMsg);
        }
    }

    public void notifyWebDisObserver(String errMsg) {
        for (NetStateChangeObserver observer : mObservers) {
            observer.onWebDisconnected(errMsg);
        }
    }

    private void notifyObservers() {
        // Schedules the first timed poll one second out, then checks at once; from the constructor
        // the list is still empty, so only WebSocketManager learns the first state.
        mHandler.postDelayed(mNotifyRunnable, 1000);
        checkNetwork();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    // polls the network type every second
    private Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            checkNetwork();
            // Reposting at the end of each run is what repeats the poll every second.
            mHandler.postDelayed(mNotifyRunnable, 1000);
        }
    };

    /**
     * Any type other than NETWORK_NO counts as connected; for example, going from WIFI (2) to 4G
     * (3) changes mType and calls onNetConnected again with no disconnect in between.
     */
    private void checkNetwork() {
        int type = NetworkUtil.getNetworkType(Util.getApp());
        // An unchanged type does nothing, so observers hear only transitions.
        if (mType == type) return;
        mType = type;
        if (type == NETWORK_NO) {
            WebSocketManager.getInstance().setNetworkConnected(false);
            for (NetStateChangeObserver observer : mObservers) {
                observer.onNetDisconnected();
            }
        } else {
            WebSocketManager.getInstance().setNetworkConnected(true);
            for (NetStateChangeObserver observer : mObservers) {
                observer.onNetConnected();
            }
        }
    }
}
