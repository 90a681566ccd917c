package com.prilalio.doodle.view.core;

import android.graphics.Paint;

/**
 * 颜色<br>
 */
public interface IDoodleColor {

    /**
     * 设置画笔的颜色
     */
    void config(IDoodleItem item, Paint paint);

    /**
     * 获取具体的颜色值
     *
     * @return 颜色值
     */
    int getColor();


    /** 复制一份 */
    IDoodleColor copy();
}
