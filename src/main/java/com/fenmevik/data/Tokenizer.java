/*
 * Tokenizes text through a separately installed service, returning null whenever the service is
 * missing, cannot be bound or throws. tokenize() holds the instance lock while bind() checks once
 * per process that the service package exists, binds, and blocks until the connection callback
 * hands over the binder. Each successful bind starts a timer thread that releases the binding
 * after a minute. That, or a service disconnect, clears mTokenizer so the next call binds again.
 */
package com.fenmevik.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Client for the tokenizer service.
 *
 *
 */
public class Tokenizer {
    private static final boolean DEBUG = true;

    private static final String TAG = Tokenizer.class.getSimpleName();

    private static final String SERVICE_PACKAGE = "com.fenmevik.data.tokenizer";

    private static final String SERVICE_CLASS = "com.fenmevik.data.tokenizer.TokenizerService";

    private static final long MAX_CONNECTED_TIME = 60000; // ms

    /**
     * Shared by all instances: null until the first bind() asks the package manager, then true or
     * false. Once it is false, every later bind() returns at once.
     */
    private static Boolean sTokenizerServiceInstalled;

    private final Context mContext;

    private ServiceConnection mServiceConnection;

    private volatile ITokenizer mTokenizer;

    public Tokenizer(Context context) {
        mContext = context;
    }

    /**
     * Tokenizes the given text
     * @param text Text to tokenize
     * @return The tokenized strings
     */
    public synchronized List<String> tokenize(String text) {
        // When the service is absent or binding fails, mTokenizer stays null and null is returned.
        bind();
        if (mTokenizer == null) {
            return null;
        }
        try {
            return mTokenizer.tokenize(text);
        } catch (Exception e) {
            Log.e(TAG, "Exception in tokenizer", e);
            return null;
        }
    }

    /**
     * Connects to the tokenizer service.
     */
    private void bind() {
        if (mTokenizer != null) return; // already connected
        if (sTokenizerServiceInstalled == null) {
            final PackageManager pm = mContext.getPackageManager();
            try {
                pm.getPackageInfo(SERVICE_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (DEBUG) Log.d(TAG, "Tokenizer service is not installed");
                sTokenizerServiceInstalled = new Boolean(false);
                return;
            }
            if (DEBUG) Log.d(TAG, "Tokenizer service is installed");
            sTokenizerServiceInstalled = new Boolean(true);
        } else if (!sTokenizerServiceInstalled.booleanValue()) {
            return;
        }

        // The binder arrives asynchronously in onServiceConnected, so it is passed through this
        // queue and take() blocks the caller until it comes.
        final BlockingQueue<ITokenizer> queue = new LinkedBlockingQueue<ITokenizer>();
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                try {
                    if (DEBUG) Log.d(TAG, "Connected to the tokenizer service");
                    queue.put(ITokenizer.Stub.asInterface(service));
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception in tokenizer", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                if (DEBUG) Log.d(TAG, "Disconnected from the tokenizer service");
                unbind();
            }
        };

        if (DEBUG) Log.d(TAG, "Connecting to the tokenizer service");
        final Intent intent = new Intent();
        intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        // On false the queue is skipped, since take() would otherwise wait for a binder that never
        // comes.
        boolean connected = mContext.bindServiceAsUser(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE, Process.myUserHandle());
        try {
            mTokenizer = connected ? queue.take() : null;
            queue.clear();
        } catch (InterruptedException e) {
            // The pending binding is released and the interrupt flag restored so the caller can
            // still see it; mTokenizer stays null, so tokenize() returns null.
            mContext.unbindService(mServiceConnection);
            Thread.currentThread().interrupt();
            return;
        }
        if (mTokenizer != null) {
            // Disconnect again after MAX_CONNECTED_TIME
            final ServiceConnection connection = mServiceConnection;
            (new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(MAX_CONNECTED_TIME);
                    } catch (InterruptedException e) {
                        // Ignored
                    } finally {
                        synchronized (Tokenizer.this) {
                            // This runs under the instance lock, so it cannot release the binding
                            // in the middle of tokenize(). It also acts only if no later bind()
                            // replaced mServiceConnection, so an old timer never drops a newer
                            // connection; an interrupted sleep just releases early.
                            if (mServiceConnection == connection) unbind();
                        }
                    }
                }
            }).start();
        }
    }

    private synchronized void unbind() {
        // mServiceConnection is not cleared here, so the mTokenizer check is what keeps a second
        // unbind() from releasing the same connection again.
        boolean connected = (mTokenizer != null) & (mServiceConnection != null);
        if (connected) {
            if (DEBUG) Log.d(TAG, "Disconnecting from the tokenizer service");
            mContext.unbindService(mServiceConnection);
            mTokenizer = null;
        }
    }
}
