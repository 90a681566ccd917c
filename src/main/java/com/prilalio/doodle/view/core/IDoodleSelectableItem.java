/*
 * Extends the item contract with point and rectangle hit tests, point-based line selection, a
 * selected flag, and the item's bounding Rect.
 */
package com.prilalio.doodle.view.core;

import android.graphics.Rect;

public interface IDoodleSelectableItem extends IDoodleItem {
    /**
     * 某个点是否在绘制对象中
     * @return true 在，反之。
     */
    boolean contains(float x, float y);
    /**
     * 区域选中
     */
    boolean contains(float left, float top, float right, float bottom);

    /**
     * 点选择
     */
    void containsLine(float x, float y);


    boolean isSelected();

    void setSelected(boolean selected);

    Rect getBounds();
}
