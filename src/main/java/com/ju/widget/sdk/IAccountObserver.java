package com.ju.widget.sdk;

/**
 *
 * 用户状态通知观察接口，在用户登录状态变化时会被调用
 */
public interface IAccountObserver {
    /**
     * 用户登录状态
     */
    int STATUS_LOGIN = 1;
    /**
     * 用户登出状态
     */
    int STATUS_LOGOUT = 1 << 1;

    /**
     * Value 3 equals STATUS_LOGIN | STATUS_LOGOUT, so compare statuses with ==, not as bit flags.
     */
    int STATUS_ANOY = 3;

    int STATUS_ERROR = 4;

    /**
     * 当用户登录状态发生变化时会被调用
     * @param loginStatus {@link #STATUS_ANOY} 或者 {@link #STATUS_LOGIN} 或 {@link #STATUS_LOGOUT} 或 {@link #STATUS_ERROR}
     * @param info loginStatus == {@link #STATUS_LOGIN}时可能不为空，其他情况下可能为空
     */
    void onLoginStatusChanged(int loginStatus, AccountInfo info);
}
