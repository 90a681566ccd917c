/*
 * Binds to the CI service of the TV service package when constructed and keeps its binder for as
 * long as the connection holds. checkAllServicesBound answers from that single field.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;

/**
 * Client of the common interface (CI) module service.
 */
public class CiManager extends BaseManager {
    private static final String TAG = CiManager.class.getSimpleName();

    private IBinder mCiService;

    CiManager(Context context) {
        super(context);
        // When the binding cannot be started, the failure is only logged, and mCiService stays
        // null.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mCiService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stored before onServiceBound runs, so checkAllServicesBound sees a bound service
                // during that call.
                mCiService = service;
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.CiService")) {
            Log.e(TAG, "Service binding (CiService) FAILED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        return mCiService != null;
    }
}
