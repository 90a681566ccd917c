/*
 * Creates threads whose names carry a "ju-" prefix and can apply an Android thread priority when
 * they start running. A priority can be set on one thread or as a class-wide default, and each can
 * be set only once: later calls keep the first value and log an error. When run begins, the
 * thread's own priority wins over the default, and if neither is set the priority is left as it
 * is.
 */
package com.ju.lib.utils.thread;

import com.ju.lib.utils.log.LogUtil;

public class JuThread extends Thread {
    public JuThread(String threadId) {
        // The name is "ju-" followed by the id, so an id of "worker" gives "ju-worker".
        super("ju-" + threadId);
    }

    public JuThread(Runnable target, String threadId) {
        super(target, "ju-" + threadId);
    }

    public JuThread(ThreadGroup group, String threadId) {
        super(group, "ju-" + threadId);
    }

    public JuThread(ThreadGroup group, Runnable target, String threadId) {
        super(group, target, "ju-" + threadId);
    }

    public JuThread(ThreadGroup group, Runnable target, String threadId, long stackSize) {
        super(group, target, "ju-" + threadId, stackSize);
    }

    private Integer threadPriority = null;
    /**
     * A null argument returns at once. The second null check inside the lock stops two racing
     * callers from both storing a value. The method returns this, so calls can be chained.
     */
    public JuThread setThreadPriority(Integer threadPriority) {
        if (threadPriority == null) {
            return this;
        }

        if (this.threadPriority == null) {
            synchronized (this) {
                if (this.threadPriority == null) {
                    this.threadPriority = threadPriority;

                    // print the Log
                    LogUtil.w("JuThread", "setThreadPriority(),  threadPriority = ", threadPriority);
                    return this;
                }
            }
        }

        // print the Log
        LogUtil.e("JuThread", "setThreadPriority(),  has set thread priority. this.threadPriority = ", this.threadPriority, ", threadPriority = ", threadPriority);
        return this;
    }


    private static Integer sDefaultThreadPriority;
    /**
     * Unlike the per-thread setter, a null argument passes the check and is stored, so the default
     * stays open to a later non-null value.
     */
    public static void setDefaultThreadPriority(Integer threadPriority) {
        if (sDefaultThreadPriority == null) {
            synchronized (JuThread.class) {
                if (sDefaultThreadPriority == null) {
                    sDefaultThreadPriority = threadPriority;

                    // print the Log
                    LogUtil.w("JuThread", "setDefaultThreadPriority(),  sDefaultThreadPriority = ", sDefaultThreadPriority);
                    return;
                }
            }
        }

        // print the Log
        LogUtil.e("JuThread", "setDefaultThreadPriority(),  has set default thread priority. sDefaultThreadPriority = ", sDefaultThreadPriority, ", sThreadPriority = ", threadPriority);
    }


    @Override
    public void run() {
        // The priority is applied inside run because Process.setThreadPriority(int) affects the
        // calling thread, which here is this new thread.
        if (threadPriority != null) {
            android.os.Process.setThreadPriority(threadPriority);
        } else if (sDefaultThreadPriority != null) {
            android.os.Process.setThreadPriority(sDefaultThreadPriority);
        }


        // The priority is set before this call, so the Runnable target runs with it.
        super.run();
    }
}
