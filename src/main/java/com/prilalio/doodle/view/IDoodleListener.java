package com.prilalio.doodle.view;

import android.graphics.Bitmap;

import com.prilalio.doodle.view.core.IDoodle;

/**
 * 涂鸦控件事件监听器
 */
public interface IDoodleListener {
    /**
     * 创建完成
     *
     * @param doodle
     */
    void onReady(IDoodle doodle);

    /**
     * 刷新
     *
     * @param doodle
     */
    void onRefresh(IDoodle doodle);

    /**
     * 涂鸦缩放
     *
     * @param scale 缩放比例
     * @param x     缩放点x，即不变点
     * @param y     缩放点y，即不变点
     */
    void onScale(float scale, float x, float y);

    /**
     * 保存事件
     *
     * @param doodle 涂鸦视图
     * @param bitmap 涂鸦图片
     * @param saved  必需执行，否则无法执行后续保存事件
     */
    void onSaved(IDoodle doodle, Bitmap bitmap, Runnable saved);
}
