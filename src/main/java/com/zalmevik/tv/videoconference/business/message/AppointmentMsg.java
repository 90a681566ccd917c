/*
 * Plain data holder for an appointment message received over IM; its fields are public and
 * unchecked.
 */
package com.zalmevik.tv.videoconference.business.message;

public class AppointmentMsg {

    //消息类型告知IM是否预约会议消息
    public String businessTag;
    //接收消息对象customerId
    public long customerId;
    //会议预约ID
    public long appointmentId;
    //会议预约操作类型
    public int opType;
}
