/*
 * Wraps an Android Handler bound either to a newly started HandlerThread or to the main looper.
 * All posting, delayed posting and callback removal goes through that one handler, and exceptions
 * are logged instead of thrown. quitRunnableThread clears pending work and stops a private looper;
 * the main looper is left running.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HiCloudThreadHelper {
    private final Handler handler;
    private final String threadTag;

    public HiCloudThreadHelper(String tag) {
        this(tag, 0);
    }

    public HiCloudThreadHelper(String tag, int priority) {
        threadTag = tag;
        // Priority is handed straight to HandlerThread; the one-argument constructor passes 0,
        // Android's default thread priority.
        HandlerThread thread = new HandlerThread(tag, priority);
        thread.start();
        // HandlerThread.getLooper blocks until the started thread has created its looper, so the
        // handler is always bound to a live looper.
        handler = new Handler(thread.getLooper());
    }

    /**
     * Uses the main looper and starts no thread, so quitRunnableThread on this instance only drops
     * queued callbacks.
     */
    public HiCloudThreadHelper() {
        threadTag = "main";
        handler = new Handler(Looper.getMainLooper());
    }

    public void postRunnable(Runnable runnable) {
        HiCloudLog.v(threadTag, "will post runnable:" + runnable);
        try {
            handler.post(runnable);
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "post runnable:" + runnable + " exception " + e);
        }
    }
    
    public boolean isCurrent() {
        return Thread.currentThread() == handler.getLooper().getThread();
    }

    /**
     * The check compares the given looper with the handler's looper, not with the calling thread.
     * When they match, the runnable runs synchronously on the caller's thread before this method
     * returns; otherwise it is queued. A null runnable is logged and ignored.
     */
    public void postRunnable(Looper looper, Runnable runnable) {
        if (runnable == null) {
            HiCloudLog.w(threadTag, "post null runnable");
            return;
        }
        
        try {
            if (looper == handler.getLooper()) {
                HiCloudLog.v(threadTag, "already in destination thread");
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }  catch (Exception e) {
            HiCloudLog.w(threadTag, "post runnable:" + runnable + " exception " + e);
        }

    }

    public void postRunnableDelayed(Runnable runnable, int delayMillis) {
        HiCloudLog.v(threadTag, "will post runnable:" + runnable);
        try {
            handler.postDelayed(runnable, delayMillis);
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "postDelayed runnable:" + runnable + " exception " + e);
        }

    }

    public void removeCallback(Runnable runnable) {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "removeCallback runnable:" + runnable + " exception " + e);
        }
    }

    public void removeAllCallbacks() {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "removeAllCallbacks exception " + e);
        }
    }

    /**
     * Pending callbacks are removed first, so quitSafely has nothing queued left to drain. On API
     * 18 and later quitSafely is used; older releases fall back to quit.
     */
    public void quitRunnableThread() {
        HiCloudLog.d(threadTag, "quitRunnableThread");
        try{
            handler.removeCallbacksAndMessages(null);
            if (handler.getLooper() != Looper.getMainLooper()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handler.getLooper().quitSafely();
                } else {
                    handler.getLooper().quit();
                }
            }
        } catch (Exception e) {
            HiCloudLog.w(threadTag, "quitRunnableThread exception " + e);
        }

    }
}
