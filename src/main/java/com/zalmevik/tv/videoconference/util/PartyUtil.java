/*
 * Fetches a device identifier and name from DeviceDataHelper, blocks the caller until the callback
 * answers or ten seconds pass, and caches both in static fields. A successful id is also saved in
 * SPUtil under xztwId. Later calls return the cached id without asking again; a failed or
 * timed-out fetch leaves it empty, so the next call retries. autoBind reuses the fetch and binds
 * the login with that id, or shows a failure toast.
 */
package com.zalmevik.tv.videoconference.util;

import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.partybuild.DeviceVerify.DeviceDataCallBack;
import com.partybuild.DeviceVerify.DeviceDataHelper;

public class PartyUtil {
    private static final String TAG = "PartyUtil";
    /**
     * Set only in onSuccess; while it is empty, getPartyDeviceId fetches again.
     */
    private static String DEVICE_UN;
    private static String DEVICE_NAME;

    public static String getPartyDeviceId() {
        if (!TextUtils.isEmpty(DEVICE_UN)) {
            return DEVICE_UN;
        }
        String sn = TvUtil.getProp("ro.serialno");
        // One-element array so the anonymous callback can flag completion to the waiting thread.
        final boolean[] done = new boolean[1];
        // The device-type argument is "2" on K3G units and "1" otherwise.
        DeviceDataHelper.getDeviceData(BaseUtil.sApp, sn, BaseUtil.getEthernetMac(),
                BaseUtil.getWiFiMac(), BaseUtil.isK3G() ? "2" : "1", "hisense",
                BaseUtil.getDeviceModel(), new DeviceDataCallBack() {
                    @Override
                    public void onSuccess(String s, String s1) {
                        DEVICE_UN = s;
                        DEVICE_NAME = s1;
                        LogUtil.w(TAG, "getDeviceData:", s1, ", un:", s);
                        SPUtil.getInstance().put("xztwId", DEVICE_UN);
                        // Completion is flagged before notifying, so a woken waiter sees a true
                        // flag; a callback that finishes before lock starts waiting is caught by
                        // the same check.
                        done[0] = true;
                        unlock();
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.e(TAG, "getDeviceData fail");
                        done[0] = true;
                        unlock();
                    }
                });
        // Returns whatever the callback stored; after a failure or timeout that is the earlier
        // null or empty value.
        lock(done);
        return DEVICE_UN;
    }

    public static String getDeviceName() {
        return DEVICE_NAME;
    }

    public static void autoBind(LoginModule.OnResultListener listener) {
        getPartyDeviceId();
        LogUtil.i(TAG, "autoBind:", DEVICE_UN);
        if (!TextUtils.isEmpty(DEVICE_UN)) {
            // Binds with the fixed platform and company constants and passes the result to the
            // listener.
            LoginModule.getInstance().sdkThirdSignInBind(PLATFORM_XZTW, DEVICE_UN, COMPANY_XZTW, 1, listener);
        } else {
            ToastUtil.showTV(R.string.third_bind_fail);
        }
    }

    /**
     * wait releases the class monitor so unlock can notify; it waits until done is set. An
     * interrupt or the 10-second timeout simply returns.
     */
    private static void lock(boolean[] done) {
        synchronized (PartyUtil.class) {
            long deadline = System.currentTimeMillis() + 10000;
            try {
                long left;
                while (!done[0] && (left = deadline - System.currentTimeMillis()) > 0) {
                    PartyUtil.class.wait(left);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void unlock() {
        synchronized (PartyUtil.class) {
            // Wakes every waiter; each checks its own done flag, so waiters from other fetches go
            // back to waiting.
            PartyUtil.class.notifyAll();
        }
    }

    private static final String PLATFORM_XZTW = "9025";
    private static final String COMPANY_XZTW = "xztw";
}
