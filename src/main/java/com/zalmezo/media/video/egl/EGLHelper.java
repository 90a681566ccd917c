/*
 * Sets up one EGL display, config and OpenGL ES 2 context, and binds the context to a 1x1 pbuffer
 * so GL calls work before any output surface exists. initEGL must run first, on the thread that
 * will draw, because it makes the context current there. makeOutputSurface then builds window
 * surfaces from the same config. The make-current, swap, viewport and destroy wrappers act on the
 * EGL surface held by a GLSurfaceWrapper. eglDestroyContext undoes initEGL and resets the display,
 * context and init flag.
 */
package com.zalmezo.media.video.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.zalmezo.base.util.LogUtil;

public class EGLHelper {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    String TAG = this.getClass().getSimpleName();
    /**
     * Stays null until initEGL picks a config; makeOutputSurface reuses it so window surfaces
     * match the context.
     */
    private EGLConfig eglConfig = null;
    /**
     * Display and context hold the EGL "no" values until initEGL succeeds, and eglDestroyContext
     * puts them back.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private boolean mIsInitialized = false;

    /**
     * Made current right after init and destroyed only by eglDestroyContext.
     */
    private EGLSurface mFakeSurface;

    /**
     * The colour sizes act as minimums in the initEGL attribute list but must match exactly in
     * chooseConfig. Depth and stencil are read only by chooseConfig, where they are minimums.
     */
    private final int mRedSize = 8;
    private final int mGreenSize = 8;
    private final int mBlueSize = 8;
    private final int mAlphaSize = 8;
    private final int mDepthSize = 24;
    private final int mStencilSize = 8;

    public EGLHelper() {
    }

    /**
     * Throws RuntimeException carrying the eglGetError code if display init, config choice or
     * context creation fails. The GL enable and blend calls at the end depend on the context
     * having been made current just before.
     */
    public void initEGL() {
        LogUtil.d(TAG, "initEGL() start");
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        // One array receives both values: the major version at index 0 and the minor version at
        // index 1.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1))
        {
            throw new RuntimeException("EGL error " + EGL14.eglGetError());
        }

        // Both window and pbuffer bits are requested, so one config can back the fake pbuffer and
        // every window surface made later. The buffer size of 32 is the sum of the four 8-bit
        // channels.
        int[] attribList = {
                EGL14.EGL_BUFFER_SIZE, 32, //图像缓存的大小，也就是RGB之和或是颜色索引的位数
                EGL14.EGL_ALPHA_SIZE, mAlphaSize,
                EGL14.EGL_BLUE_SIZE, mBlueSize,
                EGL14.EGL_GREEN_SIZE, mGreenSize,
                EGL14.EGL_RED_SIZE, mRedSize,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };

        // With room for one result, only the first config in EGL's sort order is kept.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0,
                configs, 0, configs.length, numConfigs, 0))
        {
            throw new RuntimeException("EGL error " + EGL14.eglGetError());
        }

        eglConfig = configs[0];
        // attributes 用来指定渲染环境属性
        int[] contextAttribs  = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, // 0x3098
                EGL14.EGL_NONE
        };

        //context 上下文绑定了OpenGL绘图需要的各种内存和GPU上下文配置
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT)
        {
            throw new RuntimeException("EGL error " + EGL14.eglGetError());
        }

        // 虚假的surface，防止在没有输出surface的时候创建一个虚拟的surface
        int surfaceAttribs[] = {
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
        };
        // Uses the same config as the context, which lets the make-current call below bind them
        // together.
        mFakeSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0);

        EGL14.eglMakeCurrent(eglDisplay, mFakeSurface, mFakeSurface, eglContext);

        // Blending is context state, so it stays on for every surface later made current with this
        // context. Example: a source alpha of 0.25 keeps 75% of the destination colour, and the
        // source colour is added unscaled (premultiplied alpha).
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mIsInitialized = true;
        LogUtil.d(TAG, "initEGL() end");
    }

    /**
     * Returns the first config with at least 24 depth bits, at least 8 stencil bits and exactly 8
     * bits per colour channel, or null if none qualify. Example: 24/8 with RGBA8888 is accepted,
     * while 24/8 with RGB565 or 16-bit depth is rejected. A failed attribute query reads as 0, so
     * that config fails the depth test.
     */
    private EGLConfig chooseConfig(EGLDisplay eglDisplay, EGLConfig[] configs)
    {
        for (EGLConfig config : configs)
        {
            int depthSize = findConfigAttrib(eglDisplay, config, EGL14.EGL_DEPTH_SIZE, 0);
            int stencilSize = findConfigAttrib(eglDisplay, config, EGL14.EGL_STENCIL_SIZE, 0);
            if ((depthSize >= mDepthSize) && (stencilSize >= mStencilSize))
            {
                int r = findConfigAttrib(eglDisplay, config, EGL14.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(eglDisplay, config, EGL14.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(eglDisplay, config, EGL14.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(eglDisplay, config, EGL14.EGL_ALPHA_SIZE, 0);

                if ((r == mRedSize) && (g == mGreenSize)
                        && (b == mBlueSize) && (a == mAlphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Returns defaultValue when eglGetConfigAttrib reports failure.
     */
    private int findConfigAttrib(EGLDisplay eglDisplay, EGLConfig configs, int attribute, int defaultValue)
    {
        int v[] = new int[1];
        if (EGL14.eglGetConfigAttrib(eglDisplay, configs, attribute, v, 0))
            return v[0];
        return defaultValue;
    }

    /**
     * Needs initEGL to have run, since it uses the stored display and config. The platform surface
     * object goes straight to eglCreateWindowSurface with an empty attribute list. On failure EGL
     * returns EGL_NO_SURFACE, which is passed back unchanged.
     */
    public EGLSurface makeOutputSurface(Object surface)
    {
        int[] surfaceAttribs  = {
                EGL14.EGL_NONE
        };

        EGLSurface outputSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);

        return outputSurface;
    }

    public void eglMakeCurrent(GLSurfaceWrapper glSurfaceWrapper) {
        // A null wrapper unbinds any surface but leaves the context current on this thread.
        if (glSurfaceWrapper != null) {
            EGL14.eglMakeCurrent(eglDisplay, glSurfaceWrapper.getEglSurface(),
                    glSurfaceWrapper.getEglSurface(), eglContext);
        } else {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE, eglContext);
        }
    }

    /**
     * The wrapper must be non-null; only its surface is posted.
     */
    public void eglSwapBuffers(GLSurfaceWrapper glSurfaceWrapper) {
        EGL14.eglSwapBuffers(eglDisplay, glSurfaceWrapper.getEglSurface());
    }

    public void eglDestroySurface (GLSurfaceWrapper glSurfaceWrapper)
    {
        if (glSurfaceWrapper != null) {
            EGL14.eglDestroySurface(eglDisplay, glSurfaceWrapper.getEglSurface());
            // Marking the handle EGL_NO_SURFACE is what EGLRenderThread checks to know a surface
            // must be rebuilt before drawing.
            glSurfaceWrapper.setEglSurface(EGL14.EGL_NO_SURFACE);
        }
    }

    public boolean isIsInitialized()
    {
        return mIsInitialized;
    }

    /**
     * The wrapper must be non-null; its viewport rectangle applies to whichever surface is
     * current.
     */
    public void glViewport (GLSurfaceWrapper glSurfaceWrapper)
    {
        LogUtil.d(TAG, "glViewport() called with: glSurfaceWrapper = [", glSurfaceWrapper, "]");
        GLES20.glViewport(glSurfaceWrapper.getViewport().getX(), glSurfaceWrapper.getViewport().getY(),
                glSurfaceWrapper.getViewport().getWidth(), glSurfaceWrapper.getViewport().getHeight());
    }

    /**
     * The fake surface is destroyed before the context it was bound with. The context is first
     * released from this thread, and the display is terminated after the handles are destroyed.
     */
    public void eglDestroyContext ()
    {
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, mFakeSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        // After this reset, isIsInitialized reports false and a later initEGL starts from a fresh
        // display.
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;

        mIsInitialized = false;
    }
}
