/*
 * Mutable holder of brush settings that defaults to size 2, alpha 0, the brush pen, handwriting
 * shape and the page's default color. The three-argument constructor sets alpha to ALPHA_MARKER
 * for markers and 0 otherwise, and keeps the default pen and shape.
 */
package com.prilalio.doodle.view;

import android.graphics.Color;

import com.prilalio.doodle.api.PrilaLioPage;
import com.prilalio.doodle.view.core.IDoodlePen;
import com.prilalio.doodle.view.core.IDoodleShape;

/**
 * 涂鸦相关参数配置
 */

public class PaintParams {
    /** 默认定义的马克笔alpha值 */
    public static final int ALPHA_MARKER = 92;

    public int paintSize = 2; //初始画笔粗细2
    public int alpha = 0; //初始画笔透明度
    public IDoodlePen pen = DoodlePen.BRUSH; //初始化画笔状态
    public IDoodleShape shape = DoodleShape.HAND_WRITE; //初始化画笔形状
    public int color = Color.parseColor(PrilaLioPage.DEFAULT_COLOR); //初始颜色

    public PaintParams() {
    }

    public PaintParams(boolean isMarker, int paintSize, int colors) {
        this.alpha = isMarker ? ALPHA_MARKER : 0;
        this.paintSize = paintSize;
        this.color = colors;
    }
}
