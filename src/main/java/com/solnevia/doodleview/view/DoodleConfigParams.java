package com.solnevia.doodleview.view;

import android.graphics.Color;

import com.solnevia.doodleview.view.core.IDoodlePen;
import com.solnevia.doodleview.view.core.IDoodleShape;

/**
 * @ClassName: DoodleConfigParams
 * @Description: 配置类
 */
public class DoodleConfigParams {

    /** 当前画笔宽度（相对值） */
    public int mPaintSize = 1;

    /** 当前画笔透明度(0~255) */
    public int mAlpha = 0;

    /** 当前画笔 */
    public IDoodlePen mPen = DoodlePen.BRUSH;

    /** 当前笔刷形状 */
    public IDoodleShape mShape = DoodleShape.HAND_WRITE;

    /** 当前画笔颜色 */
    public int mColor = Color.parseColor("#303033");

}
