/*
 * Binds to the analog tuner service of the TV service package when it is constructed, and keeps
 * that service's remote interface while the connection lasts. checkAllServicesBound reports
 * readiness from that field.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IAtvRemoteService;

/**
 * Client of the analog tuner service.
 */
public class AtvManager extends BaseManager {
    private static final String TAG = AtvManager.class.getSimpleName();

    private IAtvRemoteService mAtvRemoteService;

    AtvManager(Context context) {
        super(context);
        // A false result means that no binding was started. It is only logged, so the manager
        // stays without a service.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mAtvRemoteService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives the local object in the same process and a proxy otherwise.
                // The field is set before onServiceBound, so checkAllServicesBound already returns
                // true during that call.
                mAtvRemoteService = IAtvRemoteService.Stub.asInterface(service);
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AtvService")) {
            Log.e(TAG, "Service binding (AtvService) FAILED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        return mAtvRemoteService != null;
    }
}
