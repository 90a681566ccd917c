/*
 * Schedules account reloads on its own HandlerThread and reports them through TokenValidListener.
 * setAccountInfo picks one of two timers: FAILED or OFFLINE queues a retry after one minute, and
 * any other status queues a refresh at 90% of the token's valid time. Each timer removes pending
 * messages of its own type first, so at most one retry and one refresh are queued, though both can
 * be queued at once.
 */
package com.zalmevik.tv.videoconference;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;

public class AccountRefresh {
    private static final String TAG = "AccountRefresh";

    private static final int REFRESH_TOKEN = 0;
    private static final int RETRY_GET_TOKEN = 1;

    private Handler mThreadHandler;
    private TokenValidListener tokenListener;

    public AccountRefresh(TokenValidListener listener) {
        tokenListener = listener;
        // Each instance starts its own thread, and listener callbacks run there rather than on the
        // main thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mThreadHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case REFRESH_TOKEN:
                        if (tokenListener != null) {
                            tokenListener.onTokenTimeOut();
                        }
                        break;
                    case RETRY_GET_TOKEN:
                        if (tokenListener != null) {
                            tokenListener.onTokenRetry();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public interface TokenValidListener {
        void onTokenTimeOut();

        void onTokenRetry();
    }

    public void setAccountInfo(CustomerInfo info) {
        if (info == null) {
            LogUtil.e(TAG, "****** setAccountInfo Param_Print————> info is null");
            return;
        }

        if (info.loginStatus == CustomerInfo.LoginStatus.FAILED || info.loginStatus == CustomerInfo.LoginStatus.OFFLINE) {
            LogUtil.e(TAG, "****** setAccountInfo Param_Print————> account invalid, try to get after 1min");
            // Removing before sending keeps a single retry pending. Repeated failures push it back
            // to one minute after the latest failure.
            mThreadHandler.removeMessages(RETRY_GET_TOKEN);
            mThreadHandler.sendEmptyMessageDelayed(RETRY_GET_TOKEN, 1000 * 60);
            return;
        }
        int validTime = info.tokenValidTime;
        if (validTime <= 0) {
            // 60 * 60 * 72 = 259200 s, or 72 hours, is used when the provider gives 0 or a
            // negative time, such as OFFLINE's 0.
            validTime = 60 * 60 * 72;
            LogUtil.w(TAG, "****** setAccountInfo Param_Print————> tokenValidTime invalid default 259200s");
        }
        startRefreshTask(validTime);
    }

    private void startRefreshTask(int validTime) {
        // A new valid time replaces any earlier refresh timer.
        mThreadHandler.removeMessages(REFRESH_TOKEN);
        // Fires at 90% of the valid time using long math, e.g. 259200 → 233280 → 233280000 ms.
        // Any int valid time fits in the long delay.
        long delayMillis = validTime * 9L / 10 * 1000;
        mThreadHandler.sendEmptyMessageDelayed(REFRESH_TOKEN, delayMillis);
        LogUtil.i(TAG, "****** refreshInfoNormal validTime:", validTime, "---delayMillis:", delayMillis);
    }
}
