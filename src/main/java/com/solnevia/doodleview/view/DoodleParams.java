package com.solnevia.doodleview.view;

/**
 * 涂鸦控件参数
 */
public class DoodleParams {
    /** 画笔颜色 */
    public int mPaintColor;
    /** 画笔大小, 单位为 DoodleView.getUnitSize() */
    public float mPaintUnitSize;
    /** 画笔大小, 像素; mPaintUnitSize 不大于0时使用 */
    public float mPaintPixelSize;
    /** 是否可以缩放图元 */
    public boolean mSupportScaleItem = true;
    /** 放大镜倍数 */
    public float mZoomerScale = 2.5f;
    /** 是否全屏 */
    public boolean mIsFullScreen;
    /** 初始画笔 */
    public DoodlePen mPen = DoodlePen.BRUSH;
}
