/*
 * Contract for a GL render's life cycle: EGL setup, creation, per-frame drawing onto an
 * IGLSurface, frame-size changes and destruction, plus a listener notified of init, frame and
 * destroy events.
 */
package com.zalmezo.media.video.egl;

public interface IGLRender {
    /**
     * 初始化
     */
    void onEGLInit();

    /**
     * render 创建后调用
     */
    void onCreated();

    /**
     * 销毁
     */
    void onDestroy();


    /**
     * FrameSizeChange
     *
     */
    void onFrameSizeChange(int w, int h);

    int getFrameWidth();

    int getFrameHeight();

    int getFrameSize();

    boolean isInit();

    void onDrawFrame(IGLSurface glSurface);


    void setOnRenderStateChangeListener(OnRenderStateChangeListener listener);

    /**
     * Each callback receives an untyped Object, so a listener must know which render sent it to
     * interpret it.
     */
    interface OnRenderStateChangeListener {
        /**
         * 图层初始化完成
         *
         * @param render 图层
         */
        void onRenderInitComplete(Object render);

        /**
         * 每帧渲染完成
         *
         * @param render 图层
         */
        void onRenderFrame(Object render);

        /**
         * 图层销毁
         */
        void onRenderDestroy(Object render);
    }
}
