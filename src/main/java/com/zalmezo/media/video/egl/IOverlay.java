/*
 * Describes an overlay image given as an RGBA byte buffer with its pixel width and height, a
 * preset position, and a listener for redraws.
 */
package com.zalmezo.media.video.egl;

import java.nio.ByteBuffer;

public interface IOverlay {
    enum Position {
        /**
         * Centres are in normalized device coordinates: x values of -2/3, 0 and 2/3 are the
         * middles of three equal columns, and y = ±7/8 sits near the top or bottom edge. With
         * OverlayRender's fixed 0.125 height, top_left spans y from 0.8125 to 0.9375.
         */
        top_left(-2.0f / 3, 7f / 8),
        top_center(0, 7f / 8),
        top_right(2.0f / 3, 7f / 8),
        bottom_left(-2.0f / 3, -7f / 8),
        bottom_center(0, -7f / 8),
        bottom_right(2.0f / 3, -7f / 8);

        public final float mAreaCenterX;
        public final float mAreaCenterY;

        Position(float mAreaCenterX, float mAreaCenterY) {
            this.mAreaCenterX = mAreaCenterX;
            this.mAreaCenterY = mAreaCenterY;
        }
    }

    /**
     * @return buffer bytes of rgba
     */
    ByteBuffer getOverlayByBuffer();

    /**
     * @return width
     */
    int getOverlayWidth();

    /**
     * @return height
     */
    int getOverlayHeight();

    /**
     * @return size
     */
    int getSize();

    /**
     * 位置 预设值 参考 {@link Position}
     */
    Position getPosition();

    /**
     * 设置位置
     */
    void setPosition(Position position);

    /**
     * 回调
     */
    void setOnOverlayRedrawListener(OnOverlayRedrawListener listener);


    /**
     * overlay 重绘回调
     */
    interface OnOverlayRedrawListener {
        void onOverlayRedraw();
    }
}
