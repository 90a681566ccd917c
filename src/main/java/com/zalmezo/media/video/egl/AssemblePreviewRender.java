/*
 * Extends PreviewRender into the head of a render chain. Each frame it draws the external OES
 * texture in mCameraRenderTextureId with the parent's matrix. With no sub render it draws into the
 * current framebuffer. With a sub render it draws into its own framebuffer object and hands that
 * object's color texture to the sub render's onDrawFrame. Init, creation, size changes and destroy
 * are forwarded to the sub render, so the chain follows this render's lifecycle.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.zalmezo.base.util.LogUtil;

public class AssemblePreviewRender extends PreviewRender implements IAssemblyRender {

    protected int mFboId = -1;
    protected int mFboTextureId = -1;
    protected IAssemblyRender mSubRender;


    @Override
    public void onEGLInit() {
        super.onEGLInit();
        // Before any size is known mWidth and mHeight are 0, so the FBO gets usable storage only
        // once onFrameSizeChange rebuilds it.
        initFBO(mWidth, mHeight);
        if (mSubRender != null) {
            mSubRender.onEGLInit();
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();
        if (mSubRender != null) {
            mSubRender.onCreated();
        }
    }

    @Override
    public void onFrameSizeChange(int width, int height) {
        super.onFrameSizeChange(width, height);
        destroyFBO();
        initFBO(mWidth, mHeight);
        if (mSubRender != null) {
            mSubRender.onFrameSizeChange(width, height);
        }
    }

    @Override
    public void onDrawFrame(IGLSurface iglSurface) {
        onDrawFrame(mCameraRenderTextureId, iglSurface);
    }

    @Override
    public void onDrawFrame(int textureId, IGLSurface iglSurface) {
        LogUtil.d(TAG, "onDrawFrame() called with: fboTextureId = [", textureId,
                "], iglSurface = [", iglSurface, "]");

        if (mSubRender != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFboId);
            // Uses the sub render's frame size; after onFrameSizeChange(1280, 720), both this
            // render and an AbsRender-based sub hold 1280 x 720, so the viewport covers the whole
            // FBO texture.
            GLES20.glViewport(0, 0, mSubRender.getFrameWidth(), mSubRender.getFrameHeight());
        } else {
            GLES20.glViewport(0, 0, mWidth, mHeight);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);

        GLES20.glUseProgram(mProgram);

        //OES
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraRenderTextureId);
        //传入变换矩阵
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);
        useVboSetVertext();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Listeners hear of the frame before the sub render draws.
        onRenderFrame(null);
        if (mSubRender != null) {
            // Unbinding first makes the sub render start on the default framebuffer while it
            // samples mFboTextureId.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            mSubRender.onDrawFrame(mFboTextureId, iglSurface);
        }
    }

    @Override
    public int getFboTextureId() {
        return mFboTextureId;
    }

    /**
     * Destroys the old render before replacing it. The new one is initialized at once, and the
     * shown renders make GL calls in onEGLInit, so call this where the GL context is current.
     */
    @Override
    public void setSubRender(IAssemblyRender render) {
        if (mSubRender != null) {
            mSubRender.onDestroy();
            mSubRender = null;
        }
        mSubRender = render;
        if (mSubRender != null) {
            mSubRender.onEGLInit();
            mSubRender.onCreated();
        }
    }

    /**
     * Frees any old framebuffer and texture, then attaches a new RGBA texture of w x h; 1280 x 720
     * takes 3686400 bytes at 4 bytes per pixel.
     */
    protected void initFBO(int w, int h) {
        //创建FBO缓存区
        if (mFboId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFboId}, 0);
            mFboId = -1;
        }
        if (mFboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mFboTextureId}, 0);
            mFboTextureId = -1;
        }

        int[] frameBufferIds = new int[1];
        GLES20.glGenFramebuffers(frameBufferIds.length, frameBufferIds, 0);
        mFboId = frameBufferIds[0];
        //切换到FBO绘制
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFboId);

        //创建 FBO texture ，准备接收FBO数据
        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);
        mFboTextureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFboTextureId);
        //环绕（超出纹理坐标范围）  （s==x t==y GL_CLAMP_TO_EDGE 边缘截取）
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //过滤（纹理像素映射到坐标点）  （缩小、放大：GL_LINEAR线性）
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFboTextureId, 0);

        //分配纹理存储
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        //检测
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // An incomplete framebuffer is only logged; the ids are kept.
            Log.e(TAG, "glFramebufferTexture2D error");
        }
        // Later draws go to the default framebuffer until onDrawFrame binds the FBO again.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected void destroyFBO() {
        if (mFboId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFboId}, 0);
            mFboId = -1;
        }
        if (mFboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mFboTextureId}, 0);
            mFboTextureId = -1;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs downstream first: sub render, then this FBO, then the parent's GL objects.
        if (mSubRender != null) {
            mSubRender.onDestroy();
        }
        destroyFBO();
        super.onDestroy();
    }
}
