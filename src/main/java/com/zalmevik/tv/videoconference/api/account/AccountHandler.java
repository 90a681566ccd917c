/*
 * Keeps one CustomerInfo for the account and links it to the RTC engine. init configures the
 * engine, merges the given info, asks for meeting user info when logged in, requests system config
 * and posts the held info on EventBus. login opens an account activity chosen by login state. The
 * user-info callback writes meeting rights into SPUtil preferences.
 */
package com.zalmevik.tv.videoconference.api.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 账号登陆相关处理类
 */
@Deprecated
public class AccountHandler implements IAccount {
    private static final String TAG = "AccountHandler";
    /**
     * Request code 0x100 (256), used only when the sign-on screen is launched from an Activity.
     */
    private static final int REQUEST_LOGIN = 0x100;
    private CustomerInfo mInfo;

    public AccountHandler() {
        // mInfo is built here and never reassigned, so getCustomerInfo never returns null, even
        // before init.
        mInfo = new CustomerInfo();
    }

    @Override
    public void init(CustomerInfo info, String tag) {
        // The engine gets the tag and the private-login flag before the user-info and sys-config
        // requests below are sent.
        RtcWrapper.rtcEngine().setPublicParameter(tag, LoginModule.getInstance().isPrivateLogin());
        // Merges into the held instance instead of replacing it, so the object returned by
        // getCustomerInfo and posted below stays the same reference.
        mInfo.put(info);
        // Only a logged-in user triggers the meeting-parameter request; logged-out info skips it.
        if (info.isLogin()) getMeetingParameter(info);
        RtcWrapper.rtcEngine().getSysConfig(0);
        // Posts the held mInfo after the merge, not the caller's argument.
        EventBus.getDefault().post(mInfo);
    }

    /**
     * 根据当前的用户登陆状态，判断当前是去登陆页面还是个人中心页面
     */
    @Override
    public void login(Context context) {
        // A null context is logged and nothing is launched.
        if (null == context) {
            LogUtil.e(TAG, "****** showLoginPage context is null");
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // Both values are decrypted on every call; a decryption failure is caught by the
            // Throwable handler below and no activity starts.
            bundle.putString("AppKey", AESUtil.decrypt("BOBAkKKPY7EfH3ZbqTsz4K=="));
            bundle.putString("AppSecret", AESUtil.decrypt("vbsmbdy1fAFmE6t5wrobFCb6LEgcjs2r" +
                    "84CCqWyBO3GUJC3iVxgcse9mMUAL1mFi"));
            // Logged-in users go to the account MAIN action; others go to SIGNON.
            if (mInfo.isLogin()) {
                Intent intent = new Intent("com.zalmevik.hitv.hicloud.account.MAIN");
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent("com.zalmevik.hitv.hicloud.account.SIGNON");
                intent.putExtras(bundle);
                // Only an Activity context can receive a result, so other contexts fall back to a
                // plain startActivity.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
                } else context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the action; it is only logged.
            LogUtil.e(TAG, "ActivityNotFoundException");
        } catch (Throwable e) {
            LogUtil.e(TAG, "showLoginPage, e:", e);
        }
    }

    @Override
    public CustomerInfo getCustomerInfo() {
        return mInfo;
    }

    /**
     * 获取会议参数
     */
    private void getMeetingParameter(CustomerInfo customerInfo) {
        ConferenceManager rtcEngine = RtcWrapper.rtcEngine();
        // Handles the reply to getUserInfo; onNicknameModified is left empty.
        ConferenceManager.ConferenceDataCallback conferenceDataCallback = new ConferenceManager.ConferenceDataCallback() {
            @Override
            public void onUserInfo(Parameter.MeetingUserInfo meetingUserInfo, int requestTag) {
                // A null reply logs the request tag and stores nothing.
                if (meetingUserInfo == null) {
                    LogUtil.e(TAG, "****** onUserInfo Param_Print————> meetingUserInfo is null:", requestTag);
                    return;
                }
                LogUtil.i(TAG, "****** onUserInfo Param_Print————>", "|",
                        meetingUserInfo.roomId, "|",
                        meetingUserInfo.rightExpired, "|",
                        meetingUserInfo.nickName, "|",
                        meetingUserInfo.rightCapacity, "|",
                        meetingUserInfo.hasRightSubtitle);
                // Status 0 is logged as a failure and 1 stores the rights; any other status does
                // nothing.
                switch (meetingUserInfo.status) {
                    case 0:
                        LogUtil.e(TAG, "****** onUserInfo Param_Print————> request meet parameter failed");
                        break;
                    case 1:
                        SPUtil.getInstance().setMeetingNickname(meetingUserInfo.nickName);
                        SPUtil.getInstance().setMeetingId(meetingUserInfo.roomId);
                        SPUtil.getInstance().setCompanyId(meetingUserInfo.companyId);
                        SPUtil.getInstance().setCompanyName(meetingUserInfo.companyName);
                        SPUtil.getInstance().setRightType(meetingUserInfo.rightType);
                        SPUtil.getInstance().setRightId(meetingUserInfo.rightId);
                        SPUtil.getInstance().setExpiredTime(meetingUserInfo.rightExpired);
                        SPUtil.getInstance().setCapacity(meetingUserInfo.rightCapacity);
                        SPUtil.getInstance().setSubtitleRight(meetingUserInfo.hasRightSubtitle);
                        // The stored expiry is then checked against wall-clock millis. A value of
                        // 0 skips the check. For example, rightExpired 5000 with the current time
                        // 6000 shows the error_21 toast; the values are still stored either way.
                        final long expiredTime=meetingUserInfo.rightExpired;
                        if (expiredTime!=0&&System.currentTimeMillis()>expiredTime){//权益过期
                            ToastUtil.showTV(R.string.error_21);
                        }
                        break;
                }
            }

            @Override
            public void onNicknameModified(boolean ignore) {
            }
        };
        // The callback is set on the shared engine before the request is sent, so the reply can
        // reach it.
        rtcEngine.setConferenceDataCallback(conferenceDataCallback);
        rtcEngine.getUserInfo(customerInfo.customerId);
    }
}
