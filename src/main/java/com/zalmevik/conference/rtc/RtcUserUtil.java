/*
 * Derives RTC user ids by hashing device and customer fields, finds a customer by such an id, and
 * picks the label shown for a participant. Role and nickname labels come from resources through
 * BaseUtil.sApp. The two resolve methods read single JSON fields and return "" or 0 instead of
 * throwing.
 */
package com.zalmevik.conference.rtc;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conferencebase.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public class RtcUserUtil {
    static public String TAG = "RtcUserUtil";

    public static String getRtcUserId(String deviceId, int deviceType, int customerId) {
        // The int parts are appended as decimal text, so "dev", 2, 15 becomes "dev215" before
        // hashing. If MD5 is unavailable, this plain string is returned as the id.
        String imUserId = deviceId + deviceType + customerId;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(imUserId.getBytes());
            imUserId = bytes2HexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return imUserId;
    }

    /**
     * Gives two lowercase hex digits per byte, so 0x0A gives "0a" and a 16-byte MD5 digest gives
     * 32 characters.
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (byte aB : b) {
            String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                //如果只有1位，那么就补为2位
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toLowerCase();
    }

    /**
     * Rehashes every entry and returns the first match, so the cost grows with the list. A null id
     * gives null, and the list itself must not be null.
     */
    public static Parameter.ComCustomerInfo getUserInfoFromRtcUserId(String rtcUserId, List<Parameter.ComCustomerInfo> comCustomerInfoList) {

        if (rtcUserId == null) {
            return null;
        }

        for (Parameter.ComCustomerInfo ci : comCustomerInfoList) {
            String ciRtcUserId = RtcUserUtil.getRtcUserId(ci.deviceId, ci.deviceType, ci.customerId);
            if (rtcUserId.equals(ciRtcUserId)) {
                return ci;
            }
        }

        return null;
    }

    public static String getRoleOrNick(Customer user) {
        if ((user == null) || TextUtils.isEmpty(user.getMeetingNickName())) {
            return BaseUtil.sApp.getResources().getString(R.string.conference_host);
        }

        return user.isAuthorized() ? getRoleString(user) : user.getMeetingNickName();
    }

    public static String getRoleString(Customer user) {
        // A null user, or one without an RTC user id, counts as role -1; roles other than HOST and
        // ADMIN show as participant.
        int role = (user == null || TextUtils.isEmpty(user.getRtcUserId())) ? -1 : user.getRole();

        Resources res = BaseUtil.sApp.getResources();
        if (role == -1 || role == Customer.Role.HOST) { // -1 和 1 都显示会议主持人
            return res.getString(R.string.conference_host);
        } else if (role == Customer.Role.ADMIN) {
            return res.getString(R.string.manager);
        } else {
            return res.getString(R.string.participant);
        }
    }

    public static String resolveParam(String jsonTxt, String key) {
        try {
            // getString coerces non-string values, so {"n":5} yields "5"; a missing key or
            // malformed JSON throws and ends in "".
            return TextUtils.isEmpty(jsonTxt) ? "" : new JSONObject(jsonTxt).getString(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "resolveParam, e:", e);
            return "";
        }
    }

    public static int resolveParamInt(String jsonTxt, String key) {
        try {
            // getInt coerces numeric strings, so {"n":"12"} gives 12; any failure returns 0.
            return TextUtils.isEmpty(jsonTxt) ? 0 : new JSONObject(jsonTxt).getInt(key);
        } catch (Exception e) {
            LogUtil.e(TAG, "resolveParamInt, e:", e);
            return 0;
        }
    }
}
