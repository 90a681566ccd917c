/*
 * Integer error codes gathered as constants on an annotation type, where each field is implicitly
 * public, static and final. Positive codes are grouped by thousands: 1xxx for parameters, system
 * failures and access tokens, 2xxx for groups, 3xxx for messages, 4xxx for members. Negative codes
 * cover local connection, disconnect, client creation and join failures.
 */
package com.zalnovia.im;

public @interface Error {
    /**
     * 参数错误
     */
    int SYS_PARAM_WRONG = 1001;
    /**
     * 系统异常
     */
    int SYS_ERROR = 1002;
    /**
     * 访问令牌无效
     */
    int SYS_TOKEN_INVALID = 1003;
    /**
     * 访问令牌已过期
     */
    int SYS_TOKEN_EXPIRE = 1004;

    /*----------2000 群组相关错误码  ----------*/
    /**
     * 群组已存在
     */
    int SYS_GROUP_EXIST = 2001;
    /**
     * 群组不存在
     */
    int SYS_GROUP_NOT_EXIST = 2002;
    /**
     * 群组已达到最大上限
     */
    int SYS_GROUP_MAXIMUM = 2003;
    /**
     * 群已被解散
     */
    int SYS_GROUP_RELEASED = 2004;

    /*------------3000 消息相关错误码  -------------*/
    /**
     * 获取消息超出限制
     */
    int SYS_GET_MSG_OVER_LIMIT = 3001;
    /**
     * 撤回消息失败
     */
    int SYS_RECALL_MSG_FAILED = 3002;

    /*-----------4000 用户相关错误码  ---------------*/
    /**
     * 成员信息不存在
     */
    int SYS_MEMBER_NOT_EXIST = 4001;


    /***
     * 重复调用连接的错误
     */
    int DUPLICATE_CONNECTION = -101;


    /**
     * 未初始化disconnect错误
     */
    int DISCONNECT_BEFORE_CREATE = -102;


    /**
     * 创建client异常
     */
    int CREATE_CLIENT_FAILED = -100;


    /**
     * 加入时未连接，异常
     */
    int JOIN_FAILED_NO_CLIENT = -200;


    /**
     * 加入时连接异常
     */
    int JOIN_FAILED_IN_CONNECT = -201;
}
