/*
 * Defines the handlers the signaling layer calls back into. They cover connection status and
 * reconnect decisions, log output, a net-level query, join, leave, privilege and message traffic,
 * and the results of meeting-data requests. Most handlers are abstract and must be implemented.
 * The department, user-query, VR scene, SSO, DNS-clear and sign-in handlers have empty default
 * bodies, so a subclass may override only those it needs. Only onUnlimitedTimeReconnect and
 * OnGetCustomerNetLevel return a value to their caller; every other handler is void.
 */
package com.zalnovia.himtgsig;

public  abstract   class IMtgSignalCallback {
    /**
     * status is limited by the Parameter.Status annotation, while reason and methodId arrive as
     * plain ints beside it.
     */
    public abstract  void onStatus(@Parameter.Status int status,int reason,int methodId); //Callback for the signaling status.
    /**
     * One of only two handlers whose return value goes back to the caller, answered once for each
     * errorCode reported.
     */
    public abstract  boolean onUnlimitedTimeReconnect(int errorCode);
    public abstract  void onWriteLog(int level,String logInfo); //Interface for sdk write log usage.

    /**
     * Here the caller pulls an int from the implementer instead of pushing an event to it.
     */
    public abstract  int OnGetCustomerNetLevel(); //Callback for customer to fetch the net level.
    @Parameter.SignalingApi
    public abstract  void onMessageChannelOpened(boolean ready);
    @Parameter.SignalingApi
    public abstract  void onMessageChannelClosed(boolean isReconnect);
    /**
     * Signaling events mostly come as a Response for the requesting side and a Broadcast for
     * others. Several customer and privilege handlers below also receive the ComCustomerInfo
     * involved.
     */
    @Parameter.SignalingApi
    public abstract  void onJoinedMeeting(Parameter.JoinedMeetingResponse joinMeetingResponse);
    @Parameter.SignalingApi
    public abstract  void onJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast joinMeetingBroadcast);
    @Parameter.SignalingApi
    public abstract  void onLeaveMTGResponse(Parameter.ResponseParameter responseParameter);
    @Parameter.SignalingApi
    public abstract  void onLeftMTGBroadcast(Parameter.LeftMeetingBroadcast leftMeetingBroadcast);
    @Parameter.SignalingApi
    public abstract  void onRequestMeeting(int timeStamp,Parameter.MeetingInfo meetingInfo);
    @Parameter.SignalingApi
    public abstract  void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse customerInfoUpdateResponse);
    @Parameter.SignalingApi
    public abstract  void onCustomerInfoUpdateBroadcast(Parameter.CustomerInfoUpdateBroadcast customerInfoUpdateBroadcast, Parameter.ComCustomerInfo custInfo);
    @Parameter.SignalingApi
    public abstract  void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply custPrivilegeApply);
    @Parameter.SignalingApi
    public abstract  void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse, Parameter.ComCustomerInfo comCustomerInfo);
    @Parameter.SignalingApi
    public abstract  void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast privilegeBroadcast, Parameter.ComCustomerInfo comCustomerInfo);
    @Parameter.SignalingApi
    public abstract  void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast meetingPrivilegeBroadcast);
    @Parameter.SignalingApi
    public abstract  void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse);
    @Parameter.SignalingApi
    public abstract  void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast customerPrivilegeBroadcast, Parameter.ComCustomerInfo comCustomerInfo);
    @Parameter.SignalingApi
    public abstract  void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse responseBody, Parameter.ComCustomerInfo comCustomerInfo);

    @Parameter.SignalingApi
    public abstract  void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessageBroadcast);
    @Parameter.SignalingApi
    public abstract  void onCustomerMessageResponse(Parameter.CustomerMessageResponse customerMessageResponse);

    @Parameter.MeetingApi
    public abstract  void onGetSysConfig(Parameter.MeetingSysConfig config);

    /**
     * From here until onDecodeEncryptKey the handlers have empty default bodies, so an implementer
     * may skip results it never requests.
     */
    @Parameter.MeetingApi
    public  void onGetDepartmentInfo(Parameter.MeetingDepartments mtgDpList) {}

    @Parameter.MeetingApi
    public  void onGetDepartmentUsers(Parameter.MeetingUsers mtgUserList) {}

    @Parameter.MeetingApi
    public  void onGetFrequentUsers(Parameter.MeetingUsers mtgUserList) {}

    @Parameter.MeetingApi
    public  void onQueryUsers(Parameter.MeetingUsers mtgUserList) {}
    @Parameter.MeetingApi
    public  void onQueryVRScenes(Parameter.VRScenes vrScenes) {}

    @Parameter.MeetingApi
    public  void onGetSsoToken(Parameter.SsoToken sso) {}
    @Parameter.MeetingApi
    public  void onClearDns(boolean clearDns) {}

    @Parameter.MeetingApi
    public  void onGetSsoUUID(String ssoToken) {}
    @Parameter.MeetingApi
    public  void onSignIn(int errorCode) {}

    @Parameter.MeetingApi
    public  void onGetSignInInfo(Parameter.SignInInfo signInInfo) {}

    /**
     * Abstract handlers resume here and must be implemented by every subclass.
     */
    @Parameter.MeetingApi
    public abstract  void onDecodeEncryptKey(int keyType, String key);
    @Parameter.MeetingApi
    public abstract  void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo meetingHistoryInfo);
    @Parameter.MeetingApi
    public abstract  void onDownLoadHistoryInfo(boolean isSuccess);
    @Parameter.MeetingApi
    public abstract  void onDeleteMeetingHistory(int[] jobIds,boolean isSuccess);
    @Parameter.MeetingApi
    public abstract  void onGetUserInfo(Parameter.MeetingUserInfo user);
    @Parameter.MeetingApi
    public abstract  void onModifyNickname(boolean isSuccess);
    @Parameter.MeetingApi
    public abstract  void onGetContactsInfo(Parameter.ContactsInfo contacts);
    @Parameter.MeetingApi
    public abstract  void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo);
    /**
     * Add and update report an int errorCode, while delete reports only a boolean success flag.
     */
    @Parameter.MeetingApi
    public abstract  void onAddMeetingAppointment(Parameter.AppointmentsInfo meetingAppointmentInfo,int errorCode);
    @Parameter.MeetingApi
    public abstract  void onDeleteMeetingAppointment(int meetingId,boolean isSuccess);
    @Parameter.MeetingApi
    public abstract  void onUpdateMeetingAppointment(int meetingId,int errorCode);
    @Parameter.MeetingApi
    public abstract  void onGetShortUrl(String shortUrl,long timeSamp);

}
