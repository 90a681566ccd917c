/*
 * Holds a pen, shape, color and stroke size to use when an item is created, as public fields with
 * no logic.
 */
package com.solnevia.doodleview.view;

import com.solnevia.doodleview.view.core.IDoodleColor;
import com.solnevia.doodleview.view.core.IDoodlePen;
import com.solnevia.doodleview.view.core.IDoodleShape;

/**
 * 图元创建时的画笔属性; 为空时取涂鸦视图当前的属性
 */
public class DoodlePaintAttrs {
    public IDoodlePen pen;
    public IDoodleShape shape;
    public IDoodleColor color;
    public float size;
}
