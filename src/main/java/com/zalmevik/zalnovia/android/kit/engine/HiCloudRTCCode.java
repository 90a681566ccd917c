package com.zalmevik.zalnovia.android.kit.engine;

/**
 * Codes are plain enum constants with no numeric values, so each ordinal() follows declaration
 * order; inserting or reordering constants changes the ordinals of every later constant.
 */
public class HiCloudRTCCode {
    /**
     * Delivered through HiCloudRTCEventHandler.onWarning for non-fatal problems; the session keeps
     * running.
     */
    public enum HiCloudRTCWarningCode {
        WARNING_NET_BUSY, ///< 网络状况不佳
        WARNING_HW_ENCODER_START_FAIL, ///< 硬件编码器开启失败
        WARNING_VIDEO_ENCODER_SW_TO_HW, ///< 视频发送从软编转为硬编
        WARNING_INSUFFICIENT_CAPTURE_FPS, ///< 采集帧率不足
        WARNING_SW_ENCODER_START_FAIL, ///< 软编码器开启失败
        WARNING_REDUCE_CAPTURE_RESOLUTION, ///< 降低采集分辨率
        WARNING_VIDEO_FRAME_DECODE_FAIL, ///< 视频帧解码失败
        WARNING_AUDIO_FRAME_DECODE_FAIL, ///< 音频帧解码失败
        WARNING_LIVE_STREAM_SERVER_RECONNECT, ///< 直播流服务器重连中
        WARNING_VIDEO_PLAY_LAG, ///< 当前视频播放出现卡顿
        WARNING_HW_DECODER_START_FAIL, ///< 硬件解码器开启失败
        WARNING_VIDEO_DECODER_HW_TO_SW, ///< 视频拉流从硬解转为软解
        WARNING_SW_DECODER_START_FAIL, ///< 软解码器开启失败
        WARNING_PLAY_LIVE_STREAM_INFO_CONNECT_FAIL, ///< 播放直播流时的信息通道连接失败
        WARNING_INVALID_OPERATION_NO_LOCAL_STREAM, ///< 无效操作：没有本地流
        WARNING_ROOM_DISCONNECT,     ///< 房间连接断开
        WARNING_ROOM_RECONNECT,  ///< 正在重连房间
        WARNING_ROOM_NET_BUSY,   ///< 房间网络状况不佳
        WARNING_TOO_MANY_CAMERAS,     ///< 摄像头过多
        WARNING_LOCAL_MEDIA_STREAM_STOPPED, ///< 本地媒体流已停止
        WARNING_REMOTE_MEDIA_STREAM_STOPPED, ///< 远端媒体流已停止
        WARNING_DUPLICATED_SETTING, ///< 重复设置
        WARNING_BAD_PARAMETERS, ///< 参数错误
    }

    /**
     * Delivered through HiCloudRTCEventHandler.onError together with a detail message.
     */
    public enum HiCloudRTCErrorCode {

        /**
         * Declared first, so its ordinal is 0; keep new codes after it to leave that unchanged.
         */
        ERR_NULL,

        ERR_UNSUPPORTED_PARAM,///< 参数有误：不支持的参数
        ERR_SERVER_APPID_NOT_FOUND, ///< 服务器未找到AppId
        ERR_SERVER_SIG_INVALID,///< 签名无效
        ERR_SERVER_LIMITED_BY_SECURITY,///< 因安全原因受限
        ERR_SERVER_INVALID_LOGIN_STATUS,///< 登录状态异常
        ERR_SERVER_TICKET_VERIFICATION_FAILED, ///< 票据验证失败
        ERR_SERVER_TICKET_EXPIRED,///< 票据已过期
        ERR_SERVER_ACCOUNT_IN_BLACKLIST,///< 账号在黑名单中
        ERR_SERVER_ACCOUNT_EXCEED_PURCHASES,///< 账号数量超出购买数量
        ERR_SERVER_SIGN_ERROR, ///< 签名错误
        ERR_SERVER_SIGN_TIMEOUT, ///< 签名超时
        ERR_ROOM_REQUEST_TOKEN_INVALID_PARAMETER, ///< 请求Token的参数非法
        ERR_ENTER_ROOM_PARAM_NULL,///< 进房参数为空
        ERR_SDK_APPID_INVALID,///< SDK AppId无效
        ERR_USER_SIG_INVALID, ///< UserSig无效
        ERR_ROLE_UNAUTHORIZED, ///< 角色无该操作权限
        ERR_KICKED_OUT,///< 用户被踢出房间
        ERR_SERVER_CENTER_SYSTEM_ERROR,///< 服务器内部错误
        ERR_SERVER_CENTER_ROOM_ID_INVALID,///< RoomId参数无效
        ERR_SERVER_CENTER_USER_ID_INVALID,///< UserId参数无效
        ERR_SERVER_CENTER_CREATE_ROOM_FAILED, ///< 创建房间失败
        ERR_SERVER_CENTER_ROOM_NOT_EXIST,///< 访问的房间不存在
        ERR_SERVER_CENTER_ADD_USER_FAILED,///< 新增用户失败
        ERR_SERVER_CENTER_FIND_USER_FAILED,///< 查找用户失败
        ERR_SERVER_CENTER_NO_PRIVILEGE_CREATE_ROOM,///< 用户没有创建房间的权限
        ERR_SERVER_CENTER_NO_PRIVILEGE_ENTER_ROOM,///< 用户没有进入房间的权限
        ERR_SERVER_CENTER_NO_PRIVILEGE_PUSH_VIDEO,///< 没有推送视频权限
        ERR_SERVER_CENTER_ROUTE_TABLE_ERROR,///< 路由表错误
        ERR_SERVER_CENTER_NO_PRIVILEGE_PUSH_SUB_VIDEO,///< 没有推送辅路视频权限
        ERR_SERVER_CENTER_ANOTHER_USER_PUSH_SUB_VIDEO,///< 房间已有其他用户推送辅路视频
        ERR_SERVER_CENTER_NOT_PUSH_SUB_VIDEO, ///< 未推送辅路视频
        ERR_SERVER_CENTER_USER_WAS_DELETED, ///< 用户已被删除
        ERR_SERVER_CENTER_NO_PRIVILEGE_REQUEST_VIDEO,///< 没有订阅视频权限
        ERR_ROOM_REQUEST_QUIT_ROOM_TIMEOUT, ///< 退出房间请求超时
        ERR_ROOM_REQUEST_CONN_ROOM_TIMEOUT, ///< 连接房间请求超时
        ERR_ROOM_REQUEST_CONN_ROOM_INVALID_PARAM,///< 连接房间请求参数无效
        ERR_ROOM_REQUEST_TOKEN_ERROR, ///< 获取Token失败
        ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR,///< 重进房间过快
        ERR_ROOM_REQUEST_RESPONSE_ERROR, ///< 房间服务请求返回错误
        ERR_CAMERA_START_FAIL,              ///< 摄像头开启失败
        ERR_CAMERA_NOT_AUTHORIZED,             ///< 摄像头未授权
        ERR_CAMERA_SET_PARAM_FAIL,             ///< 摄像头参数设置失败
        ERR_CAMERA_OCCUPY, ///< 摄像头被占用
        ERR_CAMERA_NOT_EXIST,       ///< 摄像头设备不存在
        ERR_MIC_START_FAIL, ///< 麦克风开启失败
        ERR_MIC_NOT_AUTHORIZED, ///< 麦克风未授权
        ERR_MIC_SET_PARAM_FAIL,///< 麦克风参数设置失败
        ERR_MIC_OCCUPY,///< 麦克风被占用
        ERR_MIC_STOP_FAIL, ///< 麦克风关闭失败
        ERR_MIC_READ_FAIL,///< 麦克风读取失败
        ERR_SPEAKER_START_FAIL, ///< 扬声器开启失败
        ERR_SPEAKER_SET_PARAM_FAIL,///< 扬声器参数设置失败
        ERR_SPEAKER_STOP_FAIL, ///< 扬声器关闭失败
        ERR_VIDEO_ENCODE_FAIL,///< 视频编码失败
        ERR_VIDEO_EFFECT_FAIL,///< 视频特效处理失败
        ERR_AUDIO_ENCODE_FAIL,///< 音频编码失败
        ERR_UNSUPPORTED_RESOLUTION, ///< 不支持的视频分辨率
        ERR_UNSUPPORTED_SAMPLERATE, ///< 不支持的音频采样率
        ERR_SCREEN_CAPTURE_START_FAIL, ///< 屏幕采集开启失败
        ERR_SCREEN_CAPTURE_UNSUPPORT,   ///< 不支持屏幕采集
        ERR_PIXEL_FORMAT_UNSUPPORTED, ///< 不支持的像素格式
        ERR_PLAY_LIVE_STREAM_NET_DISCONNECT, ///< 播放直播流时网络断开
        ERR_FILE_NOT_FOUND,///< 找不到指定的文件
        ERR_PLAY_LIVE_STREAM_SWITCH_FAIL, ///< 切换直播流失败
        ERR_PLAY_LIVE_STREAM_SERVER_REFUSE, ///< 直播流服务器拒绝
        ERR_ROOM_HEARTBEAT_FAIL, ///< 房间心跳失败
        ERR_ROOM_REQUEST_ENTER_ROOM_TIMEOUT, ///< 进入房间请求超时
        ERR_ROOM_REQUEST_VIDEO_DATA_ROOM_TIMEOUT, ///< 视频数据请求超时
        ERR_ROOM_REQUEST_CHANGE_ABILITY_TIMEOUT,  ///< 能力变更请求超时
        ERR_ROOM_REQUEST_STATUS_REPORT_TIMEOUT, ///< 状态上报请求超时
        ERR_ROOM_REQUEST_CLOSE_VIDEO_TIMEOUT, ///< 关闭视频请求超时
        ERR_ROOM_REQUEST_SET_RECEIVE_TIMEOUT,  ///< 设置接收请求超时
        ERR_STREAM_RECORDING_START_FAILED, ///< 录制开启失败
        ERR_STREAM_RECORDING_STOP_FAILED, ///< 录制关闭失败
    }
}
