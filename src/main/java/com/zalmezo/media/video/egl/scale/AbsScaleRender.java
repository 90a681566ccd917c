/*
 * Renders a frame texture onto a quad whose vertices are recomputed whenever the frame-to-viewport
 * size ratios change. On each draw, onDrawFrame compares the current ratios with the last applied
 * ones. Only when they differ and every size is nonzero does it call the subclass's onScaleChange
 * to rewrite vertexData, before handing off to the inherited drawing. Frame size changes are also
 * forwarded to mSubRender when one is set.
 */
package com.zalmezo.media.video.egl.scale;

import androidx.annotation.NonNull;

import com.zalmezo.base.util.LogUtil;
import com.zalmezo.media.video.egl.IGLSurface;
import com.zalmezo.media.video.egl.SimpleAssemblyRender;

/**
 * 缩放功能的基类：帧与画布的宽高比变化时，由子类重新计算顶点坐标。
 */
public abstract class AbsScaleRender extends SimpleAssemblyRender {

    /**
     * Four vertices of x, y, z: indices 0, 3, 6, 9 hold x and 1, 4, 7, 10 hold y. Each instance
     * has its own copy, and subclasses overwrite it in place.
     */
    float[] vertexData = {
            -1f, 1f, 0f,
            1f, 1f, 0f,
            -1f, -1f, 0f,
            1f, -1f, 0f
    };

    /**
     * Shared by all instances and returned as is; the top vertices take texture v = 1 and the
     * bottom ones v = 0.
     */
    static float[] textureData = {
            0f, 1f, 0f,
            1f, 1f, 0f,
            0f, 0f, 0f,
            1f, 0f, 0f
    };

    @Override
    public void onEGLInit() {
        super.onEGLInit();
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

    final String vertexShader = "attribute vec4 av_Position;//顶点位置\n" +
            "attribute vec2 af_Position;//纹理位置\n" +
            "varying vec2 v_texPo;//纹理位置  与fragment_shader交互\n" +
            "\n" +
            "void main() {\n" +
            "    v_texPo = af_Position;\n" +
            "    gl_Position = av_Position;\n" +
            "}";
    final String fragmentShader = "#extension GL_OES_EGL_image_external : require //申明使用扩展纹理\n" +
            " precision mediump float;//精度 为float\n" +
            " varying vec2 v_texPo;//纹理位置  接收于vertex_shader\n" +
            " uniform sampler2D  sTexture;\n" +
            " void main() {\n" +
            "     gl_FragColor=texture2D(sTexture, v_texPo);\n" +
            " }";

    @Override
    public void onFrameSizeChange(int width, int height) {
        super.onFrameSizeChange(width, height);
        if(mSubRender != null){
            mSubRender.onFrameSizeChange(width, height);
        }
    }

    /**
     * Last ratios passed to onScaleChange; starting at 1 means a frame already matching the
     * viewport, e.g. 1080x1080 on 1080x1080, never triggers a recompute and keeps the default full
     * quad.
     */
    private float mWidthScale = 1;
    private float mHeightScale = 1;

    @Override
    public void onDrawFrame(int textureId, IGLSurface iglSurface) {
        if (iglSurface != null && iglSurface.getViewport() != null) {
            // Float division, so a zero viewport width gives Infinity or NaN rather than throwing;
            // NaN never equals the stored ratio, and the check below catches both cases.
            float newScaleW = mWidth * 1f / iglSurface.getViewport().getWidth();
            float newScaleH = mHeight * 1f / iglSurface.getViewport().getHeight();
            if (newScaleW != mWidthScale || newScaleH != mHeightScale) {
                if (newScaleW == 0 || newScaleH == 0 || mWidth == 0 || mHeight == 0 || iglSurface.getViewport().getWidth() == 0 || iglSurface.getViewport().getHeight() == 0) {
                    LogUtil.e(TAG, "onScaleChange error ", "], scaleW = [", newScaleW, "], scaleH = [", newScaleH
                            , "], mWidth = [", mWidth, "], mHeight = [", mHeight, "], iglSurface.getViewport().getWidth() = [", iglSurface.getViewport().getWidth()
                            , "], iglSurface.getViewport().getHeight() = [", iglSurface.getViewport().getHeight(), "]");
                    // Returns without drawing this frame and without storing the ratios, so the
                    // comparison fires again on the next frame.
                    return;
                }
                onScaleChange(iglSurface, newScaleW, newScaleH, mWidth, mHeight, iglSurface.getViewport().getWidth(), iglSurface.getViewport().getHeight());
                // Stored only after onScaleChange has rewritten the vertices, so the same ratios
                // are not recomputed on every frame.
                mWidthScale = newScaleW;
                mHeightScale = newScaleH;
            }
        }
        super.onDrawFrame(textureId, iglSurface);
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

    /**
     * newScaleW / newScaleH: 帧宽高与画布宽高之比
     * frameW, frameH: 帧的宽高
     * surfaceW, surfaceH: 画布的宽高
     */
    protected abstract void onScaleChange(IGLSurface iglSurface, float newScaleW, float newScaleH, int frameW, int frameH, int surfaceW, int surfaceH);
}
