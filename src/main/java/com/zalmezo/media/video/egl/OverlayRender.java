/*
 * Draws an IOverlay image as a small textured quad over whatever the target already holds.
 * setOverlay does only Java-side work: it computes the quad corners into vertexData slots 12 to 23
 * and raises a volatile flag. The next onDrawFrame, on the GL thread, refills the vertex buffer,
 * rebuilds the VBO and uploads the texture. onEGLInit must run first so the program and sampler
 * location exist. Until an overlay texture exists, onDrawFrame draws nothing.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

public class OverlayRender extends SimpleAssemblyRender implements IOverlayRender {


    final String vertexShader = "attribute vec4 av_Position;//顶点位置\n" +
            "attribute vec2 af_Position;//纹理位置\n" +
            "varying vec2 v_texPo;//纹理位置\n" +
            "void main() {\n" +
            "    v_texPo = af_Position;\n" +
            "    gl_Position = av_Position;\n" +
            "}";

    final String fragmentShader = "precision mediump float;\n" +
            "varying vec2 v_texPo;//纹理位置  接收于vertex_shader\n" +
            "uniform sampler2D  sTexture;\n" +
            "void main(){\n" +
            "    gl_FragColor=texture2D(sTexture, v_texPo);\n" +
            "}";

    /**
     * Holds 24 floats: slots 0 to 11 are a full-screen quad and slots 12 to 23 are the overlay
     * quad written by caculateOverlayPosition. Drawing reads only the second half. Texture
     * coordinates are read from byte 96 (24 floats × 4), right after this array.
     */
    float[] vertexData = new float[]{
            -1f, 1f, 0.0f,   // top left
            1f, 1f, 0.0f,   // top right
            -1f, -1f, 0.0f,   // bottom left
            1f, -1f, 0.0f,
            0f, 0f, 0.0f,   // top left
            0f, 0f, 0.0f,   // top right
            0f, 0f, 0.0f,   // bottom left
            0f, 0f, 0.0f    // bottom right
    };

    float[] textureData = new float[]{
            0f, 1f, 0.0f,
            1f, 1f, 0.0f,
            0f, 0f, 0.0f,
            1f, 0f, 0.0f
    };
    static final int COORDS_PER_VERTEX = 3;
    private final int vertexCount = vertexData.length / COORDS_PER_VERTEX;
    /**
     * Three floats of 4 bytes each give 12 bytes between consecutive vertices, for both the
     * position and the texture attribute.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;
    private int mSamplerLoc;
    private int overlayTextureId;
    protected IOverlay mOverlay;
    /**
     * Set by setOverlay; the next onDrawFrame, on the GL thread, re-uploads the quad and texture.
     */
    private volatile boolean mOverlayChanged;

    public OverlayRender() {
        super();
        // -1 marks that no texture exists; both createOverlayTextureId and onDrawFrame test for
        // it.
        overlayTextureId = -1;
    }

    @Override
    public void onEGLInit() {
        // Base init must run first because mProgram has to exist for the sampler lookup. The
        // texture is created only if an overlay is already set; one set later is uploaded by
        // onDrawFrame.
        super.onEGLInit();
        mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "sTexture");
        createOverlayTextureId();
    }


    @Override
    public void onFrameSizeChange(int w, int h) {
        super.onFrameSizeChange(w, h);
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
    public void setOverlay(IOverlay mOverlay) {
        this.mOverlay = mOverlay;
        caculateOverlayPosition();
        mOverlayChanged = true;
    }

    protected void caculateOverlayPosition() {
        // The height is fixed at 0.125 NDC and the width scales by the pixel aspect ratio. A
        // 200x50 overlay gives w = 0.5, so at bottom_right (2/3, -7/8) the quad spans x
        // 0.4167..0.9167 and y -0.9375..-0.8125. mOverlay must be non-null here.
        float w = mOverlay.getOverlayWidth() * 1f / mOverlay.getOverlayHeight() * 0.125f;
        // The corners are written bottom-left, bottom-right, top-left, top-right. Paired with
        // textureData, the top edge gets t = 0, so the buffer's first row appears at the top.
        vertexData[12] = mOverlay.getPosition().mAreaCenterX - w / 2;
        vertexData[13] = mOverlay.getPosition().mAreaCenterY - 0.125f / 2;
        vertexData[14] = 0.0f;
        vertexData[15] = mOverlay.getPosition().mAreaCenterX + w / 2;
        vertexData[16] = mOverlay.getPosition().mAreaCenterY - 0.125f / 2;
        vertexData[17] = 0.0f;

        vertexData[18] = mOverlay.getPosition().mAreaCenterX - w / 2;
        vertexData[19] = mOverlay.getPosition().mAreaCenterY + 0.125f / 2;
        vertexData[20] = 0.0f;
        vertexData[21] = mOverlay.getPosition().mAreaCenterX + w / 2;
        vertexData[22] = mOverlay.getPosition().mAreaCenterY + 0.125f / 2;
        vertexData[23] = 0.0f;
    }

    @Override
    public IOverlay getOverlay() {
        return mOverlay;
    }

    protected void createOverlayTextureId() {
        // Any previous texture is deleted first, so repeated uploads do not pile up textures, and
        // a null overlay leaves the id at -1.
        if (overlayTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{overlayTextureId}, 0);
            overlayTextureId = -1;
        }
        if (mOverlay == null) {
            return;
        }
        // glTexImage2D reads width × height × 4 bytes from the buffer; for example, 200x50 needs
        // 40000 bytes. CLAMP_TO_EDGE with a non-mipmap LINEAR filter is what OpenGL ES 2.0
        // requires for non-power-of-two sizes.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        overlayTextureId = textures[0];
        int mcTargetType = GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(mcTargetType, overlayTextureId);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mcTargetType, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexImage2D(mcTargetType, 0, GLES20.GL_RGBA, mOverlay.getOverlayWidth(),
                mOverlay.getOverlayHeight(), 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, mOverlay.getOverlayByBuffer());
        GLES20.glBindTexture(mcTargetType, 0);
    }

    @Override
    public void onDrawFrame(IGLSurface glSurface) {
        // If the flag is raised before init, it stays raised until the first frame after init. It
        // is cleared before the rebuild, so a setOverlay arriving during the rebuild raises it
        // again and is picked up on the next frame.
        if (mOverlayChanged && isInit()) {
            mOverlayChanged = false;
            // Order matters: vertexBuffer gets the new corners before the VBO is released and
            // recreated, and the texture is uploaded last.
            vertexBuffer.put(vertexData).position(0);
            releaseVBO();
            createVBO();
            createOverlayTextureId();
        }
        // With no overlay set, nothing is drawn and the frame is left as it was.
        if (overlayTextureId == -1) {
            return;
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVboId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
        // Points the sampler at texture unit 0, the unit whose binding glBindTexture changes while
        // it is the active unit.
        GLES20.glUniform1i(mSamplerLoc, 0);
        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);
        // The byte offset 12 × 4 = 48 skips the full-screen quad's 12 floats, so only the overlay
        // corners are fed to av_Position.
        GLES20.glVertexAttribPointer(avPosition, 3, GLES20.GL_FLOAT,
                false, vertexStride, 12 * 4);
        GLES20.glVertexAttribPointer(afPosition, 3, GLES20.GL_FLOAT, false,
                vertexStride, getVertextData().length * 4);
        // Four strip vertices form the two triangles of the overlay rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Resets both bindings to 0, so the next render starts with neither this texture nor this
        // buffer bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @NonNull
    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

    @NonNull
    @Override
    protected String getVertexShader() {
        return vertexShader;
    }

}
