/*
 * Runs doInBackGround with a time limit and reports either the result through onPostExecute or a
 * failure through onTimeout, on the main thread if asked. Each attempt is a fresh FutureTask held
 * in future. execute uses two pool tasks: one runs the FutureTask and the other waits on get with
 * the timeout. run cancels the previous attempt before starting a new one.
 */
package com.zalmevik.conference.task;

import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public abstract class TimeoutBackTask<Result> {
    private static final String TAG = TimeoutBackTask.class.getSimpleName();
    private FutureTask<Result> future;
    private long time;

    public TimeoutBackTask(long timeoutMillis) {
        time = timeoutMillis;

        createFuture();
    }

    private void createFuture() {
        future = new FutureTask<>(() -> {
            LogUtil.i(TAG, "future call:", future);
            return doInBackGround();
        });
    }


    public void interrupt() {
        if (future != null) {
            boolean cancel = future.cancel(true);
            LogUtil.i(TAG, "future interrupt cancel:", cancel);
        }

        createFuture();
    }

    public void run(boolean isExecInUi) {
        interrupt();

        future = new FutureTask<Result>(() -> {
            LogUtil.i(TAG, "future call:");
            return doInBackGround();
        });

        execute(isExecInUi);
    }

    public final void execute(boolean isExecInUi){
        LogUtil.i(TAG, "execute, runOnMain:", isExecInUi, ", future:", future);
        final FutureTask<Result> task = future;
        TaskService.getInstance().doBackTask(() -> {
            TaskService.getInstance().doBackTask(task);
            try {
                // Every failure lands in the catch, not only a timeout: an exception from
                // doInBackGround arrives as ExecutionException, a cancelled task as
                // CancellationException, and an exception from onPostExecute when it runs here.
                // All of them lead to onTimeout.
                Result result = task.get(time, TimeUnit.MILLISECONDS);
                LogUtil.i(TAG, "future get:", result);
                if (isExecInUi){
                    TaskService.getInstance().postTaskInMain(() -> onPostExecute(result));
                } else {
                    onPostExecute(result);
                }

            } catch (Throwable e) {
                Log.e(TAG, "future failure:", e);
                task.cancel(true);
                if (isExecInUi){
                    TaskService.getInstance().postTaskInMain(this::onTimeout);
                } else {
                    onTimeout();
                }
            }finally {
                // Resets only if no newer run has replaced future meanwhile, so it never cancels a
                // later attempt.
                if (future == task) {
                    interrupt();
                }
            }
        });

    }

    protected abstract Result doInBackGround();

    protected abstract void onPostExecute(Result result);

    protected abstract void onTimeout();
}
