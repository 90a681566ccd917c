package com.prilalio.doodle.view.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画笔<br>
 */
public interface IDoodlePen {

    /**
     * 画笔在画布上的样式，粗细、颜色
     *
     * @param item
     * @param paint
     */
    void config(IDoodleItem item, Paint paint);

    /**
     * 画笔辅助绘制
     *
     * @param canvas 画布
     * @param doodle 涂鸦
     * @param scale  画布实际缩放比例
     */
    void drawHelpers(Canvas canvas, IDoodle doodle, float scale);

    /**
     * 复制出一个同样的对象
     *
     * @return 画笔
     */
    IDoodlePen copy();
}
