package com.ju.widget.sdk;

import android.content.Intent;

import com.ju.widget.sdk.base.Query;
import com.ju.widget.sdk.base.Widget;

import java.util.ArrayList;

/**
 * Entry point for widget operations. queryWidget and queryRecommendWidget take the same Query,
 * where -1 in an integer field leaves that criterion unused.
 */
public interface IWidgetManager {
    /**
     * 将widget的状态设置为是否可用。
     */
    void setEnable(boolean enable);

    /**
     * 更新指定Widget的显示内容。
     * @param widget 要更新的Widget
     *
     * @return 返回是否成功设置
     */
    boolean updateWidgetData(Widget widget);

    /**
     * query based on the param of {@link Query}
     */
    ArrayList<Widget> queryWidget(Query q);

    /**
     * query recommended widgets based on the param of {@link Query}
     */
    ArrayList<Widget> queryRecommendWidget(Query q);

    /**
     * handle the given intent
     */
    void onHandleIntent(Intent intent);

    /**
     * set callback for adding, removing and updating widgets
     */
    void setCallback(IWidgetCallback callback);

}
