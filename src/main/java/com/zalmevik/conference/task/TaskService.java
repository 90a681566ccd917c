/*
 * Process-wide singleton that routes work to three places: a thread pool for background tasks, a
 * Handler on the main thread, and a single HandlerThread used for database work. Delayed
 * background tasks wait on the main Handler and are handed to the pool when due, so
 * removeOneDelayBackTask has to look in both places. runOnUiThread runs a task inline when already
 * on the main thread and posts it otherwise.
 */
package com.zalmevik.conference.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.CrashHandler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskService {
    private static String TAG = TaskService.class.getSimpleName();
    private static volatile TaskService sTaskService;
    private final ThreadPoolExecutor mExecutorService;
    private final Handler mHandler;
    private final Handler mDbHandler;

    private TaskService(){

        final int corePoolSize = Runtime.getRuntime().availableProcessors();
        // Example: on 4 cores the pool gets core 4 and max 9, though with the unbounded queue
        // below it does not grow past core size.
        final int maximumPoolSize = corePoolSize * 2 + 1;
        mExecutorService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.MINUTES,
                new LinkedBlockingDeque<>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "TaskService #" + mCount.getAndIncrement());
                        thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
                        return thread;
                    }
                });

        // Core threads also exit after one idle minute.
        mExecutorService.allowCoreThreadTimeOut(true);

        mHandler = new Handler(Looper.getMainLooper());
        // The db thread is started once and not quit here, so doDbTask posts run one at a time, in
        // post order.
        HandlerThread thread = new HandlerThread("db_thread");
        thread.start();
        mDbHandler = new Handler(thread.getLooper());
    }

    public static TaskService getInstance() {
        if (sTaskService == null){
            synchronized (TaskService.class) {
                if (sTaskService == null){
                    sTaskService = new TaskService();
                }
            }
        }

        return sTaskService;
    }

    public void doBackTask(Runnable runnable) {
        if (runnable != null) {
            LogUtil.d(TAG, "doBackTask:", runnable);

            // execute queues the task itself, so removeBackTask can find it; a thrown exception
            // reaches the thread's handler, CrashHandler.
            mExecutorService.execute(runnable);

            LogUtil.d(TAG, "doBackTask finished:", runnable);
        }
    }

    public void removeBackTask(Runnable runnable) {
        if (mExecutorService != null && runnable != null) {
            boolean removed = mExecutorService.remove(runnable);
            LogUtil.d(TAG, "removeBackTask remove:", removed);
        }
    }

    /**
     * Used with doOneDelayBackTask: mInternalRunnable holds the main-thread trigger so
     * removeOneDelayBackTask can cancel it. run does nothing here, so subclasses supply the work.
     */
    public static class InternalDelayRunnable implements Runnable{
        public Runnable mInternalRunnable = null;

        @Override
        public void run() {
            
        }
    }

    public void doOneDelayBackTask(final InternalDelayRunnable runnable, long delayed) {
        if (runnable != null) {
            // A negative delay becomes 0, so -50 posts for the next turn of the main loop.
            long delay  = delayed < 0 ? 0 : delayed;
            // The trigger is stored on the runnable so it can be removed later; a second call with
            // the same object replaces the stored trigger.
            runnable.mInternalRunnable = () -> doBackTask(runnable);
            mHandler.postDelayed(runnable.mInternalRunnable, delay);
        }
    }

    public void removeOneDelayBackTask(InternalDelayRunnable runnable) {
        // First drops the task if it already sits in the pool queue, then removes the trigger if
        // it is still pending on the main Handler; a task that is already running keeps running.
        if (mExecutorService != null && runnable != null) {
            boolean removed = mExecutorService.remove(runnable);
            LogUtil.d(TAG, "removeBackTask remove:", removed);
        }

        if (mHandler != null && runnable != null && runnable.mInternalRunnable != null){
            mHandler.removeCallbacks(runnable.mInternalRunnable);
        }
    }

    public void doBackTask(final Runnable runnable, long delayed) {
        if (runnable != null) {
            long delay  = delayed < 0 ? 0 : delayed;
            // The anonymous trigger is not kept, so this delayed task cannot be removed before it
            // fires.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doBackTask(runnable);
                }
            }, delay);
        }
    }

    public void postTaskInMain(Runnable runnable) {
        if (runnable != null) {
            mHandler.post(runnable);
        }
    }

    public void postTaskInMain(Runnable runnable, long delayed) {
        if (runnable != null) {
            mHandler.postDelayed(runnable, delayed);
        }
    }

    public void removeTaskInMain(Runnable runnable) {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    public void doDbTask(Runnable runnable)
    {
        if (mDbHandler != null)
        {
            mDbHandler.post(runnable);
        }
    }

    public void doDbTask(Runnable runnable, long delayMills)
    {
        if (mDbHandler != null)
        {
            mDbHandler.postDelayed(runnable, delayMills);
        }
    }

    public Handler getDbHandler(){return mDbHandler;}

    public Handler getHandler() {
        return mHandler;
    }

    //在UI线程中执行runOnUIThread的run方法
    public void runOnUiThread(final Runnable runnable){
        //在主线程中执行
        if(isRunUIThread()){
            // On the main thread the task finishes before runOnUiThread returns; from any other
            // thread it is only queued.
            runnable.run();
        }else{
            postTaskInMain(runnable);
        }
    }
    //判断当前运行线程ID是不是主线程ID
    public static boolean isRunUIThread() {
        return (Thread.currentThread().getId()==getMainThreadId());
    }

    private static long getMainThreadId(){
        return Looper.getMainLooper().getThread().getId();
    }

}
