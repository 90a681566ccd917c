package com.prilalio.doodle.view.core;

import android.graphics.Paint;

/**
 * 透明度</br>
 */
public interface IDoodleAlpha {

    /**
     * 设置画笔的透明度,范围0~255
     */
    void config(IDoodleItem item, Paint paint);

    /** 复制一份 */
    IDoodleAlpha copy();
}
