/*
 * Wraps a native signalling object reached through a long handle and relays calls in both
 * directions. Outgoing, each jni-prefixed request checks the registration flag set by
 * registerNative. If the flag is set it passes the stored handle plus its own arguments to a
 * native method; if not it returns false, -1 or null without calling native code. Incoming, most
 * Java-prefixed methods forward their arguments to the IMtgSignalCallback in mtgSignalCallback and
 * do nothing, or return a default, when no callback is set. The required order is registerNative,
 * then jniSetCallback and jniInit, then other requests. unregisterNative turns the guards off
 * again but leaves the callback and the init flag as they were.
 */
package com.zalnovia.himtgsig;

import android.util.Log;

import com.zalnovia.himtgsig.Parameter.*;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance holds at most one native handle at a time. registerNative overwrites any earlier
 * handle without checking or releasing it.
 */
public class JniMtgSignal {
    private static final String TAG = "JniMtgSignal";

    /**
     * Passed as the first argument of every native call made by the wrappers below. It is 0 before
     * the first registerNative and after unregisterNative, and Java code here only stores it and
     * passes it on.
     */
    private long nativeObject;
    /**
     * Receiver for the Java-prefixed events. It is set only through jniSetCallback, which ignores
     * calls while unregistered, and it is never cleared in this class, so events still reach it
     * after unregisterNative.
     */
    private IMtgSignalCallback mtgSignalCallback;

    /**
     * Held while registerNative and unregisterNative write the handle and the flag, so that each
     * pair of writes is done as one step. The guard checks in the jni methods read the flag
     * without acquiring this lock.
     */
    private final ReentrantLock nativeFunctionLock = new ReentrantLock();
    /**
     * True from registerNative until unregisterNative. Every outgoing wrapper and jniSetCallback
     * tests it before doing anything else.
     */
    private boolean nativeFunctionsRegisted = false;
    /**
     * Raised by the first jniInit that gets past the registration guard. It is never reset in this
     * class, not even by unregisterNative, so native init runs at most once per instance.
     */
    private boolean isInited = false;

    /**
     * Sends the SDK identification string to the callback's log sink at level 2 instead of to
     * android Log. A callback can only be set after registerNative, so calling this earlier
     * produces no output.
     */
    public void printVersion() {
        if (null != mtgSignalCallback) {
            String message = "JniMtgSignalSDK, " +
                    "VERSION:2.4.0.2, " +
                    "BUILD_TIME:2023-02-10 08:31:11, " +
                    "BUILD_COMMIT:cf6323f";
            mtgSignalCallback.onWriteLog(2, message);
        }
    }

    /**
     * Logs through string concatenation, which prints a null meetingInfo as the text null, so the
     * log line itself cannot fail on null. errorCode and meetingInfo then reach the callback
     * unchanged.
     */
    public void JavaOnRequestMeeting(int errorCode, MeetingInfo meetingInfo) {
        Log.d(TAG, "JavaOnRequestMeeting:" + meetingInfo);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onRequestMeeting(errorCode, meetingInfo);
        }
    }

    public void JavaOnJoinedMeeting(JoinedMeetingResponse response) {
        Log.d(TAG, "JavaOnJoinedMeeting:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onJoinedMeeting(response);
        }
    }

    /**
     * Unlike most of the neighbouring events, status changes are forwarded without an android log
     * line. All three ints pass through unchanged, so their meaning comes from the callback
     * contract.
     */
    public void JavaOnStatus(int status, int reason, int methodId) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onStatus(status, reason, methodId);
        }
    }

    public void JavaOnJoinedMTGBroadcast(JoinedMeetingBroadcast joinedMeetingBroadcast) {
        Log.d(TAG, "JavaOnJoinedMTGBroadcast:" + joinedMeetingBroadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onJoinedMTGBroadcast(joinedMeetingBroadcast);
        }
    }

    /**
     * The leave response is logged and forwarded as the generic ResponseParameter, the same type
     * jniCustPrivilegeReply sends outward.
     */
    public void JavaOnLeaveMTGResponse(ResponseParameter response) {
        Log.d(TAG, "JavaOnLeaveMTGResponse:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onLeaveMTGResponse(response);
        }
    }

    public void JavaOnLeftMTGBroadcast(LeftMeetingBroadcast leftMeetingBroadcast) {
        Log.d(TAG, "JavaOnLeftMTGBroadcast:" + leftMeetingBroadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onLeftMTGBroadcast(leftMeetingBroadcast);
        }
    }

    public void JavaOnMeetingPrivilegeResponse(PrivilegeResponse response) {
        Log.d(TAG, "JavaOnMeetingPrivilegeResponse:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onMeetingPrivilegeManageResponse(response);
        }
    }

    public void JavaOnMeetingPrivilegeBroadcast(MeetingPrivilegeBroadcast broadcast) {
        Log.d(TAG, "JavaOnMeetingPrivilegeBroadcast:" + broadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onMeetingPrivilegeManageBroadcast(broadcast);
        }
    }

    /**
     * Both the response and the customer info reach the callback, but only the response goes into
     * the log line.
     */
    public void JavaOnCustomerPrivilegeResponse(CustomerPrivilegeResponse response, ComCustomerInfo info) {
        Log.d(TAG, "JavaOnCustomerPrivilegeResponse:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerPrivilegeManageResponse(response, info);
        }
    }

    public void JavaOnCustomerPrivilegeBroadcast(CustomerPrivilegeBroadcast broadcast,
                                                 ComCustomerInfo info) {
        Log.d(TAG, "JavaOnCustomerPrivilegeBroadcast:" + broadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerPrivilegeManageBroadcast(broadcast, info);
        }
    }

    public void JavaOnCustomerInfoUpdateResponse(CustomerInfoUpdateResponse response) {
        Log.d(TAG, "JavaOnCustomerInfoUpdateResponse:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerInfoUpdateResponse(response);
        }
    }

    public void JavaOnCustomerInfoUpdateBroadcast(CustomerInfoUpdateBroadcast broadcast,
                                                 ComCustomerInfo info) {
        Log.d(TAG, "JavaOnCustomerInfoUpdateBroadcast:" + broadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerInfoUpdateBroadcast(broadcast, info);
        }
    }

    /**
     * Pairs a PrivilegeResponse with customer info and routes it to
     * onCustomerPrivilegeApplyResponse. JavaOnMeetingPrivilegeResponse receives the same response
     * type but has no customer info.
     */
    public void JavaOnCustomerPrivilegeApplyResponse(PrivilegeResponse response,
                                                     ComCustomerInfo info) {
        Log.d(TAG, "JavaOnCustomerPrivilegeApplyResponse:" + response);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerPrivilegeApplyResponse(response, info);
        }
    }

    public void JavaOnCustomerPrivilegeApplyBroadcast(PrivilegeBroadcast broadcast,
                                                      ComCustomerInfo info) {
        Log.d(TAG, "JavaOnCustomerPrivilegeApplyBroadcast:" + broadcast);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerPrivilegeApplyBroadcast(broadcast, info);
        }
    }

    /**
     * Routes to onCustomerPrivilegeApply. Unlike the apply response and broadcast relays above, it
     * carries no ComCustomerInfo.
     */
    public void JavaOnPrivilegeApply(CustPrivilegeApply privilegeApply) {
        Log.d(TAG, "JavaOnPrivilegeApply:" + privilegeApply);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerPrivilegeApply(privilegeApply);
        }
    }

    public void JavaOnGetMeetingInfo(MeetingInfo meetingInfo) {
        Log.d(TAG, "JavaOnGetMeetingInfo:" + meetingInfo);
    }

    public void JavaOnGetSysConfig(MeetingSysConfig sysConfig) {
        Log.d(TAG, "JavaOnGetSysConfig:" + sysConfig);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetSysConfig(sysConfig);
        }
    }

    public void JavaOnGetUserInfo(MeetingUserInfo userInfo) {
        Log.d(TAG, "JavaOnGetUserInfo:" + userInfo);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetUserInfo(userInfo);
        }
    }

    /**
     * Only the success flag is relayed, so the receiver cannot tell from it which nickname was
     * requested.
     */
    public void JavaOnModifyNickname(boolean suc) {
        Log.d(TAG, "JavaOnModifyNickname:" + suc);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onModifyNickname(suc);
        }
    }

    /**
     * Logs just the event name and never the message contents, then hands the whole response to
     * the callback.
     */
    public void JavaOnCustomerMessageResponse(CustomerMessageResponse response) {
        Log.d(TAG, "JavaOnCustomerMessageResponse");
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerMessageResponse(response);
        }
    }

    public void JavaOnCustomerMessageBroadcast(CustomerMessageBroadcast broadcast) {
        Log.d(TAG, "JavaOnCustomerInfoUpdateBroadcast");
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onCustomerMessageBroadcast(broadcast);
        }
    }

    public void JavaOnGetContactsInfo(ContactsInfo contactsInfo) {
        Log.d(TAG, "JavaOnGetContactsInfo");
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetContactsInfo(contactsInfo);
        }
    }

    /**
     * The channel-open log line leaves out byUser, while the close relay below includes it. Both
     * pass the flag on to the callback.
     */
    public void JavaOnMessageChannelOpened(boolean byUser) {
        Log.d(TAG, "JavaOnMessageChannelOpened");
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onMessageChannelOpened(byUser);
        }
    }

    public void JavaOnMessageChannelClosed(boolean byUser) {
        Log.d(TAG, "JavaOnMessageChannelClosed byUser:" + byUser);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onMessageChannelClosed(byUser);
        }
    }

    /**
     * Logs the appointment and its error code on one line, with the code after ", r:", and
     * forwards both in the same order.
     */
    public void JavaOnAddMeetingAppointment(AppointmentsInfo appointmentsInfo, int errorCode) {
        Log.d(TAG, "JavaOnAddMeetingAppointment:" + appointmentsInfo + ", r:" + errorCode);
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onAddMeetingAppointment(appointmentsInfo, errorCode);
        }
    }

    public void JavaOnGetMeetingAppointment(AppointmentsInfo appointmentsInfo) {
        Log.d(TAG, "JavaOnGetMeetingAppointment");
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetMeetingAppointment(appointmentsInfo);
        }
    }

    /**
     * From here down the event relays only forward to the callback and write no android log line.
     */
    public void JavaOnGetMeetingHistoryInfo(MeetingHistoryInfo meetingHistoryInfo) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetMeetingHistoryInfo(meetingHistoryInfo);
        }
    }

    public void JavaOnDownLoadHistoryInfo(boolean isComplete) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onDownLoadHistoryInfo(isComplete);
        }
    }

    public void JavaOnUpdateMeetingAppointment(int appointmentId, int resultCode) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onUpdateMeetingAppointment(appointmentId, resultCode);
        }
    }

    public void JavaOnDeleteMeetingAppointment(int appointmentId, boolean success) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onDeleteMeetingAppointment(appointmentId, success);
        }
    }

    /**
     * The ids array is forwarded by reference, so the callback receives the same array object this
     * method was given.
     */
    public void JavaOnDeleteMeetingHistory(int[] ids, boolean isSuccess) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onDeleteMeetingHistory(ids, isSuccess);
        }
    }

    public void JavaOnGetShortUrl(String shortUrl, long requestId) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetShortUrl(shortUrl, requestId);
        }
    }

    /**
     * Log output is routed to the callback, not to android Log. With no callback set, each message
     * is dropped.
     */
    public void JavaOnWriteLog(int level, String message) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onWriteLog(level, message);
        }
    }

    public void JavaOnDecodeEncryptKey(int keyType, String key) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onDecodeEncryptKey(keyType, key);
        }
    }

    public void JavaOnClearDns(boolean result) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onClearDns(result);
        }
    }

    public void JavaOnGetSsoUUID(String result) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetSsoUUID(result);
        }
    }

    public void JavaOnGetSsoToken(SsoToken result) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetSsoToken(result);
        }
    }

    /**
     * One of two relays whose callback returns a value to the caller. With no callback it answers
     * false, and time is passed on unchanged.
     */
    public boolean JavaOnUnlimitedTimeReconnect(int time) {
        if (null != this.mtgSignalCallback) {
            return this.mtgSignalCallback.onUnlimitedTimeReconnect(time);
        }
        return false;
    }

    /**
     * Returns the callback's OnGetCustomerNetLevel result, or 0 when no callback is set. A caller
     * therefore cannot tell a level of 0 from a missing callback.
     */
    public int JavaOnGetCustomerNetLevel() {
        if (null != this.mtgSignalCallback) {
            return this.mtgSignalCallback.OnGetCustomerNetLevel();
        }
        return 0;
    }

    public void JavaOnGetDepartmentInfo(MeetingDepartments departments) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetDepartmentInfo(departments);
        }
    }

    /**
     * Department, frequent and query results all arrive as MeetingUsers and go to three separate
     * callback methods. The receiver knows which lookup a result answers from the method called,
     * not from the payload.
     */
    public void JavaOnGetDepartmentUsers(MeetingUsers meetingUsers) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetDepartmentUsers(meetingUsers);
        }
    }

    public void JavaOnGetFrequentUsers(MeetingUsers meetingUsers) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetFrequentUsers(meetingUsers);
        }
    }

    public void JavaOnQueryUsers(MeetingUsers meetingUsers) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onQueryUsers(meetingUsers);
        }
    }

    public void JavaOnGetSignInInfo(SignInInfo signInInfo) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onGetSignInInfo(signInInfo);
        }
    }

    /**
     * Only the error code is relayed, so the callback must keep whatever context it needs to match
     * the code to a sign-in attempt.
     */
    public void JavaOnSignIn(int errorCode) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onSignIn(errorCode);
        }
    }

    public void JavaOnQueryVRScenes(VRScenes vrScenes) {
        if (null != this.mtgSignalCallback) {
            this.mtgSignalCallback.onQueryVRScenes(vrScenes);
        }
    }

    /**
     * Accepts any handle value, including 0, and overwrites the previous one. It writes the handle
     * to the error-level log and raises the flag last, so callers must run it before
     * jniSetCallback or jniInit can have any effect.
     */
    public void registerNative(long nativeObject) {
        nativeFunctionLock.lock();
        this.nativeObject = nativeObject;
        Log.e(TAG, "registerNative:" + nativeObject);
        this.nativeFunctionsRegisted = true;
        nativeFunctionLock.unlock();
    }

    /**
     * Clears the flag before zeroing the handle, so every wrapper returns its sentinel from then
     * on. isInited and the callback are left untouched, so after a later registerNative a second
     * jniInit on this instance still returns false.
     */
    public void unregisterNative() {
        nativeFunctionLock.lock();
        this.nativeFunctionsRegisted = false;
        this.nativeObject = 0;
        nativeFunctionLock.unlock();
    }

    /**
     * While unregistered, the callback is dropped with no return value or log to show it. Passing
     * null while registered clears the current callback and silences every relay.
     */
    public void jniSetCallback(IMtgSignalCallback mtgSignalCallback) {
        if (!this.nativeFunctionsRegisted) {
            return;
        }
        this.mtgSignalCallback = mtgSignalCallback;
    }

    /**
     * Returns false without native work when unregistered, otherwise the native result. needEncry
     * goes to the native parameter named natMap.
     */
    public boolean jniSetPublicParameter(MeetingPublicParameter parameter, boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return setPublicParameter(nativeObject, parameter, needEncry);
    }

    /**
     * timeout and TLVTag are not range-checked here; both go straight to the native request.
     */
    public boolean jniRequestMeeting(MeetingInfoReqParams reqParams, int timeout, int TLVTag) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return requestMeeting(nativeObject, reqParams, timeout, TLVTag);
    }

    /**
     * The password string is passed unchanged, including null or empty values.
     */
    public boolean jniJoinMeetingWithPassword(String passWord) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return joinMeetingWithPassword(nativeObject, passWord);
    }

    /**
     * The long config version is passed through unchanged together with the needEncry flag.
     */
    public boolean jniGetSysConfig(long syncSysCfgVer, boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getSysConfig(nativeObject, syncSysCfgVer, needEncry);
    }

    /**
     * The size and the name are passed separately and not compared here, so the caller must keep
     * newNicNameSize consistent with newNickName.
     */
    public boolean jniModifyNickname(int newNicNameSize, String newNickName) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return modifyNickname(nativeObject, newNicNameSize, newNickName);
    }

    /**
     * needEncry goes to the native parameter named bCache.
     */
    public boolean jniGetUserInfo(int onuid, boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getUserInfo(nativeObject, onuid, needEncry);
    }

    /**
     * The registration check comes first, so a call made while unregistered leaves isInited false
     * and jniInit can be retried after registerNative.
     */
    public boolean jniInit(String initData) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        // 防止重复/多次初始化
        if (isInited) {
            return false;
        }
        // The flag is raised before native init runs, so a failed init still counts. Example: the
        // first call gets false back from the native init, and a second call returns false at the
        // isInited check without trying again.
        isInited = true;

        return init(nativeObject, initData);
    }

    /**
     * Takes no arguments; the native side works from the handle alone.
     */
    public boolean jniLeaveMeetingReq() {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return leaveMeetingReq(nativeObject);
    }

    public boolean jniCheckPrivilege(int privilege) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return checkPrivilege(nativeObject, privilege);
    }

    /**
     * Sends the details of one customer with the request, whereas jniCustomerPrivilegeManage takes
     * an array of them.
     */
    public boolean jniMeetingPrivilegeManage(RequestParameter meetingRequestParam,
                                             ComCustomerInfo comCustomerInfo,
                                             boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return meetingPrivilegeManage(nativeObject, meetingRequestParam,
                comCustomerInfo, needEncry);
    }

    /**
     * The customer array is passed as given; this wrapper checks neither null nor empty arrays.
     */
    public boolean jniCustomerPrivilegeManage(CustomerPrivilegeRequest privilegeRequest,
                                              ComCustomerInfo[] comCustomerInfos,
                                              boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return customerPrivilegeManage(nativeObject, privilegeRequest, comCustomerInfos, needEncry);
    }

    /**
     * The request argument is named privilegeRequest but has the type CustomerInfoUpdateRequest,
     * and it is forwarded with the needEncry flag.
     */
    public boolean jniCustomerInfoUpdate(CustomerInfoUpdateRequest privilegeRequest,
                                              boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return customerInfoUpdate(nativeObject, privilegeRequest, needEncry);
    }

    public boolean jniCustomerPrivilegeApply(RequestParameter meetingRequestParam,
                                             boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return customerPrivilegeApply(nativeObject, meetingRequestParam, needEncry);
    }

    /**
     * Sends the reply object together with the applicant's nickname; neither is checked before the
     * native call.
     */
    public boolean jniCustPrivilegeReply(ResponseParameter applyResopnse, String applyNick,
                                         boolean needEncry) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return custPrivilegeReply(nativeObject, applyResopnse, applyNick, needEncry);
    }

    public boolean jniRequestSharedMeeting(ShareMeetingInfoReqParams sharedmeetingInfoReqParams) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return requestSharedMeeting(nativeObject, sharedmeetingInfoReqParams);
    }

    public boolean jniSendCustomerMessage(CustomerMessage message) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return sendCustomerMessage(nativeObject, message);
    }

    /**
     * The account goes in as an int and priId as a long, in that order, matching the native
     * signature.
     */
    public boolean jniGetContactsInfo(int hiAccount, long priId) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getContactsInfo(nativeObject, hiAccount, priId);
    }

    /**
     * Adding and updating both take a MeetingAppointmentParam, and the same object is handed to
     * the native call.
     */
    public boolean jniAddMeetingAppointment(MeetingAppointmentParam param) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return addMeetingAppointment(nativeObject, param);
    }

    public boolean jniGetMeetingAppointments(GetAppointmentParam param) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getMeetingAppointments(nativeObject, param);
    }

    /**
     * markId, markDesc and tokenType are passed positionally, so their order must match the native
     * declaration.
     */
    public boolean jniGetMeetingHistoryInfo(int markId, String markDesc, int tokenType) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getMeetingHistoryInfo(nativeObject, markId, markDesc, tokenType);
    }

    public boolean jniDownloadMeetingNotes(String getNotesUrl, String meetingNoteToken) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return downloadMeetingNotes(nativeObject, getNotesUrl, meetingNoteToken);
    }

    public boolean jniUpdateMeetingAppointment(MeetingAppointmentParam param) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return updateMeetingAppointment(nativeObject, param);
    }

    /**
     * All three identifiers go through unchanged, including the string-typed
     * longShortMeetingIdSwitch.
     */
    public boolean jniDeleteMeetingAppointment(int appointmentId, String meetingID,
                                               String longShortMeetingIdSwitch) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return deleteMeetingAppointment(nativeObject, appointmentId, meetingID, longShortMeetingIdSwitch);
    }

    /**
     * The array reference goes to native code as given; an empty array is not filtered out here.
     */
    public boolean jniDeleteMeetingHistory(int[] ids) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return deleteMeetingHistory(nativeObject, ids);
    }

    /**
     * expiredays is not validated, so zero or negative values reach the native call.
     */
    public boolean jniGetShortUrl(String origUrl, int expiredays) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getShortUrl(nativeObject, origUrl, expiredays);
    }

    public boolean jniClearDns() {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return clearDns(nativeObject);
    }

    /**
     * keyType is passed through to the native call as given.
     */
    public boolean jniDecodeEncryptKey(int keyType, String codeKey) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return decodeEncryptKey(nativeObject, keyType, codeKey);
    }

    public boolean jniGetSsoUUID() {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getSsoUUID(nativeObject);
    }

    public boolean jniGetSsoToken(String ssoUUID) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getSsoToken(nativeObject, ssoUUID);
    }

    /**
     * depId is a string here, while the department results come back through
     * JavaOnGetDepartmentInfo.
     */
    public boolean jniGetDepartmentInfo(String depId) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getDepartmentInfo(nativeObject, depId);
    }

    /**
     * page is not range-checked before the native call.
     */
    public boolean jniGetDepartmentUsers(String depId, int page) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getDepartmentUsers(nativeObject, depId, page);
    }

    /**
     * count is not checked here, so zero or negative values reach native code.
     */
    public boolean jniGetFrequentUsers(int count) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getFrequentUsers(nativeObject, count);
    }

    /**
     * The name filter and the page number are forwarded without trimming or checks.
     */
    public boolean jniQueryUsers(String strName, int page) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return queryUsers(nativeObject, strName, page);
    }

    public boolean jniQueryVRScenes() {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return queryVRScenes(nativeObject);
    }

    public boolean jniGetSignInInfo(String mTGID) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return getSignInInfo(nativeObject, mTGID);
    }

    public boolean jniSignIn(SignInParam param) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return signIn(nativeObject, param);
    }

    public boolean jniUpdateLiveStatus(LiveStatusParam param) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return updateLiveStatus(nativeObject, param);
    }

    /**
     * bAll is relayed as is; the boolean return reports only the native call's result.
     */
    public boolean jniTestSignalDisconnect(boolean bAll) {
        if (!this.nativeFunctionsRegisted) {
            return false;
        }

        return TestSignalDisconnect(nativeObject, bAll);
    }

    /**
     * Value-returning wrappers use -1 for int results and null for object or array results as the
     * unregistered sentinel. Callers must test for these before using a result.
     */
    public int jniPairConfirmSync() {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return PairConfirmSync(nativeObject);
    }

    public PairCodeInfo jniPairApplyCodeSync(boolean isNew) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        // the native side takes the flag as 0/1
        return PairApplyCodeSync(nativeObject, isNew ? 1 : 0);
    }

    /**
     * Returns null when unregistered, so a null result can mean either no registration or a null
     * native answer.
     */
    public PairCodeInfo jniPairCheckCodeSync(String pairCode) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return PairCheckCodeSync(nativeObject, pairCode);
    }

    public int jniPairRemoveCodeSync(String pairCode) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return PairRemoveCodeSync(nativeObject, pairCode);
    }

    public PairRelationInfo jniPairGetRelationSync(String pairCode) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return PairGetRelationSync(nativeObject, pairCode);
    }

    /**
     * The query object is handed over whole; a null from here may also mean the instance is
     * unregistered.
     */
    public CloudRecordResult jniGetCloudRecordFoldersSync(CloudRecordQueryParam param) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return GetCloudRecordFoldersSync(nativeObject, param);
    }

    /**
     * Returns an array from native code, or null when unregistered, so callers must null-check
     * before iterating.
     */
    public CloudRecordFile[] jniGetCloudRecordFilesSync(String folderId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return GetCloudRecordFilesSync(nativeObject, folderId);
    }

    public int jniModifyRecordFolderNameSync(String folderId, String newName) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return ModifyRecordFolderNameSync(nativeObject, folderId, newName);
    }

    /**
     * Files are addressed by an int id, while folders use a string id in the neighbouring methods.
     */
    public int jniModifyRecordFileNameSync(int fileId, String newName) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return ModifyRecordFileNameSync(nativeObject, fileId, newName);
    }

    /**
     * Returns a result object, unlike the renames, which return int codes.
     */
    public DeleteCloudFolderResult jniDeleteRecordFolderSync(String folderId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return DeleteRecordFolderSync(nativeObject, folderId);
    }

    /**
     * Each lookup in this group takes one id argument and returns an EduItemReply, and none of
     * these wrappers caches results between calls.
     */
    public EduItemReply jniGetEduInfo(String eduUniqueId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getEduInfo(nativeObject, eduUniqueId);
    }

    /**
     * Takes the numeric eduId and a separate string id in that order.
     */
    public EduItemReply jniGetSchoolInfo(int eduId, String schoolUniqueId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getSchoolInfo(nativeObject, eduId, schoolUniqueId);
    }

    public EduItemReply jniGetGradeInfo(int schoolId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getGradeInfo(nativeObject, schoolId);
    }

    public EduItemReply jniGetClassInfo(int gradeId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getClassInfo(nativeObject, gradeId);
    }

    public EduAnswerBasicReply jniGetBasicAnswerInfo(String taskUniqueId, int rankId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getBasicAnswerInfo(nativeObject, taskUniqueId, rankId);
    }

    /**
     * index and pagesize are passed unchecked, so paging bounds are enforced only on the native
     * side, if at all.
     */
    public EduAnswerDetailReply jniGetAnswerDetailInfo(String studentUniqueId, String taskUniqueId,
                                                       EduAnswerInfo eduAnswerInfo, int index, int pagesize) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getAnswerDetailInfo(nativeObject, studentUniqueId, taskUniqueId, eduAnswerInfo, index, pagesize);
    }

    /**
     * Like the per-student query but without the student id or paging arguments.
     */
    public EduAnswerClassDetailReply jniGetAnswerDetailInfoByClass(String taskUniqueId,
                                                                   EduAnswerInfo eduAnswerInfo) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getAnswerDetailInfoByClass(nativeObject, taskUniqueId, eduAnswerInfo);
    }

    /**
     * The accounts array is passed as given and the result array is returned directly, or null
     * when unregistered.
     */
    public HiChatUser[] jniQueryHiChatUsers(String[] accounts) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return queryHiChatUsers(nativeObject, accounts);
    }

    /**
     * The wrapper is named ...Sync, but it calls the native denyHiChatCall and returns its int
     * result, or -1 when unregistered.
     */
    public int jniDenyHiChatCallSync(DenyCallParam param) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return denyHiChatCall(nativeObject, param);
    }

    /**
     * Has no jni prefix and shares its name with the public native overload below. Java picks the
     * native one only when the long handle comes first, so the call here is not recursive.
     */
    public IMTokenInfo getGroupMemberTokenSync(String url, String orgId, String uid, String account,
                                               String ugroupId) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return getGroupMemberTokenSync(nativeObject, url, orgId, uid, account, ugroupId);
    }

    /**
     * The domain config array, uid and token are passed unchanged; -1 means unregistered.
     */
    public int jniSetDomainConfSync(String uid, String accessToken, DomainConf[] domainConfs) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return setDomainConfs(nativeObject, uid, accessToken, domainConfs);
    }

    @DetectNet
    public int jniDetectPrivateDomainEnv(String addr, String pubKey) {
        if (!this.nativeFunctionsRegisted) {
            return -1;
        }

        return detectPrivateDomainEnv(nativeObject, addr, pubKey);
    }

    /**
     * Returns the native string array, or null when unregistered.
     */
    public String[] jniDnsQuery(String domain) {
        if (!this.nativeFunctionsRegisted) {
            return null;
        }

        return dnsQuery(nativeObject, domain);
    }

    /**
     * Every native entry point takes the handle as its first argument. The private ones are
     * reached only through the guarded wrappers above, while the public ones can also be called
     * directly with any handle.
     */
    private native boolean init(long nativeObject, String initData);
    /**
     * Receives the wrapper's needEncry value through the parameter named natMap.
     */
    public native boolean setPublicParameter(long nativeObject,
                                             MeetingPublicParameter publicParam,
                                             boolean natMap);
    private native boolean modifyNickname(long nativeObject, int newNicNameSize,
                                          String newNickName);
    private native boolean checkPrivilege(long nativeObject, int privilege);
    private native boolean getSysConfig(long nativeObject, long sysCfgVersion, boolean needEncry);
    private native boolean requestSharedMeeting(long nativeObject, ShareMeetingInfoReqParams shareMeetingInfoReqParams);
    /**
     * Receives the wrapper's needEncry value through the parameter named bCache.
     */
    private native boolean getUserInfo(long nativeObject, int userId, boolean bCache);
    private native boolean getMeetingHistoryInfo(long nativeObject, int markId, String markDesc, int tokenType);
    private native boolean downloadMeetingNotes(long nativeObject, String getNotesUrl, String meetingNoteToken);
    private native boolean getContactsInfo(long nativeObject, int hiAccount, long priId);
    private native boolean joinMeetingWithPassword(long nativeObject, String passWord);
    public native boolean updateMeetingAppointment(long nativeObject, MeetingAppointmentParam param);
    private native boolean addMeetingAppointment(long nativeObject, MeetingAppointmentParam param);
    private native boolean getMeetingAppointments(long nativeObject, GetAppointmentParam param);
    public native boolean deleteMeetingHistory(long nativeObject, int[] ids);
    public native boolean deleteMeetingAppointment(long nativeObject,
                                                   int appointmentId,
                                                   String meetingID,
                                                   String longShortMeetingIdSwitch);
    private native boolean requestMeeting(long nativeObject, MeetingInfoReqParams meetingInfoReqParps,
                                          int reqMtgTimeOut, int TLVTag);
    private native boolean meetingPrivilegeManage(long nativeObject, RequestParameter meetingRequestParam,
                                                  ComCustomerInfo comCustomerInfo, boolean needEncry);
    private native boolean customerPrivilegeManage(long nativeObject, CustomerPrivilegeRequest meetingRequestParam,
                                                   ComCustomerInfo[] comCustomerInfos, boolean needEncry);
    private native boolean customerInfoUpdate(long nativeObject, CustomerInfoUpdateRequest meetingRequestParam,
                                                   boolean needEncry);
    private native boolean customerPrivilegeApply(long nativeObject, RequestParameter meetingRequestParam,
                                                  boolean needEncry);
    private native boolean custPrivilegeReply(long nativeObject, ResponseParameter applyResponse,
                                              String applyNick, boolean needEncry);
    private native boolean leaveMeetingReq(long nativeObject);
    private native boolean sendCustomerMessage(long nativeObject, CustomerMessage message);
    public native boolean getShortUrl(long nativeObject, String origUrl, int expiredays);
    public native boolean clearDns(long nativeObject);
    /**
     * The parameter named size receives the keyType value from jniDecodeEncryptKey.
     */
    public native boolean decodeEncryptKey(long nativeObject, int size, String codeKey);
    public native boolean getSsoUUID(long nativeObject);
    public native boolean getSsoToken(long nativeObject, String ssoUUID);
    public native boolean getDepartmentInfo(long nativeObject, String depId);
    public native boolean getDepartmentUsers(long nativeObject, String depId, int page);
    public native boolean getFrequentUsers(long nativeObject, int count);
    public native boolean queryUsers(long nativeObject, String strName, int page);
    public native boolean getSignInInfo(long nativeObject, String mTGID);
    public native boolean signIn(long nativeObject, SignInParam param);
    public native boolean queryVRScenes(long nativeObject);
    public native boolean updateLiveStatus(long nativeObject, LiveStatusParam param);

    public native boolean TestSignalDisconnect(long nativeObject, boolean bAll);

    /**
     * The natives from here on return their result as the call's value rather than as a boolean
     * status.
     */
    public native int PairConfirmSync(long nativeObject);
    /**
     * hiID receives the 0 or 1 that jniPairApplyCodeSync derives from isNew.
     */
    public native PairCodeInfo PairApplyCodeSync(long nativeObject, int hiID);
    public native PairCodeInfo PairCheckCodeSync(long nativeObject, String pairCode);
    public native int PairRemoveCodeSync(long nativeObject, String pairCode);
    public native PairRelationInfo PairGetRelationSync(long nativeObject, String pairCode);

    public native CloudRecordResult GetCloudRecordFoldersSync(long nativeObject, CloudRecordQueryParam param);
    public native CloudRecordFile[] GetCloudRecordFilesSync(long nativeObject, String folderId);
    public native int ModifyRecordFolderNameSync(long nativeObject, String folderId, String newName);
    public native int ModifyRecordFileNameSync(long nativeObject, int fileId, String newName);
    public native DeleteCloudFolderResult DeleteRecordFolderSync(long nativeObject, String folderId);

    public native EduItemReply getEduInfo(long nativeObject, String eduUniqueId);
    public native EduItemReply getSchoolInfo(long nativeObject, int eduId, String schoolUniqueId);
    public native EduItemReply getGradeInfo(long nativeObject, int schoolId);
    public native EduItemReply getClassInfo(long nativeObject, int gradeId);
    public native EduAnswerBasicReply getBasicAnswerInfo(long nativeObject, String taskUniqueId, int rankId);
    public native EduAnswerDetailReply getAnswerDetailInfo(long nativeObject, String studentUniqueId, String taskUniqueId, EduAnswerInfo eduAnswerInfo, int index, int pagesize);
    public native EduAnswerClassDetailReply getAnswerDetailInfoByClass(long nativeObject, String taskUniqueId, EduAnswerInfo eduAnswerInfo);
    public native HiChatUser[] queryHiChatUsers(long nativeObject, String[] accounts);
    public native int denyHiChatCall(long nativeObject, DenyCallParam param);

    /**
     * Overload that the non-native getGroupMemberTokenSync wrapper calls with the stored handle.
     */
    public native IMTokenInfo getGroupMemberTokenSync(long nativeObject, String url, String orgId, String uid, String account, String ugroupId);

    public native int setDomainConfs(long nativeObject, String uid, String accessToken, DomainConf[] domainConfs);

    public native int detectPrivateDomainEnv(long nativeObject, String addr, String pubKey);
    /**
     * Returns the query result as a string array straight to the caller.
     */
    public  native String[] dnsQuery(long nativeObject, String domain);
}
