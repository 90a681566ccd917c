/*
 * Holds one chat message: its kind (one of the TYPE_ strings), its delivery state (one of the
 * STATE_ strings), sender and receiver user beans, two identifiers, a timestamp and a data
 * payload. Callers read the state through isFailed and the kind through isType, and both compare
 * case-insensitively. The id helpers fall back to 0 when no user bean is attached.
 */
package com.solnevia.tim;

import com.solnevia.doodleview.bean.RoomSubUserBean;

public class TimMsg {

    public static String TYPE_IMAGE = "image";;
    public static String TYPE_VECTOR = "vector";
    public static String TYPE_SWITCH_PAGE = "switchPage";
    public static String TYPE_GIFT = "gift";
    public static String TYPE_TEXT = "text";

    public static String STATE_SEND = "send";
    public static String STATE_SUCCESS = "success";
    public static String STATE_FAIL = "fail";


    private RoomSubUserBean senderInfo;
    private RoomSubUserBean receiverInfo;
    private long message_id;
    private String msg_id;
    private Double ts;
    private TimMessageDataInfoBean data;
    private String type;
    private String state;

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * A null state counts as not failed, so a message whose state was never set reads as not
     * failed; "FAIL" and "fail" both match.
     */
    public boolean isFailed() {
        if (state != null) {
            return state.equalsIgnoreCase(STATE_FAIL);
        }
        return false;
    }

    /**
     * Expects type to be set first, since it is dereferenced directly; a stored "Text" matches
     * TYPE_TEXT because case is ignored.
     */
    public boolean isType(String msgType) {
        return this.type.equalsIgnoreCase(msgType);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TimMessageDataInfoBean getData() {
        return data;
    }

    public void setData(TimMessageDataInfoBean data) {
        this.data = data;
    }

    public RoomSubUserBean getSenderInfo() {
        return senderInfo;
    }

    public void setSenderInfo(RoomSubUserBean senderInfo) {
        this.senderInfo = senderInfo;
    }

    /**
     * Returns 0 when no sender bean is attached, so callers cannot tell a missing sender from a
     * user id of 0; getReceiverId behaves the same way.
     */
    public long getSenderId() {
        if (senderInfo != null) {
            return senderInfo.getUser_id();
        }

        return 0;
    }

    public RoomSubUserBean getReceiverInfo() {
        return receiverInfo;
    }

    public void setReceiverInfo(RoomSubUserBean receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    public long getReceiverId(){
        if (receiverInfo != null){
            return receiverInfo.getUser_id();
        }

        return  0;
    }

    public long getMessage_id() {
        return message_id;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public Double getTs() {
        return ts;
    }

    public void setTs(Double ts) {
        this.ts = ts;
    }
}
