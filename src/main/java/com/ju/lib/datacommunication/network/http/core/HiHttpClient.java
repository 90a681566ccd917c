/*
 * Sends requests through an HttpStack and adds a global startup pause. While the static pause flag
 * is set, execute blocks its thread and enqueue stores requests in a per-client map. pauseRequest
 * sets the flag only within a delay after boot. resumeRequest clears it and runs the listeners
 * registered by clients built during the pause, and each listener hands its client's stored
 * requests to that client's stack. The cancel methods scan the stack's running requests and match
 * by id, tag code, URL or tag object.
 */
package com.ju.lib.datacommunication.network.http.core;

import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP客户端
 */

public class HiHttpClient {
    public static final int ERROR_UNKNOW = -1;
    /**
     * ERROR_IO is the code waitExecute raises when interrupted during a pause.
     */
    public static final int ERROR_IO = 1001;
    public static final int ERROR_PARSE = 1002;
    public static final int ERROR_SIGNATURE = 1003;
    public static final String HTTP_COMMON_TAG = "HTTP2.";
    private final HttpStack mStack;
    private static final int PAUSE_REQUEST_DELAY = 60; // seconds
    /**
     * Volatile so the unlocked checks in waitExecute and the fast paths see a change made under
     * the class lock.
     */
    private static volatile boolean sPauseAllRequest; // 是否阻断网络
    /**
     * Shared by all instances and overwritten by each constructor, so pauseRequest uses the value
     * read by the most recently built client.
     */
    private static int sDelay; // 开机后允许阻断网络的时长（秒）
    /**
     * Guarded by the class lock and emptied after each resume.
     */
    private static List<IListener> sResumeListeners = new ArrayList<>(); // 需通知的listeners
    /**
     * Also serves as the lock for the pause check in enqueue; a request enqueued twice during a
     * pause keeps only its latest callback, since the request is the map key.
     */
    private Map<HiRequest, ICallback> mQueue = new HashMap<>(); // request存储

    public HiHttpClient(HttpStack mStack) {
        this.mStack = mStack;
        // The system property overrides the default of 60 seconds.
        sDelay = SystemProperties.getInt("persist.jhk.debug.netdelay", PAUSE_REQUEST_DELAY);
        // 阻断期间注册监听，恢复请求时处理已缓存的请求
        synchronized (HiHttpClient.class) {
            // Only clients built while the flag is set register here; a client built earlier sends
            // its stored requests on its next enqueue call.
            if (sPauseAllRequest) {
                sResumeListeners.add(new IListener() {
                    @Override
                    public void onResume() {
                        resumeHandleQueue();
                    }
                });
            }
        }

        Log.w("HTTP2.HiHttpClient", "default mDelay = " + sDelay);
        Log.w("HTTP2.HiHttpClient", "default mPauseAllRequest = " + sPauseAllRequest);
    }

    public static void resumeRequest() {
        // Unlocked fast path; the repeat check under the lock makes the flip and the listener run
        // happen once.
        if (!sPauseAllRequest) {
            return;
        }
        synchronized (HiHttpClient.class) {
            if (sPauseAllRequest) {
                sPauseAllRequest = false;

                // Listeners run while the class lock is held, so a client being constructed at the
                // same time waits until the list is cleared.
                for (IListener listener : sResumeListeners) {
                    listener.onResume();
                }
                sResumeListeners.clear();
            }
        }
    }

    /**
     * 在一定时间内使请求无法发出
     */
    public static void pauseRequest() {
        if (sPauseAllRequest) {
            return;
        }
        synchronized (HiHttpClient.class) {
            if (sPauseAllRequest) {
                return;
            }

            // Pausing is allowed only while uptime in seconds is at most sDelay: with a delay of
            // 60, a call at 45 seconds after boot sets the flag and one at 90 seconds does
            // nothing.
            if (SystemClock.elapsedRealtime() / 1000 > sDelay) {
                return;
            } else {
                sPauseAllRequest = true;
            }
        }
    }

    public HttpStack getStack() {
        return mStack;
    }

    public HiResponse execute(HiRequest request) throws HttpException {
        waitExecute();
        return mStack.execute(request);
    }

    private void waitExecute() throws HttpException {
        // Blocks the calling thread, polling every 500 ms until resumed. An interrupt is printed,
        // the interrupt status is restored and the request fails unsent.
        while (sPauseAllRequest) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new HttpException(ERROR_IO, "interrupted while requests are paused", e);
            }
        }
    }

    public void enqueue(HiRequest request, ICallback handler) {
        synchronized (mQueue) {
            // The flag check and the put share mQueue's lock with resumeHandleQueue, so a flush
            // cannot run between them.
            if (sPauseAllRequest) {
                mQueue.put(request, handler);
                return;
            }
        }
        // Stored requests reach the stack before the new one; a null request only triggers this
        // flush.
        resumeHandleQueue();

        if(request==null) return;
        mStack.enqueue(request,handler);
    }

    private void resumeHandleQueue() {
        synchronized (mQueue) {
            if (mQueue.size() == 0) {
                return;
            }
            Log.w(HTTP_COMMON_TAG, "mQuenue size = " + mQueue.size());
            // HashMap iteration, so stored requests reach the stack in no set order rather than in
            // arrival order.
            for (Map.Entry<HiRequest, ICallback> entry : mQueue.entrySet()) {
                mStack.enqueue(entry.getKey(), entry.getValue());
            }
            mQueue.clear();
        }
    }

    public void cancel(HiRequest request) {
        mStack.cancel(request);
    }


    public void cancelAll() {
        mStack.cancelAll();
    }

    public void cancelById(int id) {
        List<HiRequest> runningRequests = mStack.getRunningRequests();
        for (HiRequest request : runningRequests) {
            // Stops at the first running request with that id, whereas the tag code and URL
            // variants cancel every match.
            if (request.getId() == id) {
                mStack.cancel(request);
                break;
            }
        }
    }

    public void cancel(int tagCode) {
        List<HiRequest> runningRequests = mStack.getRunningRequests();
        for (HiRequest request : runningRequests) {
            if (request.getTagCode() == tagCode) {
                mStack.cancel(request);
            }
        }
    }

    public void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<HiRequest> runningRequests = mStack.getRunningRequests();
        for (HiRequest request : runningRequests) {
            if (url.equals(request.getUrl())) {
                mStack.cancel(request);
            }
        }
    }



    public void cancelByTag(Object tag) {
        if (tag == null) {
            throw new NullPointerException("Tag is null! ");
        }
        List<HiRequest> runningRequests = mStack.getRunningRequests();
        for (HiRequest request : runningRequests) {
            // Compares by identity, so an equal but distinct tag object cancels nothing.
            if (tag == request.getTag()) {
                mStack.cancel(request);
            }
        }
    }

    /**
     * 初始化动态地址
     */
    public void initDynamicAddress() {
        if (mStack != null) {
            mStack.initDynamicAddress();
        }
    }

    /**
     * 获取系统设置中的Host
     *
     * @return
     */
    public String getSystemSettingsHost(){
        return mStack.getSystemSettingsHost();
    }

    private interface IListener {
        void onResume();
    }
}
