// Stand-in for the natives of the signalling library (JniMtgSignal): each call goes to the
// in-process MeetingServer under the connection's handle; asynchronous answers come back through
// the JavaOn* up-calls, synchronous ones are returned.
package com.zalnovia.himtgsig;

import com.zalnovia.himtgsig.Parameter.*;
import com.zalnovia.standin.MeetingServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniMtgSignal.class)
public class ShadowJniMtgSignal {
    private static MeetingServer server() {
        return MeetingServer.get();
    }

    /**
     * Returns true without reading handle or initData; the connection was already made and
     * registered by ShadowMtgSignalManage.createNativeObject.
     */
    @Implementation
    protected boolean init(long handle, String initData) {
        return true;
    }

    @Implementation
    protected boolean setPublicParameter(long handle, MeetingPublicParameter parameter, boolean needEncry) {
        return server().setPublicParameter(handle, parameter);
    }

    @Implementation
    protected boolean getSysConfig(long handle, long version, boolean needEncry) {
        return server().getSysConfig(handle);
    }

    @Implementation
    protected boolean getUserInfo(long handle, int userId, boolean cache) {
        return server().getUserInfo(handle);
    }

    @Implementation
    protected boolean modifyNickname(long handle, int userId, String nickname) {
        return server().modifyNickname(handle, nickname);
    }

    /**
     * Grants every privilege at once, with no request to MeetingServer.
     */
    @Implementation
    protected boolean checkPrivilege(long handle, int privilege) {
        return true;
    }

    @Implementation
    protected boolean requestMeeting(long handle, MeetingInfoReqParams request, int heartbeat, int reconnect) {
        return server().requestMeeting(handle, request);
    }

    /**
     * The password is dropped here; MeetingServer only checks the one carried by the earlier
     * requestMeeting.
     */
    @Implementation
    protected boolean joinMeetingWithPassword(long handle, String password) {
        return server().joinMeetingWithPassword(handle);
    }

    @Implementation
    protected boolean leaveMeetingReq(long handle) {
        return server().leaveMeetingReq(handle);
    }

    @Implementation
    protected boolean meetingPrivilegeManage(long handle, RequestParameter request, ComCustomerInfo info, boolean needEncry) {
        return server().meetingPrivilegeManage(handle, request);
    }

    @Implementation
    protected boolean customerPrivilegeManage(long handle, CustomerPrivilegeRequest request, ComCustomerInfo[] targets,
                                              boolean needEncry) {
        return server().customerPrivilegeManage(handle, request, targets);
    }

    @Implementation
    protected boolean customerInfoUpdate(long handle, CustomerInfoUpdateRequest request, boolean needEncry) {
        return server().customerInfoUpdate(handle, request);
    }

    @Implementation
    protected boolean customerPrivilegeApply(long handle, RequestParameter request, boolean needEncry) {
        return server().customerPrivilegeApply(handle, request);
    }

    @Implementation
    protected boolean custPrivilegeReply(long handle, ResponseParameter reply, String requestId, boolean needEncry) {
        return server().custPrivilegeReply(handle, reply, requestId);
    }

    @Implementation
    protected boolean sendCustomerMessage(long handle, CustomerMessage message) {
        return server().sendCustomerMessage(handle, message);
    }

    @Implementation
    protected boolean getContactsInfo(long handle, int hiAccount, long priId) {
        return server().getContactsInfo(handle);
    }

    @Implementation
    protected boolean addMeetingAppointment(long handle, MeetingAppointmentParam param) {
        return server().addMeetingAppointment(handle, param);
    }

    @Implementation
    protected boolean getMeetingAppointments(long handle, GetAppointmentParam param) {
        return server().getMeetingAppointments(handle, param);
    }

    @Implementation
    protected boolean updateMeetingAppointment(long handle, MeetingAppointmentParam param) {
        return server().updateMeetingAppointment(handle, param);
    }

    @Implementation
    protected boolean deleteMeetingAppointment(long handle, int appointmentId, String meetingId, String product) {
        return server().deleteMeetingAppointment(handle, appointmentId);
    }

    @Implementation
    protected boolean getMeetingHistoryInfo(long handle, int markId, String markDesc, int tokenType) {
        return server().getMeetingHistoryInfo(handle, markDesc);
    }

    @Implementation
    protected boolean deleteMeetingHistory(long handle, int[] ids) {
        return server().deleteMeetingHistory(handle, ids);
    }

    @Implementation
    protected boolean getShortUrl(long handle, String origUrl, int requestId) {
        return server().getShortUrl(handle, origUrl, requestId);
    }

    @Implementation
    protected boolean decodeEncryptKey(long handle, int type, String key) {
        return server().decodeEncryptKey(handle, type, key);
    }

    @Implementation
    protected boolean clearDns(long handle) {
        return true;
    }

    @Implementation
    protected boolean getDepartmentInfo(long handle, String depId) {
        return server().getDepartmentInfo(handle);
    }

    /**
     * depId is ignored and kind 1 picks the department up-call, so every account but the caller's
     * counts as one department.
     */
    @Implementation
    protected boolean getDepartmentUsers(long handle, String depId, int page) {
        return server().queryUsers(handle, null, page, 1);
    }

    /**
     * count is ignored: kind 2 asks for the first page of at most 20 users who share an ended
     * meeting with the caller.
     */
    @Implementation
    protected boolean getFrequentUsers(long handle, int count) {
        return server().queryUsers(handle, null, 1, 2);
    }

    @Implementation
    protected boolean queryUsers(long handle, String name, int page) {
        return server().queryUsers(handle, name, page, 0);
    }

    @Implementation
    protected boolean queryVRScenes(long handle) {
        return server().queryVRScenes(handle);
    }

    @Implementation
    protected boolean getSignInInfo(long handle, String meetingId) {
        return server().getSignInInfo(handle, meetingId);
    }

    @Implementation
    protected boolean signIn(long handle, SignInParam param) {
        return server().signIn(handle, param);
    }

    /**
     * Accepted without storing anything or sending an answer.
     */
    @Implementation
    protected boolean updateLiveStatus(long handle, LiveStatusParam param) {
        return true;
    }

    @Implementation
    protected int PairConfirmSync(long handle) {
        return server().pairConfirm(handle);
    }

    @Implementation
    protected PairCodeInfo PairApplyCodeSync(long handle, int renew) {
        return server().pairApplyCode(handle, renew == 1);
    }

    @Implementation
    protected PairCodeInfo PairCheckCodeSync(long handle, String pairCode) {
        return server().pairCheckCode(handle, pairCode);
    }

    @Implementation
    protected int PairRemoveCodeSync(long handle, String pairCode) {
        return server().pairRemoveCode(handle, pairCode);
    }

    @Implementation
    protected PairRelationInfo PairGetRelationSync(long handle, String pairCode) {
        return server().pairGetRelation(handle, pairCode);
    }

    @Implementation
    protected CloudRecordResult GetCloudRecordFoldersSync(long handle, CloudRecordQueryParam param) {
        return server().getCloudRecordFolders(handle, param);
    }

    @Implementation
    protected CloudRecordFile[] GetCloudRecordFilesSync(long handle, String folderId) {
        return server().getCloudRecordFiles(handle, folderId);
    }

    @Implementation
    protected DeleteCloudFolderResult DeleteRecordFolderSync(long handle, String folderIds) {
        return server().deleteCloudRecordFolders(handle, folderIds);
    }

    /**
     * Always an empty array, whatever accounts are asked for.
     */
    @Implementation
    protected HiChatUser[] queryHiChatUsers(long handle, String[] accounts) {
        return new HiChatUser[0];
    }

    @Implementation
    protected IMTokenInfo getGroupMemberTokenSync(long handle, String url, String orgId, String uid, String account,
                                                  String ugroupId) {
        return server().groupMemberToken(handle, orgId, ugroupId);
    }

    @Implementation
    protected int setDomainConfs(long handle, String uid, String accessToken, DomainConf[] domainConfs) {
        // Reports 0 without storing the domain configs.
        return 0;
    }
}
