/*
 * Base for GLES 2.0 renders. Subclasses supply shader sources and per-vertex position and texture
 * coordinates; onEGLInit compiles and links the program, looks up the av_Position and af_Position
 * attributes, and packs both coordinate arrays into one vertex buffer. Subclass draw code then
 * calls useVboSetVertext to point both attributes into that buffer. onFrameSizeChange records the
 * size that the frame getters report, and onDestroy frees the buffer and program so a later
 * onEGLInit can rebuild them. Every GL call needs the render's EGL context current on the calling
 * thread.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.zalmezo.base.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class AbsRender implements IGLRender, IGLRender.OnRenderStateChangeListener {
    protected static final int COORDS_PER_VERTEX = 3;
    /**
     * Bytes per vertex: 3 floats of 4 bytes, 12 in all; texture coordinates use the same stride,
     * so getTextureData must also give 3 floats per vertex.
     */
    protected final static int vertexStride = COORDS_PER_VERTEX * 4;
    protected String TAG = getClass().getSimpleName();
    /**
     * -1 means no program exists; onEGLInit checks it to skip repeat setup.
     */
    protected int mProgram = -1;
    protected int mVboId = -1;
    protected int mWidth;
    protected int mHeight;

    protected int avPosition;
    protected int afPosition;
    protected int vertexCount;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    @NonNull
    protected abstract float[] getVertextData();

    @NonNull
    protected abstract float[] getTextureData();

    @NonNull
    protected abstract String getFragmentShader();

    @NonNull
    protected abstract String getVertexShader();

    protected int loadShader(int type, String source) {
        int shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);
        return shaderId;
    }

    protected boolean mIsInit;

    @Override
    public boolean isInit() {
        return mIsInit;
    }

    @Override
    public void onEGLInit() {
        // Already set up, so a second call before onDestroy does nothing.
        if (mProgram != -1) {
            return;
        }
        mProgram = GLES20.glCreateProgram();
        // glCreateProgram gives 0 on failure; resetting to -1 lets a later call retry.
        if (mProgram <= 0) {
            mProgram = -1;
            return;
        }
        mIsInit = true;

        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());

        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);

        GLES20.glLinkProgram(mProgram);
        // Example: 12 floats give 4 vertices, the count subclasses pass to glDrawArrays.
        vertexCount = getVertextData().length / 3;

        avPosition = GLES20.glGetAttribLocation(mProgram, "av_Position");
        afPosition = GLES20.glGetAttribLocation(mProgram, "af_Position");

        // GL uploads need direct buffers in native byte order; both buffers must be filled before
        // createVBO copies them.
        vertexBuffer = ByteBuffer.allocateDirect(getVertextData().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(getVertextData());
        vertexBuffer.position(0);

        textureBuffer = ByteBuffer.allocateDirect(getTextureData().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(getTextureData());
        textureBuffer.position(0);

        createVBO();
    }

    @Override
    public int getFrameWidth() {
        return mWidth;
    }

    @Override
    public int getFrameHeight() {
        return mHeight;
    }

    @Override
    public void onCreated() {

    }

    @Override
    public void onFrameSizeChange(int width, int height) {
        LogUtil.i(TAG, "onFrameSizeChange() called with: width = [", width, "], height = [", height, "]");
        mWidth = width;
        mHeight = height;
    }

    protected void createVBO() {
        int[] vbos = new int[1];
        GLES20.glGenBuffers(vbos.length, vbos, 0);
        mVboId = vbos[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVboId);
        // Allocates room for both arrays, then uploads vertices at offset 0 and texture
        // coordinates right after; 12 + 12 floats give 96 bytes, with texture data starting at
        // byte 48. The getters must return the same lengths on every call because sizes are
        // recomputed here.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, getVertextData().length * 4 + getTextureData().length * 4,
                null, GLES20.GL_STATIC_DRAW);

        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, getVertextData().length * 4, vertexBuffer);

        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, getVertextData().length * 4,
                getTextureData().length * 4, textureBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    protected void releaseVBO() {
        if (mVboId != -1) {
            GLES20.glDeleteBuffers(1, new int[]{mVboId}, 0);
            mVboId = -1;
        }
    }

    protected void useVboSetVertext() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVboId);
        GLES20.glVertexAttribPointer(avPosition,
                COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, vertexStride, 0);

        GLES20.glVertexAttribPointer(afPosition,
                COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, vertexStride, getVertextData().length * 4);
        // Unbinding is fine because glVertexAttribPointer records the buffer that was bound when
        // it was called.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void onDestroy() {
        mIsInit = false;
        releaseVBO();
        if (mProgram != -1) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = -1;
        }
    }

    @Override
    public int getFrameSize() {
        // Pixel count, not bytes: 1280 x 720 gives 921600.
        return mWidth * mHeight;
    }

    private OnRenderStateChangeListener mRenderStateChangeListener;

    @Override
    public void setOnRenderStateChangeListener(OnRenderStateChangeListener listener) {
        mRenderStateChangeListener = listener;
    }

    @Override
    public synchronized void onRenderInitComplete(Object data) {
        if (mRenderStateChangeListener != null) {
            mRenderStateChangeListener.onRenderInitComplete(data);
        }
    }

    @Override
    public synchronized void onRenderFrame(Object data) {
        if (mRenderStateChangeListener != null) {
            mRenderStateChangeListener.onRenderFrame(data);
        }
    }

    @Override
    public synchronized void onRenderDestroy(Object data) {
        if (mRenderStateChangeListener != null) {
            mRenderStateChangeListener.onRenderDestroy(data);
        }
    }
}
