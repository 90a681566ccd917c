/*
 * Declares the command codes and the broadcast action prefix used to send commands to a remote
 * business side through intents.
 */
package com.ju.widget.sdk.connector;

import android.content.Intent;

public interface IRemoteBusinessConnector {
    /**
     * 请求所有wiget信息
     */
    int CMD_QUERY_ALL_WIDGET = 1001;
    /**
     * 更新widget数据
     */
    int CMD_UPDATE_WIDGET_DATA = 1101;

    String INTENT_ACTION_PREFIX = "com.ju.widget.intent.action.WIDGET_BUSINESS.";

    void sendCommand(Intent intent);
}
