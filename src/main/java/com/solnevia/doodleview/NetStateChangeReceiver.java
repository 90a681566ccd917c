/*
 * Tracks network state by polling once a second on the main looper and tells registered observers
 * when the connection is lost or regained; it also forwards web connect and disconnect events that
 * callers pass in. A single lazily created instance registers itself for connectivity broadcasts
 * and starts polling from its constructor, so the first getInstance call, including one made by
 * registerObserver, begins the checks. Each check updates WebSocketUtils before notifying
 * observers.
 */
package com.solnevia.doodleview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.solnevia.doodleview.utils.NetworkUtil;
import com.solnevia.doodleview.utils.Util;
import com.solnevia.websocket.WebSocketUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化接收者，无论是否有网络，都会每秒自动检查网络状态，
 * 变化时通知观察者，注册需要调用registerObserver，取消注册需要调用unRegisterObserver
 *
 */

public class NetStateChangeReceiver extends BroadcastReceiver {

    private static NetStateChangeReceiver INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NETWORK_TYPE {

    }

    public static final int NETWORK_NO = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_3G = 5;
    public static final int NETWORK_2G = 4;
    public static final int NETWORK_OTHER = 6;
    private int mType = NETWORK_NO;

    private List<NetStateChangeObserver> mObservers = new ArrayList<NetStateChangeObserver>();

    /**
     * Creation is guarded by the class lock so only one instance registers with the app and starts
     * a polling loop.
     */
    public static NetStateChangeReceiver getInstance() {
        synchronized (NetStateChangeReceiver.class) {
            if (INSTANCE == null) {
                INSTANCE = new NetStateChangeReceiver();
            }
        }
        return INSTANCE;
    }

    /**
     * Null and already registered observers are ignored, so each observer is called once per
     * event.
     */
    public static void registerObserver(NetStateChangeObserver observer) {
        if (observer == null)
            return;
        if (!getInstance().mObservers.contains(observer)) {
            getInstance().mObservers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        if (observer == null)
            return;
        if (getInstance().mObservers == null) {
            return;
        }
        getInstance().mObservers.remove(observer);
    }

    /**
     * Runs on the caller's thread, unlike the network callbacks, which run on the main looper.
     */
    public void notifyWebObserver(boolean isWifi, String ip) {
        for (NetStateChangeObserver observer : mObservers) {
            observer.onWebConnected(isWifi, ip);
        }
    }

    public void notifyWebDisObserver(String ip) {
        for (NetStateChangeObserver observer : mObservers) {
            observer.onWebDisconnected(ip);
        }
    }

    /**
     * Schedules the first repeating check one second out and also checks at once, so the current
     * state is reported without waiting.
     */
    private void notifyObservers() {
        mHandler.postDelayed(mNotifyRunnable, 1000);
        // 手动检查一次网络状态
        checkNetwork();
    }

    public NetStateChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Util.getApp().registerReceiver(this, filter);
        notifyObservers();
    }

    /**
     * Field initializers run before the constructor body, so the handler and runnable exist by the
     * time the constructor calls notifyObservers.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mNotifyRunnable = new Runnable() {

        @Override
        public void run() {
            checkNetwork();
            mHandler.postDelayed(mNotifyRunnable, 1000);
        }
    };


    private void checkNetwork() {
        @NETWORK_TYPE
        int type = NetworkUtil.getNetworkType(Util.getApp());
        if (mType == type) {// 如果网络状态没有变化相应的广播就不会产生。需要自己去维护网络变化
            return;
        }
        mType = type;

        // Any type other than NETWORK_NO counts as connected, so a switch from Wi-Fi to 4G calls
        // onNetConnected again; because mType starts as NETWORK_NO, a device already on Wi-Fi gets
        // one onNetConnected at the first check.
        if (mType == NETWORK_NO) {
            WebSocketUtils.getInstance().setNetworkConnected(false);
            for (NetStateChangeObserver observer : mObservers) {
                observer.onNetDisconnected();
            }
        } else {
            WebSocketUtils.getInstance().setNetworkConnected(true);
            for (NetStateChangeObserver observer : mObservers) {
                observer.onNetConnected();
            }
        }
    }
}
