/*
 * Binds to the input source service of the TV service package on construction and keeps its remote
 * interface while connected. Readiness, as checkAllServicesBound reports it, depends on that one
 * field.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.ISourceRemoteService;

/**
 * Client of the input source service.
 */
public class SourceManager extends BaseManager {
    private static final String TAG = SourceManager.class.getSimpleName();

    private ISourceRemoteService mSourceRemoteService;

    SourceManager(Context context) {
        super(context);
        // A false result is only logged, so the manager then has no service and
        // checkAllServicesBound stays false.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // onServiceUnbound is called while the old interface is still in the field, and
                // the field is cleared after it.
                onServiceUnbound();
                mSourceRemoteService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the binder as the local object or as a proxy. The field is set
                // before onServiceBound, so the service already counts as bound within it.
                mSourceRemoteService = ISourceRemoteService.Stub.asInterface(service);
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService")) {
            Log.e(TAG, "Service binding (SourceService) FAILED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        return mSourceRemoteService != null;
    }
}
