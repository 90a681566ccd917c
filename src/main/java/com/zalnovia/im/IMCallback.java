package com.zalnovia.im;

/**
 * Per-group listener, looked up by groupId in IMJni. onJoin and onLeave receive the whole native
 * JSON string as ctx, and every group named in it gets the same string.
 */
public interface IMCallback {
    /**
     * 加入房间回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     room id
     */
    void onJoin(int code, String message, String ctx);

    /**
     * 离开房间回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     room id
     */
    void onLeave(int code, String message, String ctx);

    /**
     * 发送消息回调
     *
     * @param code    错误码
     * @param message 消息
     * @param ctx     消息
     */
    void onSend(int code, String message, IMSDK.Msg ctx);

    /**
     * 消息回调
     *
     * @param ctx 消息
     */
    void onMessage(IMSDK.Msg ctx);
}
