package com.prilalio.doodle.view.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 形状<br>
 */
public interface IDoodleShape {

    /**
     * 形状在画布上的样式
     */
    void config(IDoodleItem item, Paint paint);

    /** 画笔辅助绘制 */
    void drawHelpers(Canvas canvas, IDoodle doodle);

    /** 复制一份 */
    IDoodleShape copy();
    /** 类型描述 */
    String getKind();
}
