package com.ju.widget.sdk;

import com.ju.widget.sdk.base.Product;
import com.ju.widget.sdk.base.Widget;
import com.ju.widget.sdk.base.WidgetData;

/**
 * Implemented by the host to add, remove and refresh widgets. Each method reports success through
 * its return value.
 */
public interface IWidgetCallback {
    /**
     * 当添加Widget时被调用
     * @return 成功返回true，失败返回false
     */
    boolean onAddWidget(Product product, Widget widget);

    /**
     * 当删除Widget时被调用
     * @return 成功返回true，失败返回false
     */
    boolean onRemoveWidget(Product product, Widget widget);

    /**
     * update data of widget to update Widget ui
     * @param widget the widget to update
     * @param data the new data of the widget
     * @return Is update the Widget's content success.
     */
    boolean onUpdateWidgetData(Widget widget, WidgetData data);
}
