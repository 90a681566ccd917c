/*
 * Abstract later stage of a render chain. onDrawFrame draws a given GL_TEXTURE_2D, such as the
 * previous stage's FBO texture, as a four-vertex strip with the subclass's program. It then calls
 * the single-argument onDrawFrame for the subclass's own output. Each size change rebuilds a
 * framebuffer object of that size, whose color texture getFboTextureId exposes to a following
 * stage.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES20;
import android.util.Log;

import com.zalmezo.base.util.LogUtil;

public abstract class AssemblyRender extends AbsRender implements IAssemblyRender {

    protected int mFboId = -1;
    protected int mFboTextureId = -1;

    @Override
    public void onFrameSizeChange(int width, int height) {
        super.onFrameSizeChange(width, height);
        initFBO(width, height);
    }

    @Override
    public void onDrawFrame(int textureId, IGLSurface iglSurface) {
        LogUtil.d(TAG, "onDrawFrame() called with: fboTextureId = [", textureId, "], iglSurface = [", iglSurface, "]");
        // No framebuffer or viewport is set here, so drawing goes to whatever is bound on entry;
        // AssemblePreviewRender binds 0 before calling.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);

        GLES20.glUseProgram(mProgram);

        // Unit 0 is made active because sampler uniforms default to 0, so the texture bound next
        // is the one the shader reads.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);

        useVboSetVertext();
        // The count is fixed at 4, so subclass vertex data must hold at least four vertices
        // forming the quad strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Runs after the texture is unbound, so the subclass's own pass starts with no 2D texture
        // on unit 0.
        onDrawFrame(iglSurface);
    }


    /**
     * Frees any previous framebuffer and texture first, so repeated size changes keep just one
     * pair; initFBO(640, 480) allocates 640 x 480 x 4 = 1228800 bytes of RGBA storage.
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
            // Only logged; the ids are kept.
            Log.e(TAG, "glFramebufferTexture2D error");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDestroy() {
        // FBO objects go before super.onDestroy frees the VBO and program; the ids reset to -1 so
        // a repeat destroy skips the deletes.
        if (mFboId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFboId}, 0);
            mFboId = -1;
        }
        if (mFboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mFboTextureId}, 0);
            mFboTextureId = -1;
        }
        super.onDestroy();
    }

    @Override
    public int getFboTextureId() {
        return mFboTextureId;
    }

}
