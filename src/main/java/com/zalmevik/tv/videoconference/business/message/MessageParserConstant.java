/*
 * String keys that name the fields of IM message JSON, with no logic of their own. They fall into
 * groups: the outer message fields, the extension object, the display and startup fields, the push
 * timing fields and the msgService body. Each value must match the field name in the JSON exactly,
 * so changing a string changes which field is read.
 */
package com.zalmevik.tv.videoconference.business.message;

public class MessageParserConstant {

    //======================================= IOT IM =================================================================
    //Hplus message json structure
    //消息ID
    public static final String MESSAGE_ID_TAG = "messageId";

    //序列号
    public static final String MESSAGE_SEQ_TAG = "msgSeq";

    //频道标识
    public static final String CHANNEL_TAG = "channel";

    //应用标识
    public static final String CHANNEL_APP_TAG = "channelApp";

    /**
     * Message body key; the JSON field itself is named text.
     */
    public static final String MESSAGE_TAG = "text";

    //发送者
    public static final String SENDER_TAG = "sender";

    //providerId
    public static final String PROVIDE_ID_TAG = "providerId";

    //extension object
    //目的设备ID
    public static final String TARGET_DEVICE_ID_TAG = "deviceId";

    //目标用户ID
    public static final String TARGET_CUSTOMER_ID_TAG = "customerId";

    //是否只发送给已经登陆用户
    public static final String ONLINE_USER_ONLY_TAG = "onlineUserOnly";

    //通知类型
    public static final String NOTIFICATION_CLASS_TYPE = "notificationClass";

    //使用设备默认方式提醒用户
    public static final String USE_DEFAULT_TAG = "useDefault";

    //语音播报TV设备
    public static final String TV_REMIND_TAG = "tvRemind";

    //是否震动和响铃
    public static final String ANDROID_REMIND_TAG = "androidRemind";

    /**
     * iOS counterpart of the Android remind key above.
     */
    public static final String IOS_REMIND_TAG = "iosRemind";

    //语音信息
    public static final String VOICE_INFO_TAG = "voiceInfo";

    //是否含语音
    public static final String HAS_VOICE_TAG = "hasVoice";

    //动画信息
    public static final String ANIMATION_INO_TAG = "animationInfo";

    //动画类型
    public static final String ANIMATION_INO_TYPE_TAG = "animationType";

    //开机业务类型
    public static final String START_SILO_TAG = "startSilo";

    //排除的客户ID
    public static final String EXCLUDE_CUSTOMER_ID_TAG = "excludeCustomerId";

    //设备群ID
    public static final String TARGET_GROUP_ID_TAG = "targetGroupId";

    /**
     * Keys for a response object and an error object.
     */
    public static final String RESPONSE_TAG = "response";

    public static final String ERROR_TAG = "error";

    //msg type
    public static final String MSG_TYPE_TAG = "msgType";

    //message title
    public static final String MESSAGE_TITLE_TAG = "msgTitle";

    //message content
    public static final String MESSAGE_CONTENT_TAG = "msgContent";

    public static final String URL_TAG = "url";

    /**
     * The constant name and the JSON key differ: this one reads the msgPics field.
     */
    public static final String PIC_IN_FO_TAG = "msgPics";

    public static final String PIC_POSITION_TAG = "picPosition";

    /**
     * The keys picUrls here and picUrl below differ by one letter; the singular one belongs to
     * POLL_PIC_URL_TAG.
     */
    public static final String PIC_URL_TAG = "picUrls";

    public static final String POLL_PIC_URL_TAG = "picUrl";

    public static final String MSG_ORIGINAL_DATA = "msgOriginalData";

    public static final String MSG_PROPERTY_TAG = "msgProperty";

    public static final String MSG_LAYOUT_TAG = "msgLayout";

    public static final String MSG_SERVICE_OWN_MSG_TYPE = "msgServiceOwnMsgType";

    /**
     * Startup keys: startupInfo, followed by its type, URL and command keys.
     */
    public static final String STARTUP_INFO_TAG = "startupInfo";

    public static final String STARTUP_TYPE_TAG = "startupType";

    public static final String STARTUP_URL_TAG = "startupUrl";

    public static final String STARTUP_COMMAND_TAG = "startupCommand";

    // 气泡显示的TAG
    public static final String POPUP_TITLE_TAG = "popupTitle";

    /**
     * Popup body key, paired with popupTitle above.
     */
    public static final String POPUP_BODY_TAG = "popupBody";

    public static final String PRIORITY_LEVEL_TAG = "priorityLevel";

    // message json structure
    //发送机制类型
    public static final String MESSAGE_PUSH_TYPE = "pushType";

    //消息生成时间戳
    public static final String MESSAGE_GENERATE_TIME_STAMP = "messageGenerateTimeStamp";

    //消息发送时间戳
    public static final String MESSAGE_SEND_TIME_STAMP = "messageSendTimeStamp";

    //消息接收时间戳
    public static final String MESSAGE_RECEIVED_TIME_STAMP = "messageReceivedTimeStamp";

    //消息过期时间戳
    public static final String MESSAGE_EXPIRED_TIME_STAMP = "messageExpiredTimeStamp";

    //扩展属性对象
    public static final String EXT_TAG = "ext";

    /**
     * Business tag key; AppointmentMsg has a field with the same name.
     */
    public static final String BUSINESS_TAG = "businessTag";

    /**
     * Action cue keys, one for a cue message and one for a key code.
     */
    public static final String ACTION_CUE_MESSAGE_TAG = "actionCueMessage";

    public static final String ACTION_CUE_KEYCODE_TAG = "actionCueKeyCode";

    public static final String PACKAGE_NAME_TAG = "packageName";

    public static final String CONTAINER_TYPE_TAG = "containerType";

    /**
     * The misspelling is in the key string too, so the field is matched as avatarSuquence exactly.
     */
    public static final String AVATAR_SUQUENCE = "avatarSuquence";
    /**
     * 以下是msgService消息体定义常量
     */
    public static final String RESULT_CODE = "resultCode";

    /**
     * msgService key whose JSON name is identifier, not the constant's name.
     */
    public static final String SEND_IDENTIFIER = "identifier";

    // 图文消息列表
    public static final String MSG_INFO_LIST = "msgInfoList";
}
