package com.fenmevik.tv.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.IManagerStateListener;
import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.ISourceRemoteService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the TV managers: binds the platform's services by component, tells the listeners when
 * all of them are bound (checkAllServicesBound) and when one is lost, and reads and writes the
 * configuration service's values. A manager stays connected from its bindings until it is
 * disconnected or loses a service.
 */
public abstract class BaseManager {
    private static final String TAG = "BaseManager";

    protected final Context mContext;
    private final List<ServiceConnection> mConnections = new ArrayList<>();
    private final List<IManagerStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected = true;
    private volatile boolean mAvailable;

    protected BaseManager(Context context) {
        mContext = context;
    }

    /**
     * Binds the service class of the given package, delivering to the connection.
     *
     * @return false when the service can't be bound
     */
    protected boolean createServiceBinding(ServiceConnection connection, String packageName, String className) {
        Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
        boolean bound;
        try {
            bound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind " + className + " refused", e);
            bound = false;
        }
        if (bound) {
            synchronized (mConnections) {
                mConnections.add(connection);
            }
        } else {
            mConnected = false;
        }
        return bound;
    }

    /**
     * @return true when every service the manager needs is bound
     */
    protected abstract boolean checkAllServicesBound();

    protected boolean checkServiceBound(IInterface service) throws RemoteException {
        return service != null && service.asBinder() != null && service.asBinder().isBinderAlive();
    }

    /**
     * Called by each connection once its service is bound.
     */
    protected void onServiceBound() {
        if (!mAvailable && checkAllServicesBound()) {
            mConnected = true;
            mAvailable = true;
            for (IManagerStateListener listener : mListeners) {
                listener.onServiceAvailable();
            }
        }
    }

    /**
     * Called by a connection whose service went away: the manager is no longer connected.
     */
    protected void onServiceUnbound() {
        mConnected = false;
        if (mAvailable) {
            mAvailable = false;
            for (IManagerStateListener listener : mListeners) {
                listener.onServiceUnavailable();
            }
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Unbinds the services. The manager is then no longer connected.
     */
    public void disconnect() {
        mConnected = false;
        mAvailable = false;
        synchronized (mConnections) {
            for (ServiceConnection connection : mConnections) {
                try {
                    mContext.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "unbind: " + e.getMessage());
                }
            }
            mConnections.clear();
        }
    }

    /**
     * Adds a listener; when the services are already bound it is told so at once (on the main
     * thread).
     */
    public void addManagerStateListener(final IManagerStateListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mAvailable) {
            mHandler.post(() -> {
                if (mAvailable && mListeners.contains(listener)) {
                    listener.onServiceAvailable();
                }
            });
        }
    }

    public void removeManagerStateListener(IManagerStateListener listener) {
        mListeners.remove(listener);
    }

    // --- configuration values: a scope (0 global, else the input source) and a key ---

    protected ConfigValue getConfiguration(IConfigurationRemoteService service, int scope, int key, int type) {
        try {
            if (checkServiceBound(service)) {
                return service.getConfigValue(scope, key, type);
            }
            Log.e(TAG, "configuration service not bound, get " + key);
        } catch (RemoteException e) {
            Log.e(TAG, "get " + key + " failed", e);
        }
        return null;
    }

    protected boolean setConfiguration(IConfigurationRemoteService service, int scope, int key, ConfigValue value) {
        try {
            if (checkServiceBound(service)) {
                return service.setConfigValue(scope, key, value);
            }
            Log.e(TAG, "configuration service not bound, set " + key);
        } catch (RemoteException e) {
            Log.e(TAG, "set " + key + " failed", e);
        }
        return false;
    }

    /**
     * The scope of the source-dependent values: the current input source, 0 when unknown.
     */
    private int sourceScope(ISourceRemoteService source) {
        try {
            if (checkServiceBound(source)) {
                return source.getCurrentInputSource();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getCurrentInputSource failed", e);
        }
        return 0;
    }

    protected int getConfigurationIntValue(IConfigurationRemoteService service, int scope, int key) {
        ConfigValue value = getConfiguration(service, scope, key, ConfigValue.TYPE_INT);
        return value != null && value.getType() == ConfigValue.TYPE_INT ? value.getIntValue() : -1;
    }

    protected int getConfigurationIntValue(IConfigurationRemoteService service, ISourceRemoteService source, int key) {
        return getConfigurationIntValue(service, sourceScope(source), key);
    }

    protected boolean setConfigurationIntValue(IConfigurationRemoteService service, int scope, int key, int value) {
        return setConfiguration(service, scope, key, new ConfigValue(value));
    }

    protected boolean setConfigurationIntValue(IConfigurationRemoteService service, ISourceRemoteService source, int key, int value) {
        return setConfigurationIntValue(service, sourceScope(source), key, value);
    }

    protected boolean getConfigurationBooleanValue(IConfigurationRemoteService service, int scope, int key) {
        ConfigValue value = getConfiguration(service, scope, key, ConfigValue.TYPE_BOOLEAN);
        return value != null && value.getType() == ConfigValue.TYPE_BOOLEAN && value.getBooleanValue();
    }

    protected boolean getConfigurationBooleanValue(IConfigurationRemoteService service, ISourceRemoteService source, int key) {
        return getConfigurationBooleanValue(service, sourceScope(source), key);
    }

    protected boolean setConfigurationBooleanValue(IConfigurationRemoteService service, int scope, int key, boolean value) {
        return setConfiguration(service, scope, key, new ConfigValue(value));
    }

    protected boolean setConfigurationBooleanValue(IConfigurationRemoteService service, ISourceRemoteService source, int key, boolean value) {
        return setConfigurationBooleanValue(service, sourceScope(source), key, value);
    }

    protected String getConfigurationStringValue(IConfigurationRemoteService service, int scope, int key) {
        ConfigValue value = getConfiguration(service, scope, key, ConfigValue.TYPE_STRING);
        return value != null && value.getType() == ConfigValue.TYPE_STRING ? value.getStringValue() : null;
    }

    protected int[] getConfigurationIntArrayValue(IConfigurationRemoteService service, int scope, int key) {
        ConfigValue value = getConfiguration(service, scope, key, ConfigValue.TYPE_INT_ARRAY);
        return value != null && value.getType() == ConfigValue.TYPE_INT_ARRAY ? value.getIntArrayValue() : null;
    }

    protected int[] getConfigurationIntArrayValue(IConfigurationRemoteService service, ISourceRemoteService source, int key) {
        return getConfigurationIntArrayValue(service, sourceScope(source), key);
    }

    protected boolean setConfigurationIntArrayValue(IConfigurationRemoteService service, ISourceRemoteService source, int key, int[] value) {
        return setConfiguration(service, sourceScope(source), key, new ConfigValue(value));
    }

    /**
     * What the managers register with the configuration service: a changed value is read afresh
     * on its next get, so the change is only logged.
     */
    public class ConfigurationServiceObserver extends IConfigurationServiceObserver.Stub {
        @Override
        public void onConfigChanged(int scope, int key) {
            Log.d(TAG, "configuration changed: " + scope + "/" + key);
        }
    }
}
