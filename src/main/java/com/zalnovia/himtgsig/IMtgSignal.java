/*
 * Declares the meeting-signaling API as an abstract class that also owns one shared instance.
 * getMtgSinalInstance builds a MtgSignalManage on first use and returns that same object until
 * releaseMtgSinalInstance destroys it and clears the field; the next get then builds a new one.
 * Requests are grouped by annotation into signaling calls and meeting calls. Most return only a
 * boolean, while the methods ending in Sync and a few others hand a value or result object
 * straight back. IMtgSignalCallback, registered through setCallback, declares handlers named after
 * many of these requests, such as getDepartmentInfo and onGetDepartmentInfo.
 */
package com.zalnovia.himtgsig;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class IMtgSignal {
    /**
     * Package-private and shared by every caller of the two static methods; null means no manager
     * has been built yet or the last one was released.
     */
    static IMtgSignal instance = null;


    /**
     * Creates the manager only while the field is null, so repeated calls return the same object
     * rather than a fresh one.
     */
    public static IMtgSignal getMtgSinalInstance() {
        if (instance == null)
            instance = new MtgSignalManage();
        return instance;
    }

    /**
     * Does nothing when no instance exists, so a second call is harmless. The cast relies on the
     * field holding a MtgSignalManage, which getMtgSinalInstance ensures. destroy runs before the
     * field is cleared, so the old manager is torn down before a later get can replace it.
     */
    public static void releaseMtgSinalInstance() {
        if (instance != null) {
            ((MtgSignalManage) instance).destroy();
            instance = null;
        }
    }

    public abstract boolean init(String domainName);

    @Parameter.SignalingApi
    public abstract boolean customerPrivilegeApply(Parameter.RequestParameter requestParameter);

    /**
     * Adds a needLeave flag to the one-argument form; customerPrivilegeManage and
     * meetingPrivilegeManage follow the same pairing.
     */
    @Parameter.SignalingApi
    public abstract boolean customerPrivilegeApply(Parameter.RequestParameter requestParameter, boolean needLeave);

    @Parameter.SignalingApi
    public abstract boolean customerPrivilegeManage(Parameter.CustomerPrivilegeRequest request, Parameter.ComCustomerInfo[] comCustInfos);

    @Parameter.SignalingApi
    public abstract boolean customerPrivilegeManage(Parameter.CustomerPrivilegeRequest request, Parameter.ComCustomerInfo[] comCustInfos, boolean needLeave);

    @Parameter.SignalingApi
    public abstract boolean meetingPrivilegeManage(Parameter.RequestParameter requestParameter, Parameter.ComCustomerInfo custInfo);

    @Parameter.SignalingApi
    public abstract boolean meetingPrivilegeManage(Parameter.RequestParameter requestParameter, Parameter.ComCustomerInfo custInfo, boolean needLeave);

    @Parameter.SignalingApi
    public abstract boolean custPrivilegeReply(Parameter.ResponseParameter responseParameter, String jsonParam);

    /**
     * The async flag is the only difference from the two-argument form; customerInfoUpdate has the
     * same pair.
     */
    @Parameter.SignalingApi
    public abstract boolean custPrivilegeReply(Parameter.ResponseParameter responseParameter, String jsonParam, boolean async);

    @Parameter.SignalingApi
    public abstract boolean customerInfoUpdate(Parameter.CustomerInfoUpdateRequest customerInfoUpdate);

    @Parameter.SignalingApi
    public abstract boolean customerInfoUpdate(Parameter.CustomerInfoUpdateRequest customerInfoUpdate, boolean async);

    @Parameter.SignalingApi
    public abstract boolean setPublicParameter(Parameter.MeetingPublicParameter meetingPublicParameter, boolean checkDuplicateUser);

    @Parameter.SignalingApi
    public abstract boolean joinMeetingWithPassword(String mtgPwd);

    @Parameter.SignalingApi
    public abstract boolean checkPrivilege(int priviledge);

    @Parameter.SignalingApi
    public abstract boolean requestMeeting(Parameter.MeetingInfoReqParams meetingInfoReqParams, int scheduleType, int audioVideoEnable);

    @Parameter.SignalingApi
    public abstract boolean requestSharedMeeting(Parameter.ShareMeetingInfoReqParams shareMeetingInfoReqParams);

    @Parameter.SignalingApi
    public abstract void setCallback(IMtgSignalCallback callback);

    /**
     * Carries neither the signaling nor the meeting annotation, like init.
     */
    public abstract boolean testSignalDisconnect(boolean isDisconnect);

    @Parameter.MeetingApi
    public abstract boolean decodeEncryptKey(int keyType, String encryptKey);

    @Parameter.MeetingApi
    public abstract boolean getMeetingHistoryInfo(int stampTime, String searchKey, int searchFlags);

    @Parameter.MeetingApi
    public abstract boolean deleteMeetingHistory(int[] jobIds);

    @Parameter.MeetingApi
    public abstract boolean getUserInfo(int nick, boolean shortUrls);

    @Parameter.MeetingApi
    public abstract boolean modifyNickname(int meetingid, String nickname);

    @Parameter.MeetingApi
    public abstract boolean getContactsInfo(int version, long timeStamp);

    @Parameter.MeetingApi
    public abstract boolean getMeetingAppointments(Parameter.GetAppointmentParam appointmentParam);

    @Parameter.MeetingApi
    public abstract boolean addMeetingAppointment(Parameter.MeetingAppointmentParam meetingAppointmentParam);

    @Parameter.MeetingApi
    public abstract boolean deleteMeetingAppointment(int meetingid);

    @Parameter.MeetingApi
    public abstract boolean updateMeetingAppointment(Parameter.MeetingAppointmentParam meetingAppointmentParam);

    @Parameter.MeetingApi
    public abstract boolean getSysConfig(long timeStamp, boolean needUpdate);

    @Parameter.MeetingApi
    public abstract boolean getDepartmentInfo(String timeStamp);

    @Parameter.MeetingApi
    public abstract boolean getDepartmentUsers(String accremark, int timeStamp);

    @Parameter.MeetingApi
    public abstract boolean getFrequentUsers(int timeStamp);

    @Parameter.MeetingApi
    public abstract boolean queryUsers(String condition, int flags);

    /**
     * Overloads the id-only deleteMeetingAppointment with an email and a pwd; pwd carries the
     * Parameter.Product annotation.
     */
    @Parameter.MeetingApi
    public abstract boolean deleteMeetingAppointment(int meetingid, String email, @Parameter.Product String pwd);

    /**
     * Returns an int straight to the caller rather than a boolean, and is the only method also
     * marked DetectNet.
     */
    @Parameter.DetectNet
    @Parameter.MeetingApi
    public abstract int detectPrivateDomainEnv(String privateServerAddr, String whichOne);

    /**
     * Hands the lookup result back as a String array instead of a boolean.
     */
    @Parameter.MeetingApi
    public abstract String[] dnsQuery(String domain);

    /**
     * The callback declares onClearDns, which also receives a boolean.
     */
    @Parameter.MeetingApi
    public abstract boolean clearDns();

    @Parameter.MeetingApi
    public abstract boolean queryVRScenes();

    @Parameter.MeetingApi
    public abstract boolean getSsoToken(String ssotokenTimestamp);

    @Parameter.MeetingApi
    public abstract boolean getSsoUUID();

    @Parameter.MeetingApi
    public abstract boolean getSignInInfo(String meetingId);

    /**
     * Methods ending in Sync give their result to the caller directly, as an int or a result
     * object, and IMtgSignalCallback declares no handler for them. Several non-Sync methods below,
     * such as getCloudRecordList and getAnswerDetailInfo, also return objects.
     */
    @Parameter.MeetingApi
    public abstract int pairConfirmSync();

    @Parameter.MeetingApi
    public abstract int pairRemoveCodeSync(String code);

    @Parameter.MeetingApi
    public abstract Parameter.PairCodeInfo pairCheckCodeSync(String code);

    /**
     * The callback declares onLeaveMTGResponse and onLeftMTGBroadcast under the same signaling
     * annotation.
     */
    @Parameter.SignalingApi
    public abstract boolean leaveMeetingReq();

    @Parameter.MeetingApi
    public abstract boolean downloadMeetingNotes(String ssotokenTimestamp, String pathName);

    @Parameter.MeetingApi
    public abstract Parameter.PairRelationInfo pairGetRelationSync(String deviceId);

    @Parameter.MeetingApi
    public abstract Parameter.PairCodeInfo pairPairApplyCodeSync(boolean isForce);

    @Parameter.MeetingApi
    public abstract int denyHiChatCallSync(Parameter.DenyCallParam denyCallParam);

    @Parameter.MeetingApi
    public abstract Parameter.IMTokenInfo getGroupMemberTokenSync(String appGroupId, String appId, String appKey, String appSecret, String request);

    @Parameter.SignalingApi
    public abstract boolean sendCustomerMessage(Parameter.CustomerMessage customerMessage);

    @Parameter.MeetingApi
    public abstract boolean signIn(Parameter.SignInParam meetId);

    @Parameter.MeetingApi
    public abstract boolean updateLiveStatus(Parameter.LiveStatusParam liveStatusParam);

    @Parameter.MeetingApi
    public abstract int modifyCloudRecordFolderName(String fileId, String folderName);

    @Parameter.MeetingApi
    public abstract Parameter.CloudRecordResult getCloudRecordList(Parameter.CloudRecordQueryParam queryParam);

    @Parameter.MeetingApi
    public abstract int modifyCloudRecordFileName(int resultCode, String folderOrFileId);

    /**
     * Takes variable arguments, so callers may pass zero or more strings or a ready String array.
     */
    @Parameter.MeetingApi
    public abstract Parameter.DeleteCloudFolderResult deleteCloudRecordFolder(String... mtgIdAndAccremark);

    @Parameter.MeetingApi
    public abstract Parameter.CloudRecordFile[] getCloudRecordFile(String fileId);

    @Parameter.MeetingApi
    public abstract boolean getShortUrl(String sUrl, int urlType);

    @Parameter.MeetingApi
    public abstract Parameter.EduItemReply getEduInfoSync(String token);

    @Parameter.MeetingApi
    public abstract Parameter.EduItemReply getSchoolInfoSync(int pageNo, String accremark);

    @Parameter.MeetingApi
    public abstract Parameter.EduItemReply getGradeInfoSync(int pageNo);

    @Parameter.MeetingApi
    public abstract Parameter.EduItemReply getClassInfoSync(int pageNo);

    @Parameter.MeetingApi
    public abstract Parameter.EduAnswerClassDetailReply getAnswerDetailInfoByClassSync(String classId, Parameter.EduAnswerInfo answerInfo);

    @Parameter.MeetingApi
    public abstract Parameter.EduAnswerDetailReply getAnswerDetailInfo(String timeStamp, String accremark, Parameter.EduAnswerInfo answerInfo, int type, int maxResults);

    @Parameter.MeetingApi
    public abstract Parameter.EduAnswerBasicReply getBasicAnswerInfo(String timeStamp, int userName);

    @Parameter.MeetingApi
    public abstract int setDomainConfSync(@NonNull Parameter.DomainConf[] domainConfs);

    /**
     * Takes a list of user ids and returns a list of HiChatUser directly instead of going through
     * the callback.
     */
    @Parameter.MeetingApi
    public abstract List<Parameter.HiChatUser> queryHiChatUserInfoSync(List<String> userId);
}
