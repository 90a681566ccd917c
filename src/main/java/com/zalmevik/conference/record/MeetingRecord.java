/*
 * Entity for one MEETING_RECORD row: meeting and customer ids, the caller's id and nickname, a
 * date and the meeting theme. recordId is the row key and stays null until MeetingRecordDao
 * inserts the entity and writes back the assigned id. The DAO stores date as epoch milliseconds
 * and requires customerId, meetingId and date to be non-null, while callerId, callerNickname and
 * meetingTheme may be null.
 */
package com.zalmevik.conference.record;

import java.util.Date;

public class MeetingRecord {

    /**
     * Null means not yet stored; the DAO sets it after insert.
     */
    private Long recordId;
    private String customerId;
    private String meetingId;
    private Long callerId;
    private String callerNickname;
    private Date date;
    private String meetingTheme;

    public MeetingRecord() {
    }

    /**
     * Argument order matches the column order that MeetingRecordDao.readEntity passes in.
     */
    public MeetingRecord(Long recordId, String customerId, String meetingId, Long callerId, String callerNickname, Date date, String meetingTheme) {
        this.recordId = recordId;
        this.customerId = customerId;
        this.meetingId = meetingId;
        this.callerId = callerId;
        this.callerNickname = callerNickname;
        this.date = date;
        this.meetingTheme = meetingTheme;
    }

    /**
     * Builds an entity carrying only its key, with every other field null.
     */
    public MeetingRecord(Long recordId) {
        this.recordId = recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setCallerId(Long callerId) {
        this.callerId = callerId;
    }

    public Long getCallerId() {
        return callerId;
    }

    public void setCallerNickname(String callerNickname) {
        this.callerNickname = callerNickname;
    }

    public String getCallerNickname() {
        return callerNickname;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public String getMeetingTheme() {
        return meetingTheme;
    }

    public void setMeetingTheme(String meetingTheme) {
        this.meetingTheme = meetingTheme;
    }

    @Override
    public String toString() {
        return "{" +
                "\"recordId\":" + recordId +
                ",\"customerId\":\"" + customerId + '\"' +
                ",\"meetingId\":\"" + meetingId + '\"' +
                ",\"callerId\":" + callerId +
                ",\"callerNickname\":\"" + callerNickname + '\"' +
                ",\"date\":\"" + date + '\"' +
                ",\"meetingTheme\":\"" + meetingTheme + '\"' +
                '}';
    }


}
