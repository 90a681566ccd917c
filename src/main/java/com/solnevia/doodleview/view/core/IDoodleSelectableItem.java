/*
 * Extends a doodle item with hit tests against a point or a two-point span, selection state and a
 * bounding Rect.
 */
package com.solnevia.doodleview.view.core;

import android.graphics.Rect;

public interface IDoodleSelectableItem extends IDoodleItem {

        boolean contains(float x, float y);

    boolean contains(float x1, float y1, float x2, float y2);

    void containsLine(float x, float y);

        boolean isSelected();

        void setSelected(boolean selected);

        Rect getBounds();

}
