/*
 * Lazily created, process-wide singleton wrapping a thread pool for background Runnables, separate
 * from TaskService's pool. getInstance uses double-checked locking on a volatile field. doBackTask
 * submits a task, and removeBackTask pulls it back out while it is still queued. shutdownNow stops
 * the pool and clears the singleton, so the next getInstance builds a new one.
 */
package com.zalmevik.conference.task;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorService {
    private static String TAG = ExecutorService.class.getSimpleName();
    private static volatile ExecutorService sTaskService;
    private ThreadPoolExecutor mExecutorService;

    private ExecutorService(){
        // Core size 1 with an unbounded queue keeps the pool at one thread: ThreadPoolExecutor
        // only adds threads beyond core when the queue refuses a task, which an unbounded
        // LinkedBlockingDeque does not. Tasks therefore run one at a time in submission order.
        mExecutorService = new ThreadPoolExecutor(1, 16, 10, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    public Thread newThread(Runnable r) {
                        // Threads are numbered from 1, e.g. ExecutorService #1, then #2 once an
                        // idle thread has expired and a new one is made.
                        Thread thread = new Thread(r, "ExecutorService #" + mCount.getAndIncrement());
                        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread t, Throwable e) {
                                LogUtil.e(TAG, "doBackTask task error:", e);
                            }
                        });
                        return thread;
                    }
                });

        // Lets even the core thread exit after 10 idle seconds, so an idle pool holds no threads.
        mExecutorService.allowCoreThreadTimeOut(true);
    }

    public static ExecutorService getInstance() {
        if (sTaskService == null){
            synchronized (ExecutorService.class) {
                if (sTaskService == null){
                    sTaskService = new ExecutorService();
                }
            }
        }

        return sTaskService;
    }

    public void doBackTask(Runnable runnable) {
        if (runnable != null) {
            LogUtil.d(TAG, "doBackTask:", runnable);

            if (mExecutorService != null) {
                try {
                    // execute queues the task itself, so removeBackTask can find it; an exception
                    // thrown by the task reaches the thread's handler and is logged there. The
                    // catch only sees rejected submissions.
                    mExecutorService.execute(runnable);
                } catch (Throwable throwable) {
                    LogUtil.e(TAG, "doBackTask error:", throwable);
                }
            }
            LogUtil.d(TAG, "doBackTask finished:", runnable);
        }
    }

    public void removeBackTask(Runnable runnable) {
        if (mExecutorService != null && runnable != null) {
            boolean removed = mExecutorService.remove(runnable);
            LogUtil.d(TAG, "removeBackTask remove:", removed);
        }
    }

    public void shutdownNow()
    {
        if (mExecutorService != null)
        {
            mExecutorService.shutdownNow();
            // With the pool nulled, a reference obtained earlier turns doBackTask and
            // removeBackTask into no-ops.
            mExecutorService = null;
            sTaskService = null;
            LogUtil.d(TAG, "shutdownNow");
        }
    }
}
