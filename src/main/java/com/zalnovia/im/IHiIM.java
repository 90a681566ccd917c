package com.zalnovia.im;

/**
 * Singleton entry point. get() lazily creates an IMManage. release() destroys its native side and
 * clears the instance, so the next get() builds a fresh one.
 */
public abstract class IHiIM {
    static IHiIM instance;

    public static IHiIM get() {
        if (instance == null)
            instance = new IMManage();
        return instance;
    }

    public static void release() {
        if (instance != null) {
            ((IMManage) instance).destroy();
            instance = null;
        }
    }

    /**
     * 初始化ws
     *
     * @param version 初始化参数
     */
    public abstract void init(String version);

    /**
     * Package-private. IMJni calls it for each groupId in a leave result, so the channel can be
     * closed once nothing is left on it.
     */
    abstract void autoDisconnect(String groupId);


    /**
     * 设置参数
     *
     * @param ctx      参数体
     * @param callback 回调
     * @param isPub    是否为公区ws
     */
    public abstract void setParameter(IMSDK.ConnectParam ctx, WsCallback callback, boolean isPub);


    /**
     * 加入房间
     *
     * @param ctx   参数体
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int join(IMSDK.JoinParam ctx, boolean isPub);


    /**
     * 离开房间
     *
     * @param ctx   房间id
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int leave(IMSDK.GroupInfo ctx, boolean isPub);


    /**
     * 离开房间
     *
     * @param ctx   房间ids
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int leave(IMSDK.GroupInfo[] ctx, boolean isPub);


    /**
     * 离开所有房间
     *
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int leave(boolean isPub);


    /**
     * 断开重连加入房间
     *
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int reconnect(boolean isPub);


    /**
     * 发送消息
     *
     * @param ctx   消息
     * @param isPub 是否为公区ws
     * @return 0表示成功，其他失败
     */
    public abstract int send(IMSDK.Msg ctx, boolean isPub);


}
