package com.zalnovia.im;

/**
 * Connection-level events shared by both channels, told apart by isPub. In onLog, level true marks
 * an error. onDisconnected's second argument carries the native isLink flag.
 */
public interface WsCallback {

    /**
     * 连接成功回调
     *
     * @param isPub 是否公区ws
     */
    void onConnected(boolean isPub);

    /**
     * 连接断开回调
     *
     * @param isPub 是否公区ws
     * @param level 附加标志
     */
    void onDisconnected(boolean isPub, boolean level);

    /**
     * 心跳异常回调
     *
     * @param isPub 是否公区ws
     * @param rc    返回码
     * @param msg   错误详情
     */
    void onPingError(boolean isPub, int rc, String msg);


    /**
     * 日志回调
     *
     * @param level 是否致命错误
     * @param event 事件
     */
    void onLog(boolean level, String event);
}
