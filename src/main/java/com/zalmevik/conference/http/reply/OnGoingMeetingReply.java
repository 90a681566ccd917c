/*
 * Serializable reply for meetings in progress: a total count plus a list of Meeting entries, each
 * holding a meeting's ids, server id, launch type, status, theme, start time, attendee count and a
 * nickname. It inherits the result, error code and error detail fields from BaseReply.
 */
package com.zalmevik.conference.http.reply;

import java.io.Serializable;
import java.util.List;

public class OnGoingMeetingReply extends BaseReply implements Serializable {

    public int total;
    public List<Meeting> meetingList;

    public static class Meeting implements Serializable {
        /**
         * 客户ID
         */
        public String customerId;

        /**
         * 会议id
         */
        public String meetingId;

        /**
         * 会议的NMSS服务器ID
         */
        public int nmssId;

        /**
         * 入会方式
         */
        public int launchType;

        /**
         * 会议的全局id
         */
        public String globalMeetingId;

        /**
         * 会议状态
         */
        public int meetingStatus;

        /**
         * 会议主题
         */
        public String meetingTheme;
        /**
         * 会议开始时间
         */
        public long startTime;

        /**
         * 参会人数
         */
        public int attendeesNum;

        public String nickName;
    }
}
