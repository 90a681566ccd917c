/*
 * Lists the freehand stroke and seven shapes, each paired with the diagram kind string of the
 * protocol. HAND_WRITE and LINE share "line", so fromKind skips HAND_WRITE and "line" resolves to
 * LINE, while a null or unknown kind gives null. As an IDoodleShape, every constant sets the same
 * round-capped stroke style and draws no helpers.
 */
package com.solnevia.doodleview.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solnevia.doodleview.view.core.IDoodle;
import com.solnevia.doodleview.view.core.IDoodleItem;
import com.solnevia.doodleview.view.core.IDoodleShape;

/**
 * 图形: 手绘与七种图形, kind 为协议中 diagram 的类型
 */
public enum DoodleShape implements IDoodleShape {
    HAND_WRITE("line"),
    LINE("line"),
    ARROW("arrowLine"),
    HOLLOW_RECT("rectangle"),
    HOLLOW_CIRCLE("circle"),
    ELLIPSE("ellipse"),
    TRIANGLE("triangle"),
    RHOMBUS("rhombus");

    private final String mKind;

    DoodleShape(String kind) {
        mKind = kind;
    }

    /**
     * 按协议类型找图形, 手绘除外; 未知类型返回 null
     */
    public static DoodleShape fromKind(String kind) {
        for (DoodleShape shape : values()) {
            if (shape != HAND_WRITE && shape.mKind.equals(kind)) {
                return shape;
            }
        }
        return null;
    }

    @Override
    public void config(IDoodleItem item, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void drawHelpers(Canvas canvas, IDoodle doodle) {
    }

    @Override
    public IDoodleShape copy() {
        // The constants hold only a final kind string, so sharing the same instance serves as a
        // copy.
        return this;
    }

    @Override
    public String getKind() {
        return mKind;
    }
}
