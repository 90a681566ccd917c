package com.solnevia.doodleview.view.core;

import android.graphics.Bitmap;

import com.solnevia.doodleview.view.DoodleItemBase;

import java.util.List;

/**
 * 涂鸦观察者接口
 */
public interface IDoodle {
    /**
     * 转换屏幕x坐标为画面x坐标
     *
     * @param screenX
     * @return
     */
    float toX(float screenX);

    /**
     * 转换屏幕y坐标为画面y坐标
     *
     * @param screenY
     * @return
     */
    float toY(float screenY);

    /**
     * 设置最大缩放值
     *
     * @param scale
     */
    void setDoodleMaxScale(float scale);

    /**
     * 设置最小缩放值
     *
     * @param scale
     */
    void setDoodleMinScale(float scale);

    /**
     * 最大缩放值
     */
    float getDoodleMaxScale();

    /**
     * 最小缩放值
     */
    float getDoodleMinScale();

    /**
     * 添加画笔
     *
     * @param item
     */
    void addItem(DoodleItemBase item);

    /**
     * 是否绘制在屏幕外
     *
     * @param flag true->是,反之
     */
    void setIsDrawableOutside(boolean flag);

    /**
     * 返回历史条目的数量
     *
     * @return 长度
     */
    int getItemCount();

    /**
     * 获取画笔
     * @return
     */
    IDoodlePen getPen();

    /**
     * 设置画笔
     *
     * @param pen 样式
     */
    void setPen(IDoodlePen pen);

    /**
     * 获取图形形状
     *
     * @return
     */
    IDoodleShape getShape();

    /**
     * 设置图形形状
     *
     * @param shape
     */
    void setShape(IDoodleShape shape);

    /**
     * 返回画笔的颜色
     *
     * @return 颜色
     */
    IDoodleColor getColor();

    /**
     * 设置画笔的颜色
     *
     * @param color 颜色
     */
    void setColor(IDoodleColor color);

    /**
     * 返回画笔的大小
     *
     * @return 画笔大小
     */
    float getSize();

    /**
     * 设置画笔的大小
     *
     * @param size 画笔大小
     */
    void setSize(float size);

    /**
     * 是否允许绘制在内容区域之外
     *
     * @return true:允许 反之
     */
    boolean isDrawableOutside();

    /**
     * X轴缩放比例
     *
     * @return 缩放比例
     */
    float getDoodleScale();

    /**
     * 设置缩放比例
     *
     * @param scale   缩放比例
     * @param pivotX  缩放中心x
     * @param pivotY  缩放中心y
     * @param refresh
     */
    void setDoodleScale(float scale, float pivotX, float pivotY, boolean refresh);

    /**
     * 画布X轴相对原点的距离
     *
     * @return px
     */
    float getDoodleTranslationX();

    /**
     * 画布Y轴相对原点的距离
     *
     * @return px
     */
    float getDoodleTranslationY();

    /**
     * 设置画布X轴相对原点的距离
     *
     * @param translationX x轴
     */
    void setDoodleTranslationX(float translationX);

    /**
     * 设置画布Y轴相对原点的距离
     *
     * @param translationY y轴
     */
    void setDoodleTranslationY(float translationY);

    /**
     * 设置画布的translationX和translationY
     *
     * @param translationX tx
     * @param translationY ty
     */
    void setDoodleTranslation(float translationX, float translationY);

    /**
     * 设置背景图旋转值
     *
     * @param rotate 角度值
     */
    void setDoodleRotation(int rotate);

    /**
     * 获得背景图角度值
     *
     * @return 角度值
     */
    int getDoodleRotation();

    /**
     * 获取单元大小
     */
    float getUnitSize();

    /**
     * 获取当前图形缩放的参数
     *
     * @return
     */
    float getZoomerScale();

    /**
     * 设置当前图形缩放的参数
     *
     * @param toScale 缩放比例
     */
    void setZoomerScale(float toScale);

    /**
     * 初始化
     */
    void clear();

    /**
     * 保存图片
     */
    void save();

    /**
     * 获取中心点X坐标
     * @return px值
     */
    float getCenterWidth();

    /**
     * 获取中心点Y坐标
     * @return px值
     */
    float getCenterHeight();

    /**
     * 撤销
     *
     * @return 撤销是否成功
     */
    boolean undo();

    /**
     * 撤销count步,不执行刷新机制
     * @return 撤销是否成功
     */
    boolean undo(int count);

    /**
     * 移除画笔
     *
     * @param item
     */
    void removeItem(IDoodleItem item);

    /**
     * 重做
     *
     * @return 重做是否成功
     */
    boolean redo();

    /**
     * 是否显示原图
     *
     * @return true 是；反之。
     */
    boolean isShowOriginal();

    /**
     * 设置是否显示原图
     *
     * @param showOriginal
     */
    void setShowOriginal(boolean showOriginal);

    /**
     * 获取背景图
     *
     * @return 背景图
     */
    Bitmap getDoodleBitmap();

    /**
     * 获取背景色
     *
     * @return 颜色
     */
    int getBackgroundColor();

    /**
     * 设置背景色
     *
     * @param backgroundColor 背景色
     */
    void setBackgroundColor(int backgroundColor);

    /**
     * 刷新
     */
    void refresh();

    /**
     * 设置透明度
     *
     * @param alpha
     */
    void setAlpha(int alpha);

    /**
     * 获取透明度
     *
     * @return
     */
    int getAlphas();

    /**
     * 获取bitmap view maker set
     *
     * @return
     */
    Bitmap getBitmap(String tag);

    /**
     * 获取所有条目添加数据
     * @return
     */
    List<IDoodleItem> getAllItem();

    /**
     * 添加光标数据
     */
    void addCursorItem(DoodleItemBase item);

    /**
     * 移除光标数据
     */
    void removeCursorItem(DoodleItemBase item);

    /**
     * This is a boxed Boolean, so null is possible. Unboxing a null result in a condition throws
     * NullPointerException.
     */
    Boolean isMarker();

    /**
     * Null can be passed, since the parameter is boxed.
     */
    void setMarker(Boolean marker);

    /**
     * 会变成动态，能影响到后续操作。谨慎使用
     * @param item
     */
    void topItem(DoodleItemBase item);
    /**
     * This is the counterpart of topItem.
     */
    void bottomItem(DoodleItemBase item);

    /**
     * 给定 x y 判断在不在涂鸦图内
     * @param x
     * @param y
     * @return
     */
    boolean pointInRect(float x, float y);
}
