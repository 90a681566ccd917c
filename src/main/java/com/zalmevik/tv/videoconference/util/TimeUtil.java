/*
 * Reads and resets the current time through a SystemTime instance obtained on each call with the
 * application context and the device id.
 */
package com.zalmevik.tv.videoconference.util;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.hitv.hicloud.clock.SystemTime;

public class TimeUtil {
    public static long getCurrentTime(){
       String deviceId = BaseUtil.getDeviceId();
       return SystemTime.getInstance(BaseUtil.sApp, deviceId).currentTimeMillis();
    }

    public static void resetTime(){
        String deviceId = BaseUtil.getDeviceId();
        SystemTime.getInstance(BaseUtil.sApp, deviceId).resetCurrentTimeMillis();
    }
}
