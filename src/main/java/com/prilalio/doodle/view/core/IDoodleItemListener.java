/*
 * Callback for item property changes; each PROPERTY_ constant, 1 through 9, identifies the changed
 * property passed to onPropertyChanged.
 */
package com.prilalio.doodle.view.core;

/**
 * 涂鸦绘制对象属性改变监听
 */
public interface IDoodleItemListener {
    int PROPERTY_SCALE = 1;
    int PROPERTY_ROTATE = 2;
    int PROPERTY_PIVOT_X = 3;
    int PROPERTY_PIVOT_Y = 4;
    int PROPERTY_SIZE = 5;
    int PROPERTY_COLOR = 6;
    int PROPERTY_LOCATION = 7;
    int PROPERTY_ALPHA = 8;
    int PROPERTY_BG = 9;

    /**
     * 属性改变回调
     *
     * @param property
     */
    void onPropertyChanged(int property);
}
