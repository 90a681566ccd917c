/*
 * Renders an input texture as a full-screen quad and chains renderers: when a sub-renderer is set,
 * the quad is drawn into this renderer's own framebuffer object, and that framebuffer's color
 * texture is handed on as the sub-renderer's input; otherwise it is drawn straight to the current
 * target inside the surface's viewport. onFrameSizeChange rebuilds the framebuffer and its texture
 * for the new size, and onDestroy deletes them before the base class's teardown. Because
 * onDrawFrame(int, IGLSurface) ends by calling onDrawFrame(IGLSurface), a chain of these renderers
 * draws link by link, each pass feeding the next one.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES20;

import com.zalmezo.base.util.LogUtil;

/**
 * 简单组合渲染器
 */
public abstract class SimpleAssemblyRender extends AbsRender implements IAssemblyRender {

    /**
     * Next renderer in the chain; while it is non-null, every frame goes to the offscreen
     * framebuffer instead of the surface.
     */
    protected IAssemblyRender mSubRender;
    //后台fbo
    protected int mFboId = -1;
    /**
     * mFboId and mFboTextureId use -1 to mean not created; initFBO and releaseFBO test for it
     * before deleting, so repeated release calls delete nothing further.
     */
    protected int mFboTextureId = -1;

    @Override
    public void onFrameSizeChange(int width, int height) {
        // The framebuffer texture's storage is fixed when it is created, so a size change drops
        // the old pair and allocates a new one at width by height.
        super.onFrameSizeChange(width, height); //设置帧的尺寸 （变）
        releaseFBO();
        initFBO(width, height);
    }

    @Override
    public void onDrawFrame(int fboTextureId, IGLSurface iglSurface) {
        LogUtil.d(TAG, "onDrawFrame() called with: fboTextureId = [", fboTextureId, "], iglSurface = [", iglSurface, "]");
        // With a sub-renderer, the viewport follows the sub-renderer's frame size rather than the
        // surface viewport, because the output goes into the offscreen texture.
        if (mSubRender != null) {   //有子渲染器时绘制到FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFboId);
            GLES20.glViewport(0, 0, mSubRender.getFrameWidth(), mSubRender.getFrameHeight());
        } else {    //没有子 使用传入的显示区域
            // If the surface or its viewport is null, whatever glViewport was last set stays in
            // effect.
            if (iglSurface != null && iglSurface.getViewport() != null) {
                GLES20.glViewport(iglSurface.getViewport().getX(), iglSurface.getViewport().getY(), iglSurface.getViewport().getWidth(), iglSurface.getViewport().getHeight());
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glUseProgram(mProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The caller's texture is sampled from unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);

        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);

        useVboSetVertext();

        // Four vertices as a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);

        // The input texture is unbound before the hand-off below, where the sub-renderer draws
        // with this renderer's offscreen texture as its input.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        //向子递归回调
        this.onDrawFrame(iglSurface);
    }

    @Override
    public void onDrawFrame(IGLSurface iglSurface) {
        if (mSubRender != null) {
            // Binding framebuffer 0 here means the sub-renderer draws to the default target unless
            // it binds its own framebuffer, and never into the texture it is sampling.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); //绑定0显示
            mSubRender.onDrawFrame(getFboTextureId(), iglSurface);
        }

    }

    @Override
    public int getFboTextureId() {
        return mFboTextureId;
    }

    @Override
    public void setSubRender(IAssemblyRender render) {
        // The sub-renderer's onEGLInit and onCreated run immediately, in that order, on the
        // calling thread; passing null detaches the chain, so the next frame draws directly to the
        // surface.
        this.mSubRender = render;
        if (mSubRender != null) {
            mSubRender.onEGLInit();
            mSubRender.onCreated();
        }
    }

    protected void initFBO(int width, int height) {
        //1. 创建并绑定FrameBuffer对象
        if (mFboId != -1) {
            int[] fBuffer = new int[1];
            fBuffer[0] = mFboId;
            GLES20.glDeleteFramebuffers(1, fBuffer, 0);
            mFboId = -1;
        }

        if (mFboTextureId != -1) {
            int[] texts = new int[1];
            texts[0] = mFboTextureId;
            GLES20.glDeleteTextures(1, texts, 0);
            mFboTextureId = -1;
        }
        {
            int[] bufferIds = new int[1];
            GLES20.glGenFramebuffers(1, bufferIds, 0);
            mFboId = bufferIds[0];
            // The framebuffer stays bound through the attachment and the completeness check below,
            // so both apply to it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFboId);
        }

        //2.创建并绑定Texture对象
        {   //textureIds[0] 创建后返回的值
            int[] textureIds = new int[1];
            GLES20.glGenTextures(1, textureIds, 0);
            mFboTextureId = textureIds[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFboTextureId);
        }

        //3.设置纹理参数
        //S, T 轴的拉伸方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //设置 缩小过滤  放大过滤
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        //4.将图像绑定到FBO上
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFboTextureId, 0);

        //5. 在FrameBuffer上分配显存空间glTexImage2D
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        //6. 检查FBO绑定情况
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // An incomplete framebuffer is only logged; the ids are kept, and later frames still
            // bind it.
            LogUtil.e(TAG, "glFramebufferTexture2D error");
        }

        //7. 取消Texture和FrameBuffer的绑定
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Both bindings are reset to 0, so initialization leaves no framebuffer or texture active
        // for the next draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected void releaseFBO() {
        if (mFboId != -1) {
            int[] fBuffer = new int[1];
            fBuffer[0] = mFboId;
            GLES20.glDeleteFramebuffers(1, fBuffer, 0);
            mFboId = -1;
        }

        if (mFboTextureId != -1) {
            int[] texts = new int[1];
            texts[0] = mFboTextureId;
            GLES20.glDeleteTextures(1, texts, 0);
            mFboTextureId = -1;
        }
    }

    @Override
    public void onDestroy() {
        releaseFBO();
        super.onDestroy();
    }
}
