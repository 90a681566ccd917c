/*
 * Handles account sign-in through the account SDK: anonymous, password, third-party bind,
 * registration and saved-data auto login, plus token refresh, logout, verification codes, phone
 * and password changes, and update checks and downloads. Each SDK request gets an
 * AccountReqResult, which checks the HTTP result, unwraps the JSON "response" object and calls
 * success or error hooks that subclasses override. Login paths pull ids and a token from the
 * reply, fetch the user profile and commit it through setAccountInfo. That step persists to
 * SPUtil, informs the RTC engine and subscribers, and runs queued customer-info callbacks. A
 * singleton holds the SDK handle, which most requests initialize lazily through checkInit, and a
 * private-login flag that selects which cloud's CustomerInfo getInfo returns. Meeting user info is
 * requested only once customer info is valid, and its reply is handed to every queued caller.
 */
package com.zalmevik.tv.videoconference.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.zalnovia.account.Constants;
import com.zalnovia.account.HiAccConfigFile;
import com.zalnovia.account.HiAccInitParam;
import com.zalnovia.account.ITorvoDexAccount;
import com.zalnovia.account.ITorvoDexAccountCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.LoginActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.UpdateInfo;
import com.zalmevik.tv.videoconference.im.CallIMManager;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.CustomerInfoHolder;
import com.zalmevik.tv.videoconference.util.PartyUtil;
import com.zalmevik.tv.videoconference.util.TimeCount;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModule {
    public static final String TAG = "LoginModule";
    public static final String TAG_SDK = "HiAccSDK";

    private static final String KeyResultCode = "resultCode";
    private static final String KeyResponse = "response";
    private static final String KeyLoginInfo = "loginInfo";

    /**
     * Request code passed to startActivityForResult when the account app's sign-on screen is
     * opened from an Activity.
     */
    private static final int REQUEST_LOGIN = 0x0100;

    /**
     * Created under the class lock in getInstance; volatile so other threads see a fully built
     * instance.
     */
    private static volatile LoginModule sModule;

    /**
     * Static SDK handle, assigned only inside getInstance, so static paths such as
     * reportUpdateEvent call getInstance first to make sure it is set.
     */
    private static ITorvoDexAccount mAccountInstance;

    /**
     * Holds one CustomerInfo per cloud; getInfo picks the private or the public one by
     * mIsPrivateLogin.
     */
    private final CustomerInfoHolder mInfoHolder = new CustomerInfoHolder();
    /**
     * Callbacks waiting for the next setAccountInfo; each one is run and dropped there, so each
     * fires once.
     */
    private final List<Callback<Void>> mCustomerInfoCallbacks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Callers of getMeetingUserInfo waiting for the room id; callbackUserInfo hands all of them
     * the same value and then empties the list.
     */
    private final List<Callback<String>> mMeetingUserInfoCallbacks = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by checkInit just before the SDK's init call, so init runs at most once; sdkAsyncExit
     * skips the exit call while this is false.
     */
    private boolean mHasInit = false;
    /**
     * Id the SDK returned for the running password or third-party sign-in; it is zeroed when the
     * reply arrives and is used by sdkCancelSignIn.
     */
    private long mLoginOptId;
    /**
     * Id of the last anonymous sign-in request; it is cancelled when a new anonymous sign-in finds
     * the session in state 1.
     */
    private long mAnonymousLoginOptId;
    /**
     * Holds one of the SdkSignInStatus values and starts as OFFLINE (0).
     */
    private int mLoadingStatus = 0;
    /**
     * True when getMeetingParameter actually sent a request. When it is false, the next
     * getMeetingUserInfo call asks again even if callers are already waiting.
     */
    private boolean mMeetingUserInfoQueryed;
    /**
     * 判断user info是否获取成功以后
     */
    private boolean mMeetingUserInfoRequested;
    /**
     * Selects which cloud's CustomerInfo getInfo returns; volatile because SDK callbacks change it
     * from other threads.
     */
    private volatile boolean mIsPrivateLogin;
    /**
     * Null when no logout has been recorded. exitLogin sets it to whether the environment was
     * private, checkChangePairEnv compares it with the new login, and a password sign-in resets it
     * to null.
     */
    private Boolean mExitFromPrivate;
    private boolean mNeedBindPhone;/** 是否需要绑定手机号*/
    private TimeCount mTimeCount;/** 验证码发送频率 */
    /**
     * Result slot of checkForPrivateOffline, written in the SDK callback and read after the wait.
     */
    private boolean mPrivateOffline;

    private LoginModule() {
    }

    /**
     * Double-checked creation. The SDK handle is fetched inside the same guarded block, so it
     * exists whenever the instance does.
     */
    public static synchronized LoginModule getInstance() {
        if (sModule == null) {
            synchronized (LoginModule.class) {
                if (sModule == null) {
                    sModule = new LoginModule();
                    mAccountInstance = ITorvoDexAccount.getMtgAccountInstance();
                }
            }
        }
        return sModule;
    }

    public void setUseExtSignature() {
        mAccountInstance.useExternalSignature(true);
    }

    public boolean isPrivateLogin() {
        return mIsPrivateLogin;
    }

    private void setPrivateLogin(boolean isPrivate) {
        LogUtil.i(TAG, "setPrivateLogin:", isPrivate);

        mIsPrivateLogin = isPrivate;
    }

    public boolean isInited() {
        // UNINIT is read as no login result committed yet.
        return getInfo().loginStatus != CustomerInfo.LoginStatus.UNINIT;
    }

    public boolean isUserValid() {
        return getInfo().isUserValid();
    }

    public boolean isMeetingUserInfoValid() {
        // Becomes true once onUserInfo receives any non-null MeetingUserInfo, whatever its status,
        // and stays true until exitLogin clears the flag.
        return isUserValid() && mMeetingUserInfoRequested;
    }

    /**
     * Reads the given cloud's entry directly, ignoring the current private flag; anonymous
     * sign-ins with save false write into it.
     */
    public CustomerInfo getInfo(boolean isPrivateCloud) {
        return mInfoHolder.getCustomerInfo(isPrivateCloud);
    }

    public CustomerInfo getInfo() {
        LogUtil.d(TAG, "getInfo, private:", mIsPrivateLogin);
        return mInfoHolder.getCustomerInfo(mIsPrivateLogin);
    }

    /**
     * 保存用户登录信息
     */
    public void setAccountInfo(CustomerInfo info) {
        // Commits a login result. It merges info into the current cloud's CustomerInfo, persists
        // it, pushes parameters to the RTC engine and runs queued customer-info callbacks, then
        // posts the merged info on EventBus and to the pad controller. Anonymous, password and
        // auto login, token refresh and logout all end here.
        LogUtil.i(TAG, "setAccountInfo:", info);
        getInfo().put(info);

        String confId = TvUtil.getLicense();
        SPUtil spUtil = SPUtil.getInstance();
        // An id of zero or less is not written, so a result with customerId 0 leaves the stored id
        // in SPUtil unchanged.
        if (info.customerId > 0) {
            spUtil.setCustomerId(String.valueOf(info.customerId));
        }
        if (info.subscriberId > 0) {
            spUtil.setSubscriberId(String.valueOf(info.subscriberId));
        }
        // The private flag is stored as it stands at commit time, which is why callers call
        // setPrivateLogin before committing.
        spUtil.setPrivateAccount(mIsPrivateLogin);
        spUtil.setToken(info.token);
        spUtil.setCustomerPicUrl(info.avatar);
        spUtil.setCustomerNickName(info.nickName);

        ExternalProvider.notifyCustomerInfo();
        // confId comes from the device license; the engine is also told which cloud is active.
        RtcWrapper.rtcEngine().setPublicParameter(confId, mIsPrivateLogin);

        // Each waiting callback is removed and runs exactly once. They run after the new info
        // is stored and persisted, so getInfo() inside a callback already returns it.
        synchronized (mCustomerInfoCallbacks) {
            List<Callback<Void>> pending = new ArrayList<>(mCustomerInfoCallbacks);
            mCustomerInfoCallbacks.clear();
            for (Callback<Void> pendingCb : pending) {
                pendingCb.callback(null);
            }
        }

        CallIMManager.get();
        RtcWrapper.rtcEngine().getSysConfig(0);

        //发送登录消息
        EventBus.getDefault().post(getInfo());
        // This call and the EventBus post above both carry the merged CustomerInfo from getInfo,
        // not the info argument.
        PadController.get().packSendCustomerInfo(isPrivateLogin());
    }

    public void addCustomerInfoCallback(Callback<Void> cb) {
        // Locks the list itself, the same lock setAccountInfo holds while it copies and clears. A
        // callback therefore cannot be added between the copy and the clear and then be lost.
        synchronized (mCustomerInfoCallbacks) {
            LogUtil.i(TAG, "addCustomerInfoCallback:", mCustomerInfoCallbacks.size());
            mCustomerInfoCallbacks.add(cb);
        }
    }

    /**
     * 获取MeetingUserInfo
     */
    public void getMeetingUserInfo(Callback<String> cb) {
        // Without a valid user, the request is parked as a customer-info callback and retried from
        // setAccountInfo once a login is committed. The retry runs while setAccountInfo holds the
        // callback-list lock.
        if (!isUserValid()) {
            LogUtil.i(TAG, "getMeetingUserInfo, wait customer info");
            addCustomerInfoCallback(ignore -> getMeetingUserInfo(cb));
            return;
        }

        synchronized (mMeetingUserInfoCallbacks) {
            LogUtil.i(TAG, "getMeetingUserInfo:", mMeetingUserInfoCallbacks.size(), " <- ", BaseUtil.getCallStack());
            // A request is sent when this caller is the first waiter or when the previous attempt
            // was not sent. Example: caller A finds an empty list, getUserInfo returns true and
            // Queryed becomes true. Caller B arrives before the reply, sees one waiter and a
            // request already sent, and only queues.
            if (mMeetingUserInfoCallbacks.size() == 0 || !mMeetingUserInfoQueryed) {
                mMeetingUserInfoQueryed = getMeetingParameter();
            }
            mMeetingUserInfoCallbacks.add(cb);
        }
    }

    /**
     * Delivers one result, the room id or null, to every waiting caller and clears the list under
     * its lock. A caller that arrives afterwards starts a new request.
     */
    private void callbackUserInfo(String value) {
        synchronized (mMeetingUserInfoCallbacks) {
            LogUtil.i(TAG, "getMeetingUserInfo, id:", value, ", callbacks:", mMeetingUserInfoCallbacks.size());
            for (Callback<String> callback : mMeetingUserInfoCallbacks) {
                if (callback != null) {
                    callback.callback(value);
                }
            }
            mMeetingUserInfoCallbacks.clear();
        }
    }

    /**
     * 获取参会参数
     */
    private boolean getMeetingParameter(){
        // Returns whether a user-info request went to the RTC engine. A customerId of zero or less
        // sends nothing and returns false. The reply comes back through userInfoCallback.
        int customerId = getInfo().customerId;
        LogUtil.i(TAG, "getMeetingParameter:", customerId);

        boolean res;
        ConferenceManager manager = RtcWrapper.rtcEngine();
        if (customerId > 0) { // 下发入会参数
            // The callback is set before each request so the reply reaches this module.
            manager.setConferenceDataCallback(userInfoCallback);
            res = manager.getUserInfo(customerId);
        }else{ // 没有customerId
            res = false;
        }
        return res;
    }

    /**
     * Synchronized with the writes in sdkGetUserInfo and sdkModifyPhoneByAuthCode, which lock on
     * this instance.
     */
    synchronized public boolean getNeedBindPhone() {
        return mNeedBindPhone;
    }

    /**
     * Receives the engine's meeting user info reply. Every path ends in callbackUserInfo: with the
     * room id on status 1, and with null otherwise.
     */
    ConferenceManager.ConferenceDataCallback userInfoCallback = new ConferenceManager.ConferenceDataCallback() {
        @Override
        public void onUserInfo(Parameter.MeetingUserInfo meetingUserInfo, int i) {
            // A non-null reply marks the meeting info as requested even when its status is not 1.
            if (null != meetingUserInfo) {
                LogUtil.i(TAG, "****** onUserInfo Param_Print——————>",
                        meetingUserInfo.status,"|",meetingUserInfo.roomId,"|",meetingUserInfo.rightExpired,"|"
                        ,meetingUserInfo.nickName,"|",meetingUserInfo.rightCapacity,"|",meetingUserInfo.hasRightSubtitle,"|"
                        ,meetingUserInfo.meetRangeLimit);
                mMeetingUserInfoRequested = true;
                // Status 1 counts as a usable reply. Its meeting, company and right fields are
                // cached in SPUtil before the waiters are answered.
                if (meetingUserInfo.status == 1) {
                    SPUtil.getInstance().setMeetingNickname(meetingUserInfo.nickName);
                    SPUtil.getInstance().setMeetingId(meetingUserInfo.roomId);
                    SPUtil.getInstance().setCompanyId(meetingUserInfo.companyId);
                    SPUtil.getInstance().setCompanyName(meetingUserInfo.companyName);
                    SPUtil.getInstance().setRightType(meetingUserInfo.rightType);
                    SPUtil.getInstance().setRightId(meetingUserInfo.rightId);
                    SPUtil.getInstance().setExpiredTime(meetingUserInfo.rightExpired);
                    SPUtil.getInstance().setCapacity(meetingUserInfo.rightCapacity);
                    SPUtil.getInstance().setSubtitleRight(meetingUserInfo.hasRightSubtitle);
                    SPUtil.getInstance().setMeetingUrl(meetingUserInfo.fixedMeetingUrl);
                    SPUtil.getInstance().setMeetingRangeLimit(meetingUserInfo.meetRangeLimit);
                    // rightExpired is compared as epoch milliseconds, and 0 skips the check.
                    // Example: a value one hour before currentTimeMillis shows the expiry toast,
                    // but the room id is still delivered.
                    if (meetingUserInfo.rightExpired != 0
                            && System.currentTimeMillis() > meetingUserInfo.rightExpired) {
                        ToastUtil.showTV(R.string.error_21);
                    }

                    LoginModule.this.callbackUserInfo(meetingUserInfo.roomId);

                    // When this TvUtil device flag is set, the IM manager also receives the reply.
                    if (TvUtil.isZigongPolice()) {
                        CallIMManager.get().setIMInfo(meetingUserInfo);
                    }
                } else {
                    LogUtil.e(TAG, "****** onUserInfo Param_Print——————> request meet parameter failed");
                    LoginModule.this.callbackUserInfo(null);
                }
            } else {
                LogUtil.e(TAG, "****** onUserInfo Param_Print——————> meetingUserInfo is null");
                if (i == 20000) { // customer token无效
                    ToastUtil.showTV(R.string.token_out_date);
                    // Clearing the saved login data makes the next auto login take the anonymous
                    // path. A new anonymous session is then opened in the current pair
                    // environment, with a listener that ignores its result.
                    resetLoginSaves();
                    sdkSignInAnonymous(PairManager.isPublicEnv(), new OnResultListener() {
                        @Override
                        public void onSuccessResult(CustomerInfo data) {
                        }

                        @Override
                        public void onErrorResult(ErrorInfo err) {
                        }
                    });
                }
                LoginModule.this.callbackUserInfo(null);
            }
        }

        @Override
        public void onNicknameModified(boolean success) {
        }
    };

    /**
     * Two routes. When TvUtil.useAccountApp() is true, an external account app is opened by intent
     * action, with the app key and secret in the extras. Otherwise the in-app LoginActivity opens,
     * and only when nobody is logged in.
     */
    public void showLoginPage(Context context, String name) {
        if (context == null) {
            return;
        }
        if (TvUtil.useAccountApp()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("AppKey", AESUtil.decrypt("BOBAkKKPY7EfH3ZbqTsz4K=="));
                bundle.putString("AppSecret", AESUtil.decrypt("vbhzsyj6pUQpK5q1plvrPKb1YCtzqe4o77CYuPcEQ1BKNR7zAhnrkd7yCVLN2gIm"));

                // A logged-in user gets the account app's main screen; anyone else gets the
                // sign-on screen, preset with name when it is not empty.
                if (getInfo().isLogin()) {
                    Intent mainIntent = new Intent("com.zalmevik.hitv.hicloud.account.MAIN");
                    mainIntent.putExtras(bundle);
                    context.startActivity(mainIntent);
                } else {
                    Intent intent = new Intent("com.zalmevik.hitv.hicloud.account.SIGNON");
                    if (!TextUtils.isEmpty(name)) {
                        bundle.putString("loginName", name);
                    }
                    intent.putExtras(bundle);

                    // Only an Activity can receive the result under REQUEST_LOGIN; other contexts
                    // start the screen without waiting for a result.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
                    } else {
                        context.startActivity(intent);
                    }
                }
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "ActivityNotFoundException");
            } catch (Throwable e) {
                LogUtil.e(TAG, "showLoginPage, e:", e);
            }
        } else {
            if (!getInfo().isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    }

    /**
     * 匿名登录
     *
     * @param isPublicEnv true表示公有云，false 表示私有云
     */
    public void sdkSignInAnonymous(boolean isPublicEnv, OnResultListener resultListener) {
        // Maps the environment to the SDK's cloud number, 1 for public and 2 for private, and
        // always commits the result.
        sdkSignInAnonymous(isPublicEnv ? 1 : 2, true, resultListener);
    }

    /**
     * cloud is 1 (public) or 2 (private). With save true the new session becomes current, and the
     * private flag, pair environment and stored info follow it. With save false the info only goes
     * into that cloud's slot, and the current login stays.
     */
    public void sdkSignInAnonymous(int cloud, boolean save, OnResultListener resultListener) {
        checkInit();

        if (TvUtil.isXZTW()) {
            return;
        }
        int state = getSessionState(true);
        LogUtil.d(TAG, "sdkSignInAnonymous, cloud:", cloud, ", needSave:", save, ", sessionState:", state);
        // Reuses the session when the SDK's anonymous session is already on the requested cloud
        // and in state 2: the listener gets the stored info and no request is sent. Example: cloud
        // 2, session cloud 2 and state 2 give an immediate success with getInfo(true).
        if (getSessionCloud(true) == cloud && state == 2) {
            CustomerInfo info = getInfo(cloud == 2);
            if (resultListener != null) {
                resultListener.onSuccessResult(info);
            }
            return;
        }

        // State 1 is treated as a request still running; it is cancelled so that only the new
        // request reports.
        if (state == 1) {
            sdkCancelOpt(mAnonymousLoginOptId);
        }

        AccountReqResult signResult = new AccountReqResult("SignInAnonymous", false, resultListener) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                // Token and ids come from the reply, and a token-refresh handler is registered for
                // the anonymous session.
                CustomerInfo info = extractSignInfo(response, true, save);
                info.loginStatus = CustomerInfo.LoginStatus.ANONYMITY;

                boolean isPrivate = cloud == 2;
                if (save) {
                    setPrivateLogin(isPrivate);
                    // Must run after setPrivateLogin, because it compares the new private flag
                    // with the previous environment.
                    checkChangePairEnv();
                    setAccountInfo(info);
                } else {
                    LoginModule.getInstance().getInfo(isPrivate).put(info);
                }

                if (resultListener != null) {
                    resultListener.onSuccessResult(info);
                }
            }
        };
        // An id of zero or less means the SDK did not start the request. No callback will come, so
        // the listener is failed here.
        mAnonymousLoginOptId = mAccountInstance.signInWithAnonymous(cloud, signResult);
        LogUtil.d(TAG, "sdkSignInAnonymous ptId:", mAnonymousLoginOptId);
        if (mAnonymousLoginOptId <= 0 && resultListener != null) {
            resultListener.onErrorResult(null);
        }
    }

    /**
     * 通过用户名登录
     */
    public void sdkSignIn(String name, String password, int cloud, OnResultListener resultListener) {
        // Any running password sign-in is cancelled first, so only one sign-in reports at a time.
        // terminalId is 0 under the TvUtil device flag and 2 otherwise.
        checkInit();
        sdkCancelSignIn();
        mLoadingStatus = SdkSignInStatus.SIGNING;

        int terminalId = TvUtil.isZigongPolice() ? 0 : 2;
        LogUtil.i(TAG, "sdkSignIn:", cloud, " -> ", terminalId);
        AccountReqResult signResult = new AccountReqResult("SignIn", false, resultListener) {
            @Override
            public void onAsynResult(long errCode, String result) {
                // Status and id are reset before the base class dispatches, on success and failure
                // alike. A listener that checks the status, or starts another sign-in, already
                // sees this one as finished.
                mLoadingStatus = SdkSignInStatus.SIGNON;
                mLoginOptId = 0;
                super.onAsynResult(errCode, result);
            }

            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                boolean isPrivate = cloud == 2;
                setPrivateLogin(isPrivate);
                // Clearing the recorded logout makes checkChangePairEnv judge the previous
                // environment from PairManager.
                mExitFromPrivate = null;
                checkChangePairEnv();
                // listener is the AccountReqResult field holding resultListener. It gets its
                // result from sdkGetUserInfo once the profile fetch finishes.
                onSuccessLogin(response, json, listener);
            }
        };
        mLoginOptId = mAccountInstance.signIn(name, password, cloud, terminalId, 1, signResult);
        if (mLoginOptId <= 0) {
            onSignInRefused(resultListener);
        }
    }

    /**
     * A sign-in request the account SDK refused at once (an operation id of 0 or less) gets no
     * result callback, so the status and the listener are settled here.
     */
    private void onSignInRefused(OnResultListener resultListener) {
        mLoadingStatus = SdkSignInStatus.OFFLINE;
        if (resultListener != null) {
            resultListener.onErrorResult(null);
        }
    }

    /**
     * Keeps pairing consistent with the login's cloud. Example: with mExitFromPrivate null and
     * PairManager public, validExit is false. A private login makes isPrivate true, so the XOR is
     * true: an applied pair code is removed, with a toast if pairing is active, and the pair
     * environment is then set to private through setEnv(false).
     */
    private void checkChangePairEnv() {
        boolean isPrivate = mIsPrivateLogin;
        boolean validExit = mExitFromPrivate != null ? mExitFromPrivate : !PairManager.isPublicEnv();
        LogUtil.d(TAG, "checkChangePairEnv:", validExit, " -> ", isPrivate);
        if ((validExit ^ isPrivate) && PairManager.get().isPairCodeApplied()) {
            LogUtil.d(TAG, "checkChangePairEnv, change:", isPrivate);
            if (PairManager.get().isPairing()) {
                ToastUtil.showTV(R.string.pair_relation_invalid);
            }
            PairManager.removePairCode(PairManager.getPairInfo().pairCode, null);
        }
        PairManager.setEnv(!isPrivate);
    }

    /**
     * 通过第三方登录&绑定，调用创建的APP的登录接口，登录绑定成功
     */
    public void sdkThirdSignInBind(String thirdcode, String acct, String pwd, int terminal, OnResultListener resultListener) {
        // Works like sdkSignIn but commits as a public-cloud login. It neither cancels a running
        // sign-in nor checks the pair environment.
        checkInit();
        mLoadingStatus = SdkSignInStatus.SIGNING;
        LogUtil.d(TAG, "sdkThirdSignInBind:", thirdcode, ", userId:", acct, ", companyCode:", pwd);
        AccountReqResult signResult = new AccountReqResult("sdkThirdSignInBind", false, resultListener) {
            @Override
            public void onAsynResult(long errCode, String result) {
                mLoadingStatus = SdkSignInStatus.SIGNON;
                mLoginOptId = 0;
                super.onAsynResult(errCode, result);
            }

            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                setPrivateLogin(false);
                onSuccessLogin(response, json, listener);
            }
        };
        mLoginOptId = mAccountInstance.signInWithThirdBind(thirdcode, acct, pwd, terminal, signResult);
        if (mLoginOptId <= 0) {
            onSignInRefused(resultListener);
        }
    }

    /**
     * 注册
     */
    public void sdkRegisterAuthCode(String name, String verCode, String password, OnResultListener resultListener) {
        // On success the new account is committed like a public-cloud password login. An operation
        // id of zero or less fails the listener at once.
        checkInit();
        AccountReqResult signResult = new AccountReqResult("RegisterAuthCode", false, resultListener) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                setPrivateLogin(false);
                onSuccessLogin(response, json, listener);
            }
        };
        long ptId = mAccountInstance.register(name, verCode, password, signResult);
        LogUtil.d(TAG, "sdkRegisterAuthCode optId:", ptId);
        if (ptId <= 0) {
            if (resultListener != null) {
                resultListener.onErrorResult(null);
            }
        }
    }

    /**
     * 用户自动登录
     */
    public void sdkSignInData(String signData, OnResultListener resultListener) {
        // Signs in with auto-login data saved from an earlier login. The cloud is read from the
        // SDK session after the reply, and the pair environment is set directly, without the
        // pair-code check. Avatar and nickname start from the cached SPUtil values until the
        // profile fetch replaces them.
        checkInit();
        mAccountInstance.signinWithDatas(signData, new AccountReqResult("SignInData", false, resultListener) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                // The reply is saved as the new auto-login data first, so it stays stored even if
                // the profile fetch fails.
                SPUtil.getInstance().setAutoLoginData(json);
                CustomerInfo outInfo = extractSignInfo(response, false, true);

                int cloud = getSessionCloud(false);
                boolean isPrivate = cloud == 2;
                setPrivateLogin(isPrivate);
                PairManager.setEnv(!isPrivate);

                final SPUtil spUtil = SPUtil.getInstance();
                outInfo.avatar = spUtil.getCustomerPicUrl();
                outInfo.nickName = spUtil.getCustomerNickName();
                outInfo.loginStatus = CustomerInfo.LoginStatus.LOGIN;

                sdkGetUserInfo(outInfo, new OnResultListener() {
                    @Override
                    public void onSuccessResult(CustomerInfo data) {
                        if (listener != null) {
                            listener.onSuccessResult(data);
                        }
                    }

                    @Override
                    public void onErrorResult(ErrorInfo err) {
                        LogUtil.w(TAG, "sdkGetUserInfo err:", JsonUtil.toJson(err));
                        // Even when the profile fetch fails, the login is committed and reported
                        // as a success. The customer id is taken from SPUtil when one was stored
                        // there, converted by NumberUtil.str2Int.
                        String customerId = spUtil.getCustomerId();
                        if (!TextUtils.isEmpty(customerId)) {
                            outInfo.customerId = NumberUtil.str2Int(customerId);
                        }
                        setAccountInfo(outInfo);
                        if (listener != null) {
                            // 拿不到用户信息, 就手动填个ID出来, 把登录状态保存下来
                            listener.onSuccessResult(outInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the SDK's refreshToken on a background task after making sure the SDK is initialized.
     */
    public void refreshToken() {
        TaskService.getInstance().doBackTask(() -> {
            checkInit();
            mAccountInstance.refreshToken();
        });
    }

    /**
     * Synchronized on this instance, like getSessionState; the flag goes to the SDK unchanged.
     */
    public synchronized String getSessionToken(boolean isAnyonymous) {
        return mAccountInstance.getSessionToken(isAnyonymous);
    }

    private void sdkCancelOpt(long optId) {
        checkInit();
        boolean ret = mAccountInstance.cancel(optId);
        LogUtil.d(TAG, "sdkCancel success:", ret);
    }

    /**
     * Cancels only a password or third-party sign-in that is still running with a valid id, and
     * then marks the status OFFLINE.
     */
    private void sdkCancelSignIn() {
        if (mLoadingStatus == SdkSignInStatus.SIGNING && mLoginOptId > 0) {
            sdkCancelOpt(mLoginOptId);
            mLoadingStatus = SdkSignInStatus.OFFLINE;
        }
    }

    /**
     * Reads token, subscriberId and customerId from the nested "loginInfo" object when the reply
     * has one, and from the reply itself otherwise; missing fields give "" or 0. With needRefresh
     * set, a token-refresh handler is registered for the new session.
     */
    private CustomerInfo extractSignInfo(JSONObject oriResponse, boolean isAnonymous, boolean needRefresh) {
        CustomerInfo info = new CustomerInfo();
        JSONObject refreshResponse = oriResponse;
        try {
            if (oriResponse.has(KeyLoginInfo) && (oriResponse.get(KeyLoginInfo) instanceof JSONObject)) {
                refreshResponse = oriResponse.getJSONObject(KeyLoginInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "extractSignInfo, customerId:", refreshResponse.optInt("customerId"));

        info.token = refreshResponse.optString("token");
        info.subscriberId = refreshResponse.optInt("subscriberId");
        info.customerId = refreshResponse.optInt("customerId");
        if (needRefresh) {
            refreshToken(info, isAnonymous);
        }
        return info;
    }

    /**
     * Shared success path of password, third-party and registration logins. It saves the reply as
     * auto-login data, registers the token refresh, then fetches the profile, which commits the
     * login and reports to listener.
     */
    private void onSuccessLogin(JSONObject response, String json, OnResultListener listener) {
        SPUtil.getInstance().setAutoLoginData(json);
        CustomerInfo outInfo = extractSignInfo(response, false, true);
        sdkGetUserInfo(outInfo, listener);
    }

    /**
     * Registers reqResult with the SDK through setRefreshTokenEvent for the given session type. On
     * success the token goes into the current cloud's info and is committed. On two specific error
     * codes the user is logged out.
     */
    private void refreshToken(final CustomerInfo info, final boolean isAnonymous) {
        checkInit();
        LogUtil.e(TAG, "refreshToken set:", info.customerId, ", anyonymous:", isAnonymous);
        AccountReqResult reqResult = new AccountReqResult("refreshToken", false) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                String token;
                try {
                    // The token is read with Gson from the top level of the raw reply. A parse
                    // failure or a missing key leaves it null, and an empty result falls back to
                    // the SDK's current session token.
                    token = JsonParser.parseString(json).getAsJsonObject().get("token").getAsString();
                } catch (Throwable e) {
                    LogUtil.e(TAG, "refreshToken, parse error:", e);
                    token = null;
                }
                if (TextUtils.isEmpty(token)) {
                    LogUtil.e(TAG, "refreshToken, getSessionToken");
                    token = getSessionToken(isAnonymous);
                }
                // The token lands in getInfo(), the current cloud's entry. The nickname below goes
                // into info instead, the object this handler was registered with.
                getInfo().token = token;
                LogUtil.i(TAG, "refreshToken, has new token:", !TextUtils.isEmpty(token));
                try {
                    // Only a non-anonymous reply is saved as auto-login data.
                    if (!isAnonymous) {
                        SPUtil.getInstance().setAutoLoginData(json);
                    }
                    if (response.has("nickName")) {
                        String newNick = response.getString("nickName");
                        if (!TextUtils.isEmpty(newNick)) {
                            info.nickName = newNick;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "refreshToken error:", e.getMessage());
                }

                // 更新
                setAccountInfo(getInfo());
                // After each success the handler registers itself again, with the same session
                // type.
                mAccountInstance.setRefreshTokenEvent(this, isAnonymous);
            }

            @Override
            protected void onErrorInfo(ErrorInfo err) {
                // A null err is read as code "", which matches neither code, so nothing happens.
                // Codes 202011 and 202067 log out without opening a new anonymous session and
                // commit an empty CustomerInfo. 202067 also tells the current BaseTvActivity that
                // the account timed out.
                String errorCode = err != null ? err.getErrorCode() : "";
                if (errorCode.equals("202011") || errorCode.equals("202067")) {
                    exitLogin(null, false);
                    setAccountInfo(new CustomerInfo());

                    if (errorCode.equals("202067")) {
                        Activity cur = AppExitManager.getInstance().currentActiveActivity();
                        if (cur instanceof BaseTvActivity) {
                            ((BaseTvActivity) cur).accountTimeOut();
                        }
                    }
                }
            }
        };
        mAccountInstance.setRefreshTokenEvent(reqResult, isAnonymous);
    }

    /**
     * 如果账户错误，获取一下当前的递交环境信息
     */
    private static void getEnvironment() {
        // Logs the SDK environment for sessions 0 and 1 after a failed request; it changes no
        // state.
        if (mAccountInstance != null) {
            int anonymousEnv = mAccountInstance.getSessionEnvironment(0);
            int realEnv = mAccountInstance.getSessionEnvironment(1);
            LogUtil.i(TAG, "onErrorResult anonymousEnv:", anonymousEnv, ", environment:", realEnv);
        }
    }

    /**
     * Synchronized on this instance; the flag goes to the SDK unchanged. sdkSignInAnonymous
     * cancels on state 1 and reuses the session on state 2, and exitLogin exits on either.
     */
    synchronized public int getSessionState(boolean isPrivate) {
        return mAccountInstance.getSessionState(isPrivate);
    }

    private int getSessionCloud(boolean isPrivate) {
        return mAccountInstance.getSessionCloud(isPrivate);
    }

    /**
     * Initializes the SDK on first use. mHasInit is set before init runs, so a repeated call does
     * not init a second time. Without an SDK handle nothing happens, and a later call tries again.
     */
    private void checkInit() {
        LogUtil.d(TAG, "checkInit mHasInit:", mHasInit, ", mAccountInstance null:", mAccountInstance == null);
        if (!mHasInit && mAccountInstance != null) {
            LogUtil.d(TAG, " real init");

            mHasInit = true;
            HiAccInitParam param = new HiAccInitParam();
            param.sourceType = BaseUtil.getDeviceType();
            param.deviceId = BaseUtil.getDeviceId();
            param.deviceExt = "";
            param.serialNo = BaseUtil.createUUID();
            param.license = "0";
            param.appPackageName = BaseUtil.getPkgName();
            param.appVersion = BaseUtil.getVersionCode();
            param.appVersionName = BaseUtil.getVersionName();
            param.appKey = AESUtil.decrypt("BOBAkKKPY7EfH3ZbqTsz4K==");
            param.appSecret = AESUtil.decrypt("vbhzsyj6pUQpK5q1plvrPKb1YCtzqe4o77CYuPcEQ1BKNR7zAhnrkd7yCVLN2gIm");
            // SDK log lines go to the app log under TAG_SDK; the SDK's level and tag are dropped.
            param.logWriter = (level, tag, msg) -> LogUtil.d(TAG_SDK, msg);
            // The SDK's config file passes through AESUtil: in encrypts each string and out
            // decrypts it.
            param.file = new HiAccConfigFile(BaseUtil.sApp, new HiAccConfigFile.Interpreter() {
                @Override
                public String in(String input) {
                    return AESUtil.encrypt(input);
                }

                @Override
                public String out(String input) {
                    return AESUtil.decrypt(input);
                }
            });
            param.result = (errCode, result) -> LogUtil.i(TAG, "on acc config:", errCode, " -> ", result);

            // 初始化
            mAccountInstance.init(param);
        }
    }

    /**
     * Fetches the profile, fills inInfo, marks it LOGIN, commits it with setAccountInfo and hands
     * it to the listener. The reply comes in two shapes: a "customerInfo" object, or nickname,
     * phone and email at the top level.
     */
    public void sdkGetUserInfo(CustomerInfo inInfo, OnResultListener resultListener) {
        checkInit();
        long ptId = mAccountInstance.getUserInfo(new AccountReqResult("GetUserInfo", true, resultListener) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                try {
                    if (response.has("customerInfo")) {
                        JSONObject info = response.getJSONObject("customerInfo");
                        String name = info.optString("name");
                        String loginName = info.optString("loginName");
                        int customerId = info.optInt("customerId");
                        String avatar = info.optString("customerPicUrl");
                        // Unlike the opt calls, getString and getInt throw on a missing key. The
                        // reply then ends as onErrorInfo(null): the listener gets
                        // onErrorResult(null) and nothing is committed.
                        String metUpName = info.getString("nickName");
                        String phone = info.optString("mobilePhone");
                        int mobilePhoneChecked = info.getInt("mobilePhoneChecked");
                        inInfo.name = name;
                        inInfo.customerId = customerId;
                        inInfo.avatar = avatar;
                        inInfo.nickName = metUpName;

                        SPUtil.getInstance().setPhone(phone);
                        synchronized (LoginModule.this) {
                            // A mobilePhoneChecked other than 1, such as 0, means the phone still
                            // needs binding.
                            mNeedBindPhone = mobilePhoneChecked != 1;
                        }
                    } else {
                        String metUpName = response.getString("nickName");
                        String phone = response.getString("mobilePhone");
                        String email = response.getString("email");

                        SPUtil.getInstance().setPhone(phone);
                        SPUtil.getInstance().setEmail(email);

                        inInfo.nickName = metUpName;
                    }
                    inInfo.loginStatus = CustomerInfo.LoginStatus.LOGIN;

                    // The subscriber id is read from subscriberList.subscriberSimpleInfo. Without
                    // that list, the id from the sign-in reply stays.
                    if (response.has("subscriberList")) {
                        JSONObject subscriber = response.getJSONObject("subscriberList");
                        JSONObject subInfo = subscriber.getJSONObject("subscriberSimpleInfo");
                        inInfo.subscriberId = subInfo.getInt("subscriberId");
                    }
                    setAccountInfo(inInfo);
                    if (listener != null) {
                        listener.onSuccessResult(inInfo);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "sdkGetUserInfo error:", e.getMessage());
                    onErrorInfo(null);
                }
            }
        });
        LogUtil.d(TAG, "sdkGetUserInfo optId:", ptId);
        if (ptId <= 0) {
            if (resultListener != null) {
                resultListener.onErrorResult(null);
            }
        }
    }

    /**
     * 获取手机验证码
     */
    public void acquireAuthCode(String phoneNumber, int type, final FocusButton authBtn) {
        // Requests a verification code for phoneNumber. On success a 60-second countdown with
        // one-second ticks disables authBtn. The button is enabled again when the countdown
        // finishes or when the request fails.
        sdkAcquireAuthCode(type, phoneNumber, new OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                // The countdown and the button changes are posted to the UI thread, because they
                // touch views.
                TaskService.getInstance().runOnUiThread(() -> {
                    mTimeCount = new TimeCount(60 * 1000, 1000, authBtn.getContext(), authBtn);
                    mTimeCount.start();
                    authBtn.setEnabled(false);
                    mTimeCount.setOnFinishListener(() -> {
                        setVerBtnEnabled(authBtn);
                    });
                });
            }

            @Override
            public void onErrorResult(ErrorInfo err) {
                Context context = BaseUtil.sApp;
                // A null err, as from a request the SDK refused, shows the generic failure text;
                // any other error shows the mapped description.
                ToastUtil.showTV(err == null
                        ? context.getString(R.string.get_verification_code_fail)
                        : LoginErrorHandler.getErrorDesc(context, err));
                setVerBtnEnabled(authBtn);
            }
        });
    }

    /**
     * Posting through the view runs the change on its UI thread, whichever thread the error
     * callback runs on.
     */
    private void setVerBtnEnabled(FocusButton authBtn) {
        authBtn.post(() -> {
            authBtn.setEnabled(true);
            authBtn.setFocusable(true);
        });
    }

    public void finishTimeCount() {
        // Only a running countdown is ended. The field is copied into a local, so the posted call
        // ends this countdown even if a later acquireAuthCode replaces mTimeCount.
        if(mTimeCount != null && mTimeCount.isRunning()) {
            // exitLogin runs as a background task, and onFinish restores the button's views.
            TimeCount timeCount = mTimeCount;
            TaskService.getInstance().runOnUiThread(timeCount::onFinish);
        }
    }

    /**
     * Shared by acquireAuthCode. The plain AccountReqResult reports success with null data.
     */
    private void sdkAcquireAuthCode(int bussinessType, String phoneNumber, OnResultListener listener) {
        checkInit();
        long ptId = mAccountInstance.acquireAuthCode(bussinessType, phoneNumber, new AccountReqResult("AcquireAuthCode", true, listener));
        LogUtil.d(TAG, "sdkAcquireAuthCode optId:", ptId);
        if (ptId <= 0) {
            if (listener != null) {
                listener.onErrorResult(null);
            }
        }
    }

    /**
     * 异步退出登录
     */
    public void sdkAsyncExit(boolean forceExit) {
        // Does nothing until checkInit has run, since the SDK has not been initialized before
        // then.
        LogUtil.d(TAG, "asyncExit, init:", mHasInit);
        if (mHasInit) {
            mAccountInstance.exit(forceExit);
        }
    }

    /**
     * 自动登录
     */
    public void sdkAutoLogin(boolean isPublicEnv, OnResultListener dataListener, OnResultListener anonymousLogin) {
        // Runs on a background task. With no saved auto-login data, an anonymous session is opened
        // and reported to anonymousLogin; under the TvUtil.isXZTW() flag that case goes to
        // PartyUtil.autoBind instead. With saved data, it signs in with that data and reports to
        // dataListener.
        TaskService.getInstance().doBackTask(() -> {
            String accountInfo = SPUtil.getInstance().getAutoLoginData();
            if (TextUtils.isEmpty(accountInfo)) {
                if (TvUtil.isXZTW()) {
                    PartyUtil.autoBind(dataListener);
                } else {
                    sdkSignInAnonymous(isPublicEnv, anonymousLogin);
                }
            } else {
                if (TvUtil.isXZTW()) {
                    PartyUtil.getPartyDeviceId();
                }
                sdkSignInData(accountInfo, dataListener);
            }
        });
    }

    /**
     * On success the listener is called first, through the base class with null data, and only
     * then is mNeedBindPhone cleared.
     */
    public void sdkModifyPhoneByAuthCode(String phoneNumber, String authCode, OnResultListener resultListener) {
        checkInit();
        long ptId = mAccountInstance.modifyPhoneNumberByAuthCode(phoneNumber, authCode, new AccountReqResult("ModifyPhoneByAuthCode", true, resultListener) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                super.onResultSuccess(response, json);
                synchronized (LoginModule.this) {
                    mNeedBindPhone = false;
                }
            }
        });
        LogUtil.d(TAG, "sdkModifyPhoneByAuthCode optId:", ptId);
        if (ptId <= 0) {
            if (resultListener != null) {
                resultListener.onErrorResult(null);
            }
        }
    }

    /**
     * Uses the base AccountReqResult, so success reaches the listener with null data.
     */
    public void sdkModifyPasswordByAuthCode(String phoneNum, String authCode, String password, OnResultListener resultListener) {
        checkInit();
        long ptId = mAccountInstance.modifyPswdByAuthCode(phoneNum, authCode, password, new AccountReqResult("ModifyPasswordByAuthCode", true, resultListener));
        LogUtil.d(TAG, "sdkModifyPasswordByAuthCode optId:", ptId);
        if (ptId <= 0) {
            if (resultListener != null) {
                resultListener.onErrorResult(null);
            }
        }
    }

    /**
     * Blocks the caller until the profile reply arrives or 10 seconds pass. It returns true only
     * when the reply carries resultCode 1 with tokenErrorCode 1. HTTP failure, bad JSON and a
     * timeout all return false.
     */
    public boolean checkForPrivateOffline() {
        checkInit();
        mPrivateOffline = false;
        // Set under the SDK handle's lock before notify. A reply that arrives before wait() is
        // therefore not missed: the waiter sees true and skips waiting.
        final boolean[] replied = new boolean[1];
        mAccountInstance.getUserInfo((errcode, response) -> {
            LogUtil.i(TAG, "checkForPrivateOffline:", errcode, ", body:", response);
            if (httpSucceed(errcode, response)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    LogUtil.e(TAG, "checkForPrivateOffline err:", e);
                }
                // A positive check also starts a background token refresh inside checkOffline.
                boolean isOffline = checkOffline(json);
                mPrivateOffline = isOffline;
                LogUtil.i(TAG, "checkForPrivateOffline isOffline:", isOffline);
            }
            synchronized (mAccountInstance) {
                replied[0] = true;
                mAccountInstance.notify();
            }
        });
        try {
            synchronized (mAccountInstance) {
                if (!replied[0]) {
                    mAccountInstance.wait(10 * 1000);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "checkForPrivateOffline final:", mPrivateOffline);
        return mPrivateOffline;
    }

    /**
     * 检查升级
     */
    public void sdkCheckUpdate(OnResultListener resultListener, final boolean showProgress) {
        checkInit();
        // Checks for an update against the current version code. The request's own result has no
        // listener, so resultListener hears only about a refused request, meaning an id of zero or
        // less.
        long ptId = mAccountInstance.checkUpgradeVersion(0, BaseUtil.getVersionCode(), new AccountReqResult("sdkCheckUpdate", true) {
            @Override
            protected void onResultSuccess(JSONObject response, String json) {
                LogUtil.d(TAG, "sdkCheckUpdate success:");
                UpdateInfo updateInfo = JsonUtil.fromJson(response.toString(), UpdateInfo.class);
                // A downloaded file whose length differs from the announced fileSize is deleted,
                // so it is not taken as complete. Example: a 40 MB partial file for an 80 MB
                // package is removed before the update flow starts.
                File file = new File(getDownloadFilePath());
                if (file.exists() && file.length() != updateInfo.fileSize) {
                    file.delete();
                }

                // If free external space is below fileSize, the check stops here and reports event
                // "00"; otherwise CheckUpdateUtil takes the info.
                if (BaseUtil.getExternalAvailableSize() < updateInfo.fileSize) {
                    //内存不足
                    reportUpdateEvent("00");
                } else {
                    CheckUpdateUtil.onCheckSdkUpdate(updateInfo, showProgress);
                }
            }

            @Override
            protected void onErrorInfo(ErrorInfo err) {
                super.onErrorInfo(err);
                LogUtil.w(TAG, "sdkCheckUpdate err:", JsonUtil.toJson(err));
                // A failed check is passed to CheckUpdateUtil as null info.
                CheckUpdateUtil.onCheckSdkUpdate(null, showProgress);
            }
        });

        LogUtil.d(TAG, "sdkModifyPasswordByAuthCode optId:", ptId);
        if (ptId <= 0 && resultListener != null) {
            resultListener.onErrorResult(null);
        }
    }

    /**
     * 下载升级包
     */
    public void sdkDownloadUpdateApk() {
        // Runs the blocking download on a background task.
        TaskService.getInstance().doBackTask(this::sdkDownloadUpdateApkSync);
    }

    /**
     * Downloads to getDownloadFilePath and turns SDK events into DownloadEvent posts. Their first
     * value marks progress (1), start (0), failure (-1), downloaded (2) or verified (3).
     */
    public void sdkDownloadUpdateApkSync() {
        final String filePath = getDownloadFilePath();
        LogUtil.d(TAG, "sdkDownloadUpdateApk:", filePath);
        checkInit();

        boolean success = mAccountInstance.downLoadUpgradeFile(filePath, new ITorvoDexAccountCallback.AccUpgrade() {
            @Override
            public boolean onDownloadProgress(int cur, int total) {
                // Each progress step is posted with cur and total exactly as the SDK gives them.
                EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(1, cur, total));
                return true;
            }

            @Override
            public void onEvent(int category, int code) {
                LogUtil.d(TAG, "sdkDownloadUpdateApk event:", category, " val:", code);
                // level 0: start  1: finish  2: checkfinish
                switch (category) {
                    case 0:
                        if (code == 0) {
                            EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(0, 0, 1));
                            reportUpdateEvent("03");
                        }
                        break;
                    case 1:
                        // 0 成功，其他失败
                        if (code != 0) {
                            reportUpdateEvent("05");
                            EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(-1, 1, 1));
                        } else {
                            reportUpdateEvent("04");
                            EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(2, 1, 1));
                        }
                        break;
                    case 2:
                        // 0 成功，其他失败，失败后删除并重新下载
                        if (code != 0) {
                            LogUtil.d(TAG, "sdkDownloadUpdateApk check fail");
                            reportUpdateEvent("07");
                            // A failed verification deletes the file and starts a new background
                            // download through the same flow.
                            FileUtil.deleteFile(getDownloadFilePath());
                            sdkDownloadUpdateApk();
                        } else {
                            LogUtil.d(TAG, "sdkDownloadUpdateApk check success");
                            reportUpdateEvent("06");
                            EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(3, 1, 1));
                        }
                        break;
                }
            }
        }, 10 * 1000);

        // A false return posts the same failure event as category 1 with a nonzero code.
        if (!success) {
            EventBus.getDefault().post(new CheckUpdateUtil.DownloadEvent(-1, 1, 1));
        }
    }

    /**
     * Reports the event with no error text.
     */
    public static void reportUpdateEvent(@Constants.ReportUpgradeEventCode String event) {
        reportUpdateEvent(event, null);
    }

    public static void reportUpdateEvent(@Constants.ReportUpgradeEventCode String event, String errinfo) {
        LogUtil.i(TAG, "reportUpdateEvent:", event, ",code:", errinfo);
        // Makes sure the static SDK handle is set, since this static method can run before any
        // instance is used.
        getInstance();
        // The report's result has no listener; it is only logged under its method name.
        mAccountInstance.reportUpgradeEvents(1, event, errinfo, new AccountReqResult("reportUpdate:" + event, false));
    }

    /**
     * The update package is stored as update.apk under the app's internal files directory.
     */
    public static String getDownloadFilePath() {
        return StringUtils.jointString(BaseUtil.sApp.getFilesDir().getAbsolutePath(), "/update.apk");
    }

    /**
     * Empty strings clear the saved values. With empty auto-login data, sdkAutoLogin falls back to
     * an anonymous session.
     */
    public void resetLoginSaves() {
        SPUtil.getInstance().setAutoLoginData("");
        SPUtil.getInstance().setPhone("");
        SPUtil.getInstance().setEmail("");
        SPUtil.getInstance().setMeetingId(""); // 重置会议号
    }

    /**
     * 登出
     */
    public void exitLogin(final OnResultListener listener, boolean autoAnonymous) {
        // Logs out of both sessions, clears the saved login data and stops the code countdown.
        // With autoAnonymous false it ends there. Otherwise it records whether the environment was
        // private, fetches the pair environment and opens an anonymous session in it. Success is
        // reported with null data; an error commits a FAILED state.
        LogUtil.d(TAG, "exitLogin autoAnonymous:", autoAnonymous, BaseUtil.getCallStack());
        // Cleared first, so isMeetingUserInfoValid stays false until a new reply arrives.
        mMeetingUserInfoRequested = false;

        resetLoginSaves();
        finishTimeCount();

        int state = getSessionState(false);
        // Each session in state 1 or 2 is ended through sdkAsyncExit(true), which does nothing
        // before init.
        if (state == 1 || state == 2) {
            sdkAsyncExit(true);
        }
        state = getSessionState(true);
        if (state == 1 || state == 2) {
            sdkAsyncExit(true);
        }

        if(TvUtil.isZigongPolice()) {
            CallIMManager.get().leave();
        }

        if(!autoAnonymous) {
            // The signing-out flag is cleared on every way out of a logout: here, or after the
            // anonymous sign-in succeeds or fails.
            CheckUpdateUtil.sSigningOut = false;
            return;
        }

        // checkChangePairEnv reads this when the anonymous session is committed.
        mExitFromPrivate = !PairManager.isPublicEnv();
        PadController.getPairEnv(env -> {
            sdkSignInAnonymous(PairManager.isPublicEnv(), new OnResultListener() {
                @Override
                public void onSuccessResult(CustomerInfo data) {
                    if (listener != null) {
                        listener.onSuccessResult(null);
                    }
                    CheckUpdateUtil.sSigningOut = false;
                }

                @Override
                public void onErrorResult(ErrorInfo err) {
                    anonymousError(listener);
                }
            });
        });
    }

    /**
     * Commits a CustomerInfo with status FAILED, which also runs the queued customer-info
     * callbacks. The result is reported through onSuccessResult rather than as an error.
     */
    final void anonymousError(OnResultListener listener){
        CheckUpdateUtil.sSigningOut = false;
        CustomerInfo outInfo = new CustomerInfo();
        outInfo.loginStatus = CustomerInfo.LoginStatus.FAILED;
        LoginModule.getInstance().setAccountInfo(outInfo);
        if(listener != null) {
            listener.onSuccessResult(outInfo);
        }
    }

    /**
     * Receives the result of an account request. data is null for requests that produce no
     * CustomerInfo.
     */
    public interface OnResultListener {
        void onSuccessResult(CustomerInfo data);

        void onErrorResult(ErrorInfo err);

        /**
         * HTTP-level failures arrive here from AccountReqResult.onHttpError. By default they
         * become an error with no ErrorInfo.
         */
        default void onExceptionResult(){
            onErrorResult(null);
        }
    }

    private static boolean httpSucceed(long errcode, String json) {
        // Success needs an HTTP status from 200 to 299 and a non-empty body. Examples: 204/100 is
        // 2, so 204 with "{}" passes; 404/100 is 4 and fails; 200 with an empty body also fails.
        return errcode / 100 == 2 && !TextUtils.isEmpty(json);
    }

    /**
     * @param json 是否设备在其他地方登录
     * @return true表示登录过期
     */
    private static boolean checkOffline(JSONObject json) {
        // Needs both resultCode 1 and tokenErrorCode 1; a missing field reads as -1 and counts as
        // not offline. A match starts a background token refresh before returning true.
        if (json != null && json.has("resultCode")) {
            int resultCode = json.optInt("resultCode", -1);
            int offline = json.optInt("tokenErrorCode", -1);
            LogUtil.d(TAG, "checkOffline, resultCode:", resultCode, ", tokenError:", offline);
            if (resultCode == 1 && offline == 1) {
                LoginModule.getInstance().refreshToken();
                return true;
            }
        }
        return false;
    }

    /**
     * Values of mLoadingStatus: OFFLINE after a cancel or a refused request, SIGNING while a
     * request runs, and SIGNON once its reply has arrived, successful or not.
     */
    public @interface SdkSignInStatus {

        int OFFLINE = 0;
        int SIGNING = 1;
        int SIGNON = 2;
    }

    /**
     * Adapter for SDK replies. It checks the HTTP result, unwraps the "response" object and sends
     * the result to onResultSuccess or onErrorInfo. Subclasses override those hooks; by default
     * they just forward to listener, which may be null.
     */
    public static class AccountReqResult implements ITorvoDexAccountCallback.AccAsynResult {

        String method;
        boolean hasResponse;
        OnResultListener listener;

        public AccountReqResult(String method, boolean hasResponse) {
            this(method, hasResponse, null);
        }

        public AccountReqResult(String method, boolean hasResponse, OnResultListener listener) {
            LogUtil.i(TAG, "create task:", method, ", hasResponse:", hasResponse, ", listener:", listener);
            this.method = method;
            this.hasResponse = hasResponse;
            this.listener = listener;
        }

        @Override
        public void onAsynResult(long errcode, String json) {
            // Every reply, successful or not, is first checked for the offline token error, which
            // can start a token refresh.
            LogUtil.i(TAG, method, " onAsyncResult:", errcode);

            if (!httpSucceed(errcode, json)) {
                onHttpError();
                return;
            }

            try {
                JSONObject object = new JSONObject(json);
                checkOffline(object);
                if (object.has(KeyResponse)) {
                    object = object.getJSONObject(KeyResponse);
                }

                // A missing resultCode reads as -1 and takes the error path. Example:
                // {"response":{"resultCode":0}} succeeds with the inner object, while
                // {"response":{"resultCode":5,"errorCode":"x","errorDesc":"y"}} yields an
                // ErrorInfo with code "x".
                int resultCode = object.optInt(KeyResultCode, -1);
                if (resultCode == 0) {
                    onResultSuccess(object, json);
                } else {
                    // A missing errorCode or errorDesc throws JSONException and ends as
                    // onErrorInfo(null). The raw description is then replaced by
                    // LoginErrorHandler's text for the code.
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setErrorCode(object.getString("errorCode"));
                    errorInfo.setErrorName(object.getString("errorDesc"));

                    final Context context = BaseUtil.sApp;
                    errorInfo.setErrorName(LoginErrorHandler.getErrorDesc(context, errorInfo));
                    onErrorInfo(errorInfo);
                    getEnvironment();
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, method, " json error:", e.getMessage());
                // Reached when the body is not valid JSON, when "response" is not an object, or
                // when an error reply lacks errorCode or errorDesc.
                onErrorInfo(null);
            }
        }

        /**
         * Called for a code outside 200 to 299 or an empty body. It goes through onExceptionResult
         * so listeners can tell it apart, although by default it equals onErrorResult(null).
         */
        protected void onHttpError() {
            if (listener != null) {
                listener.onExceptionResult();
            }
        }

        protected void onResultSuccess(JSONObject response, String json) {
            if (listener != null) {
                listener.onSuccessResult(null);
            }
        }

        protected void onErrorInfo(ErrorInfo err) {
            if (listener != null) {
                listener.onErrorResult(err);
            }
        }
    }
}
