/*
 * Identity comparisons for participants. Customer infos match on customer id, device type and
 * device id, and an rtc id matches a customer info once RtcUserUtil builds the rtc id from that
 * info's fields.
 */
package com.zalmevik.conference.engine.utils;

import android.text.TextUtils;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.rtc.RtcUserUtil;

public class UserUtil {
    /**
     * Null on either side gives false; device ids are compared with equals.
     */
    public static boolean equals(Parameter.ComCustomerInfo pComCustomerInfo, Parameter.ComCustomerInfo otherPComCustomerInfo) {
        return pComCustomerInfo != null && otherPComCustomerInfo != null
                && pComCustomerInfo.customerId == otherPComCustomerInfo.customerId
                && pComCustomerInfo.deviceType == otherPComCustomerInfo.deviceType
                && pComCustomerInfo.deviceId.equals(otherPComCustomerInfo.deviceId);
    }

    /**
     * A null id or user gives false, unlike the string overload, where TextUtils.equals treats two
     * nulls as equal.
     */
    public static boolean equals(String rtcUerId, ConferenceUser user) {
        return rtcUerId != null && user != null && equals(rtcUerId, user.getRtcUserId());
    }

    public static boolean equals(String rtcUerId, Parameter.ComCustomerInfo pComCustomerInfo) {
        return rtcUerId != null && pComCustomerInfo != null && rtcUerId.equals(RtcUserUtil.getRtcUserId(pComCustomerInfo.deviceId, pComCustomerInfo.deviceType, pComCustomerInfo.customerId));
    }

    public static boolean equals(String rtcUerId, String rtcUerIdOther) {
        return TextUtils.equals(rtcUerId, rtcUerIdOther);
    }
}
