/*
 * Binds to the CAM service of the TV service package on construction and holds its binder while
 * connected. Readiness is whether that binder is present.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;

/**
 * Client of the conditional access module (CAM) service.
 */
public class CamManager extends BaseManager {
    private static final String TAG = CamManager.class.getSimpleName();

    private IBinder mCamService;

    CamManager(Context context) {
        super(context);
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // onServiceUnbound runs while the old binder is still held, and the field is
                // cleared only afterwards.
                onServiceUnbound();
                mCamService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The raw binder is kept without a typed interface. It is set before
                // onServiceBound, so checkAllServicesBound is already true inside that call.
                mCamService = service;
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.CamService")) {
            Log.e(TAG, "Service binding (CamService) FAILED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        return mCamService != null;
    }
}
