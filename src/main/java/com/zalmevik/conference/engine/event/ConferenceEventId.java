/*
 * Integer ids for conference events, grouped by module. Signaling ids run from 0x1000 to 0x1004
 * and from 200 to 204; RTC ids run from 0x3000 to 0x3008.
 */
package com.zalmevik.conference.engine.event;

// module definition
public @interface ConferenceEventId {

    // Signaling module
    int SystemConfigEvent = 0x1000;
    int UserInfoEvent = 0x1001;
    int ErrInvalidToken = 0x1003;
    int ErrTempInvalid = 0x1004;
    /**
     * ModifyUserName is 0x1002, filling the gap between UserInfoEvent and ErrInvalidToken,
     * although it is declared after them.
     */
    int ModifyUserName = 0x1002;

    int SignalingJoinMeetingEvent = 200;
    int SignalingSetMeetingPasswordEvent = 201;
    int SignalingLeaveMeetingEvent = 202;
    int SignalingStatusEvent = 203;
    int SignalingPrivilegeEvent = 204;

    // RTC module
    int RTCEnterRoomEvent = 0x3000;
    int RTCExitRoomEvent = 0x3001;
    int RTCWarningEvent = 0x3002;
    int RTCErrorEvent = 0x3003;
    int RTCRoomDisconnectedEvent = 0x3004;
    int RTCUserVideoEvent = 0x3005;
    int RTCUserAudioEvent = 0x3006;
    int RTCUserSubstreamEvent = 0x3007;

    int RTCUserMessageEvent = 0x3008;
}
