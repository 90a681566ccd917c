/*
 * Packs the scope into the high 32 bits and the key into the low 32 of one map key, so resetConfig
 * drops a scope by shifting. A value stored with another type reads as null, and observers hear of
 * changes outside the lock.
 */
package com.fenmevik.tv.service;

import android.os.RemoteCallbackList;

import com.fenmevik.tv.common.ConfigValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's configuration service: keeps the values set, by scope and key, and
 * tells the observers of each change. A value never set is absent (null).
 */
public class ConfigurationServiceStandIn extends IConfigurationRemoteService.Stub {
    private final Map<Long, ConfigValue> mValues = new HashMap<>();
    private final RemoteCallbackList<IConfigurationServiceObserver> mObservers = new RemoteCallbackList<>();

    private static long slot(int scope, int key) {
        return ((long) scope << 32) | (key & 0xffffffffL);
    }

    @Override
    public synchronized ConfigValue getConfigValue(int scope, int key, int type) {
        ConfigValue value = mValues.get(slot(scope, key));
        return value != null && value.getType() == type ? value : null;
    }

    @Override
    public boolean setConfigValue(int scope, int key, ConfigValue value) {
        synchronized (this) {
            mValues.put(slot(scope, key), value);
        }
        int n = mObservers.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    mObservers.getBroadcastItem(i).onConfigChanged(scope, key);
                } catch (android.os.RemoteException ignore) {
                    // the observer's process is gone
                }
            }
        } finally {
            mObservers.finishBroadcast();
        }
        return true;
    }

    @Override
    public void registerObserver(IConfigurationServiceObserver observer) {
        mObservers.register(observer);
    }

    @Override
    public void unregisterObserver(IConfigurationServiceObserver observer) {
        mObservers.unregister(observer);
    }

    @Override
    public boolean isFirstTimePowerOn() {
        return false;
    }

    @Override
    public boolean isOtaUpgradeSucceed() {
        return false;
    }

    /**
     * Forgets every value of the scope.
     */
    @Override
    public synchronized boolean resetConfig(int scope) {
        mValues.keySet().removeIf(slot -> (int) (slot >> 32) == scope);
        return true;
    }
}
