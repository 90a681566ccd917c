/*
 * Holds one output target: the native surface object, the EGLSurface made for it, its viewport
 * size and the render that draws into it. surfaceChanged always stores the new size but raises
 * isSurfaceChange only when the size differs. The flag stays raised until a caller clears it with
 * setSurfaceChange(false). The lock object and the alive flag are shared state that callers read
 * and set; no method in this class synchronizes or checks them itself.
 */
package com.zalmezo.media.video.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.zalmezo.base.util.LogUtil;

public class GLSurfaceWrapper implements IGLSurface {
    String TAG = getClass().getSimpleName();
    /**
     * Always window: the field is final and the constructor is its only writer.
     */
    protected final SURFACETYPE type;
    protected Object surface;
    /**
     * Stays EGL_NO_SURFACE until setEglSurface stores a real surface, so callers can test it
     * against that constant.
     */
    protected EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    protected Viewport viewport = new Viewport();
    protected IGLRender mRender;
    protected Object mLock;
    protected boolean mIsAlive;
    boolean isSurfaceChange;

    public GLSurfaceWrapper(Object surface, int width, int height,
                            IGLRender render) {
        this.surface = surface;
        this.viewport.width = width;
        this.viewport.height = height;
        this.mRender = render;
        this.type = SURFACETYPE.window;
        // Starts raised, so the first consumer treats a new wrapper as changed even though
        // surfaceChanged was never called.
        this.isSurfaceChange = true;
        this.mLock = new Object();
        this.mIsAlive = true;
    }

    @Override
    public void surfaceChanged(int width, int height) {

        LogUtil.d(TAG, "surfaceChanged() called with: width = [", width, "], height = [", height, "]");
        // For example, 1280x720 reported again leaves the flag as it was, while 720x1280 raises
        // it. The stored size is overwritten in both cases.
        if (width != viewport.width || height != viewport.height) {
            setSurfaceChange(true);
        }
        this.viewport.width = width;
        this.viewport.height = height;
    }

    public boolean isSurfaceChange() {
        return isSurfaceChange;
    }

    public void setSurfaceChange(boolean surfaceChange) {
        isSurfaceChange = surfaceChange;
    }

    @Override
    public SURFACETYPE getType() {
        return type;
    }

    public Object getSurface() {
        return surface;
    }

    public void setSurface(Object surface) {
        this.surface = surface;
    }

    @Override
    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    @Override
    public void setEglSurface(EGLSurface eglSurface) {
        this.eglSurface = eglSurface;
    }

    @Override
    public Viewport getViewport() {
        return viewport;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    public IGLRender getmRender() {
        return mRender;
    }

    public void setmRender(IGLRender mRender) {
        this.mRender = mRender;
    }

    /**
     * A plain Object made once per wrapper; holders of the wrapper can synchronize on it, but
     * nothing in this class does.
     */
    public Object getLock() {
        return mLock;
    }

    public boolean isAlive() {
        return mIsAlive;
    }

    public void setAlive(boolean alive) {
        mIsAlive = alive;
    }

    @Override
    public String toString() {
        return "GLSurfaceWrapper{" +
                "type=" + type +
                ", surface=" + surface +
                ", eglSurface=" + eglSurface +
                ", viewport=" + viewport.toString() +
                ", mRender=" + mRender +
                '}';
    }
}
