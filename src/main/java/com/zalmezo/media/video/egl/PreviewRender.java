/*
 * Draws a camera stream from an external OES texture across the render's own viewport, with a
 * rotation matrix applied to the vertex positions. onEGLInit does its work only while mProgram is
 * -1: it runs the AbsRender setup, looks up u_Matrix, creates the texture and passes the new id to
 * onRenderInitComplete. setAngle accumulates rotations into the matrix that each onDrawFrame
 * uploads. onDestroy deletes the texture before the base teardown runs.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;

public class PreviewRender extends AbsRender {


    /**
     * The strip order is bottom-left, bottom-right, top-left, top-right. Paired with textureData,
     * bottom-left gets (0, 1) and top-left gets (0, 0), so t = 0 lands at the top.
     */
    private static float[] vertexData = {
            -1f, -1f, 0.0f,   // bottom left
            1f, -1f, 0.0f,   // bottom right
            -1f, 1f, 0.0f,   // top left
            1f, 1f, 0.0f    // top right
    };

    private static float[] textureData = new float[]{
            0f, 1f, 0.0f,
            1f, 1f, 0.0f,
            0f, 0f, 0.0f,
            1f, 0f, 0.0f
    };
    /**
     * av_Position * u_Matrix multiplies a row vector, which applies the transpose of the uploaded
     * matrix. For a pure rotation built by setAngle, that turns vertices by the opposite angle.
     */
    String vertex_shader = "attribute vec4 av_Position;//顶点位置\n" +
            "attribute vec2 af_Position;//纹理位置\n" +
            "varying vec2 v_texPo;//纹理位置  与fragment_shader交互\n" +
            "uniform mat4 u_Matrix;//矩阵变换\n" +
            "\n" +
            "void main() {\n" +
            "    v_texPo = af_Position;\n" +
            "    gl_Position = av_Position * u_Matrix;\n" +
            "}";
    /**
     * samplerExternalOES is available only through the extension declared on the first line, and
     * it matches the GL_TEXTURE_EXTERNAL_OES target of the texture this class creates.
     */
    String fragment_shader = "#extension GL_OES_EGL_image_external : require //申明使用扩展纹理\n" +
            "precision mediump float;//精度 为float\n" +
            "varying vec2 v_texPo;//纹理位置  接收于vertex_shader\n" +
            "uniform samplerExternalOES  sTexture;//加载流数据(摄像头数据)\n" +
            "void main() {\n" +
            "    gl_FragColor=texture2D(sTexture, v_texPo);\n" +
            "}";
    protected int uMatrix;
    /**
     * -1 means no texture has been created; onDestroy deletes the texture only when the id differs
     * from -1.
     */
    protected int mCameraRenderTextureId = -1;
    protected float[] matrix;

    public PreviewRender() {
        // Starts as identity, so the quad draws unrotated until setAngle is called.
        matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
    }

    @NonNull
    @Override
    protected String getVertexShader() {
        return vertex_shader;
    }

    @NonNull
    @Override
    protected String getFragmentShader() {
        return fragment_shader;
    }

    @NonNull
    @Override
    protected float[] getVertextData() {
        return vertexData;
    }

    @NonNull
    @Override
    protected float[] getTextureData() {
        return textureData;
    }

    @Override
    public void onEGLInit() {
        // A second onEGLInit after the program exists returns at once, so no second texture is
        // created and u_Matrix is not looked up again.
        if (mProgram != -1) {
            return;
        }
        super.onEGLInit();
        uMatrix = GLES20.glGetUniformLocation(mProgram, "u_Matrix");
        initCameraRenderTexture();
    }

    public void setAngle(float angle, float x, float y, float z) {
        // rotateM multiplies into the existing matrix with no reset. Two calls of setAngle(90, 0,
        // 0, 1) add up to 180 degrees.
        Matrix.rotateM(matrix, 0, angle, x, y, z);
    }

    @Override
    public void onDrawFrame(IGLSurface glSurface) {
        // The viewport uses the render's own frame size. glSurface is not read here.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Add program to OpenGL environment.
        GLES20.glUseProgram(mProgram);
        // Bind the camera texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraRenderTextureId);
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);
        useVboSetVertext();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);
        // Unbind the texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Each completed frame is reported with a null argument.
        onRenderFrame(null);
    }

    public int getmCameraRenderTextureId() {
        return mCameraRenderTextureId;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        // Resetting the id to -1 makes a repeated onDestroy skip the delete.
        if (mCameraRenderTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mCameraRenderTextureId}, 0);
            mCameraRenderTextureId = -1;
        }
        super.onDestroy();
    }

    private void initCameraRenderTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mCameraRenderTextureId = textures[0];
        // The external OES target is required because the fragment shader samples this texture
        // through samplerExternalOES.
        int mcTargetType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glBindTexture(mcTargetType, mCameraRenderTextureId);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_REPEAT);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_REPEAT);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
          // The new texture id goes to the init-complete callback while the texture is still
          // bound.
          onRenderInitComplete(mCameraRenderTextureId);
        GLES20.glBindTexture(mcTargetType, 0);
    }
}
