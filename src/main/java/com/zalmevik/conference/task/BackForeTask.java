/*
 * Runs doInBackGround on the TaskService pool and hands its result to onPostExecute on the main
 * thread. execute arms a 30-second watchdog on the main handler that kills the process. The
 * background runnable disarms the watchdog before calling doInBackGround, so the watchdog only
 * limits how long the task waits in the pool queue, not how long the work takes. mTimeoutRunnable
 * is shared between these steps.
 */
package com.zalmevik.conference.task;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

public abstract class BackForeTask<Result> {

    protected Runnable mTimeoutRunnable;

    public final void execute() {
        checkTimeout(true);
        TaskService.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                checkTimeout(false);
                final Result result = doInBackGround();
                postResult(result);
            }
        });

    }
    
    private void postResult(final Result result) {
        checkTimeout(false);
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        
    }

    /**
     * With start true, replaces any pending watchdog with a new one; with false, removes and
     * clears it, which does nothing once it is already cleared, as in postResult.
     */
    protected void checkTimeout(boolean start){
        if (start){
            if (mTimeoutRunnable != null){
                TaskService.getInstance().getHandler().removeCallbacks(mTimeoutRunnable);
            }
            mTimeoutRunnable = () -> {
                LogUtil.e("BackForeTask", "back task pool timeout");
                BaseUtil.killSelf();
            };
            TaskService.getInstance().getHandler().postDelayed(mTimeoutRunnable, 30 * 1000);
        } else {
            if (mTimeoutRunnable != null){
                TaskService.getInstance().getHandler().removeCallbacks(mTimeoutRunnable);
                mTimeoutRunnable = null;
            }
        }
    }


    protected abstract Result doInBackGround();
    
    protected abstract void onPostExecute(Result result);
    
}
