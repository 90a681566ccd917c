/*
 * Describes one element drawn on a doodle: the doodle that owns it, an id, its pen, shape, color
 * and size, its location in doodle coordinates, and its pivot, scale and rotation. draw paints the
 * element itself, and drawAtTheTop paints extras above every element.
 */
package com.solnevia.doodleview.view.core;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * 涂鸦图元
 */
public interface IDoodleItem {

    IDoodle getDoodle();

    String getId();

    void setId(String id);

    IDoodlePen getPen();

    void setPen(IDoodlePen pen);

    IDoodleShape getShape();

    void setShape(IDoodleShape shape);

    float getSize();

    void setSize(float size);

    IDoodleColor getColor();

    void setColor(IDoodleColor color);

    /**
     * 图元左上角在涂鸦坐标中的位置
     */
    PointF getLocation();

    void setLocation(float x, float y);

    /**
     * The pivot is held separately from the location; how the pivot, scale and rotation combine
     * when drawing is left to the implementing class.
     */
    float getPivotX();

    float getPivotY();

    void setPivotX(float pivotX);

    void setPivotY(float pivotY);

    float getScale();

    void setScale(float scale);

    float getItemRotate();

    void setItemRotate(float degree);

    /**
     * 绘制图元
     */
    void draw(Canvas canvas);

    /**
     * 在所有图元之上绘制(选中框等)
     */
    void drawAtTheTop(Canvas canvas);

    void refresh();

    boolean isDoodleEditable();
}
