/*
 * Defines action codes for adding, removing and updating widgets, singly or by list, and the
 * intent action under which they are sent.
 */
package com.ju.widget.sdk.connector;

import android.content.Intent;

public interface IWidgetServiceConnector {
    /**
     * 增加一个widget 包括 updateDate
     */
    int ACT_ADD_WIDGET = 2001;
    /**
     * 删除wieget
     */
    int ACT_REMOVE_WIDGET = 2002;

    /**
     * 根据List信息增加widget
     */
    int ACT_ADD_WIDGET_LIST = 2003;

    /**
     * 根据List信息移除widget
     */
    int ACT_REMOVE_WIDGET_LIST = 2004;

    /**
     * 更新widget显示内容
     */
    int ACT_UPDATE_WIDGET_DATA = 2101;

    String INTENT_ACTION = "com.ju.widget.intent.action.WIDGET_SERVICE";

    void sendData(Intent intent);
}
