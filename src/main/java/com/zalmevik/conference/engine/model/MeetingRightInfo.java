/*
 * Holds, in final fields, the identifiers, keys, room name, company name, ongoing meeting details
 * and RTC server settings of a meeting. All of these are copied once from a Parameter.MeetingInfo
 * at construction. A null source yields an object whose strings are all null and whose
 * rtcRoomUseHttps is false, so each getter result may be null. The three rtc fields are public and
 * read directly, while the rest are exposed through getters. The Looper is only handed on to
 * ConferenceModelBase.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import com.zalnovia.himtgsig.Parameter;

public class MeetingRightInfo extends ConferenceModelBase {

    private final String meetingId;
    private final String meetingKey;
    private final String serviceKey;
    private final String serviceId;
    private final String roomName;
    private final String globalMeetingId;
    private final String companyName;
    private final String ongoingMeetingId;
    private final String ongoingTheme;

    public final String rtcAreaCode;
    public final String rtcRoomServer;
    public final boolean rtcRoomUseHttps;

    /**
     * Each final field is assigned exactly once in each branch, as Java requires. Later
     * reassignment of meetingInfo's fields does not reach this object.
     */
    public MeetingRightInfo(Parameter.MeetingInfo meetingInfo, Looper looper) {
        super(looper);
        if (meetingInfo != null) {
            this.globalMeetingId = meetingInfo.globalMeetingId;
            this.meetingId = meetingInfo.meetingId;
            this.meetingKey = meetingInfo.meetingKey;
            this.serviceId = meetingInfo.serviceId;
            this.serviceKey = meetingInfo.serviceKey;
            this.roomName = meetingInfo.roomName;
            this.companyName = meetingInfo.companyName;
            this.ongoingMeetingId = meetingInfo.ongoingMeetingId;
            this.ongoingTheme = meetingInfo.ongoingTheme;
            this.rtcAreaCode = meetingInfo.rtcAreaCode;
            this.rtcRoomServer = meetingInfo.rtcRoomServer;
            // The source field is named rtcRoomHttps and is stored here as rtcRoomUseHttps.
            this.rtcRoomUseHttps = meetingInfo.rtcRoomHttps;
        } else {
            this.globalMeetingId = null;
            this.meetingId = null;
            this.meetingKey = null;
            this.serviceId = null;
            this.serviceKey = null;
            this.roomName = null;
            this.companyName = null;
            this.ongoingMeetingId = null;
            this.ongoingTheme = null;
            this.rtcAreaCode = null;
            this.rtcRoomServer = null;
            this.rtcRoomUseHttps = false;
        }
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingKey() {
        return meetingKey;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getGlobalMeetingId() {
        return globalMeetingId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getOngoingMeetingId() {
        return ongoingMeetingId;
    }

    public String getOngoingTheme() {
        return ongoingTheme;
    }
}
