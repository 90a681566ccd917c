/*
 * A single shared helper that runs work either on a cached background thread pool or on the main
 * thread through one Handler. Null runnables are ignored by every method.
 */
package com.prilalio.doodle.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务助手: 后台线程池与主线程Handler
 */
public class TaskHelper {
    private static final TaskHelper sInstance = new TaskHelper();

    /**
     * Bound to the main looper, so the helper can be created from any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: threads are created on demand with no upper bound, are reused when idle, and
     * are named TaskHelper #1, #2 and so on.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TaskHelper #" + mCount.getAndIncrement());
        }
    });

    private TaskHelper() {
    }

    public static TaskHelper get() {
        return sInstance;
    }

    public void doBackTask(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }

    /**
     * 延时后在后台线程执行
     */
    public void doBackTaskDelay(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // The delay runs on the main looper before the task is handed to the pool. The posted
            // wrapper is a new lambda, so removeTaskInMain(runnable) cannot cancel it.
            mHandler.postDelayed(() -> doBackTask(runnable), delayMillis);
        }
    }

    public void postTaskInMain(Runnable runnable) {
        if (runnable != null) {
            mHandler.post(runnable);
        }
    }

    public void postTaskInMain(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void removeTaskInMain(Runnable runnable) {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }
}
