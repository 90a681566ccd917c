/*
 * Contract for a render thread with two groups of methods: requests such as addSurface,
 * removeRender and setSubRender, and matching on* notifications such as onSurfaceAdded and
 * onRenderRemoved. Event bundles one of the codes below with two untyped parameters.
 */
package com.zalmezo.media.video.egl;

import androidx.annotation.NonNull;

public interface IGLRenderThread {
    /**
     * The code is final once constructed, while param and param2 stay writable, so a caller can
     * fill them in after creating the event.
     */
    class Event {
        final int event;
        Object param;
        Object param2;
        static final int START_RENDER = 0;
        static final int REQ_RENDER = 1;
        static final int STOP_RENDER = 2;
        static final int RELEASE = 3;
        static final int RUNNABLE = 4;
        static final int ADD_SURFACE = 5;
        static final int REMOVE_SURFACE = 6;
        static final int ADD_RENDER = 7;
        static final int REMOVE_RENDER = 8;
        static final int ADD_SUB_RENDER = 9;
        /**
         * Values skip from 9 to 16, so 10 to 15 are unassigned. A new code must not reuse any
         * listed value, or two events would be indistinguishable.
         */
        static final int SURFACE_CHANGE = 16;
        static final int RENDER_CHANGE = 17;

        Event(int event) {
            this.event = event;
        }
    }

    /**
     * 启动渲染 创建egl 环境
     */
    void startRender();

    /**
     * 请求渲染 通知render绘制一帧画面
     */
    void requestRender();

    /**
     * 停止渲染
     */
    void stopRender();

    /**
     * 释放渲染 停止线程
     */
    void release();

    void addSurface(@NonNull IGLRender render, @NonNull GLSurfaceWrapper surface);

    void removeSurface(@NonNull GLSurfaceWrapper surface);

    void setSubRender(@NonNull IAssemblyRender render, @NonNull IAssemblyRender subRender);


    void addRender(@NonNull IGLRender render);

    void removeRender(@NonNull IGLRender render);

    void onSurfaceAdded(@NonNull GLSurfaceWrapper surfaceWrapper);

    void onSurfaceRemoved(@NonNull GLSurfaceWrapper surface);

    void onSurfaceChange(@NonNull GLSurfaceWrapper surface, int width, int height);

    void onRenderAdded(@NonNull IGLRender render);

    void onRenderRemoved(@NonNull IGLRender render);

    void onRenderSizeChange(@NonNull IGLRender render, int width, int height);
}
