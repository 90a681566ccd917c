/*
 * Render that clears its area to transparent black: onDrawFrame sets the viewport from the surface
 * when it has one, then clears color and depth. It also gives AbsRender a full-screen quad and a
 * pass-through shader pair.
 */
package com.zalmezo.media.video.egl;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.zalmezo.base.util.LogUtil;

public class ClearRender extends AbsRender {

    /**
     * Corners in triangle-strip order (top-left, top-right, bottom-left, bottom-right) covering
     * clip space from -1 to 1; static, so every instance shares them.
     */
    static float vertexData[] =
            {
                    -1f, 1f, 0f, // 左上角
                    1f, 1f, 0f, // 右上角
                    -1f, -1f, 0f, // 左下角
                    1f, -1f, 0f // 右下角
            };

    /**
     * The third 0 in each row pads to COORDS_PER_VERTEX so texture data shares the 12-byte stride;
     * the quad's top corners map to t = 1, the top row under GL's bottom-left texture origin.
     */
    static float textureData[] =
            {
                    0f, 1f, 0f, // 左上角
                    1f, 1f, 0f, // 右上角
                    0f, 0f, 0f, // 左下角
                    1f, 0f, 0f// 右下角
            };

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
    public void onDrawFrame(IGLSurface iglSurface) {
        LogUtil.d(TAG, "onDrawFrame() called with: iglSurface = [", iglSurface, "]");
        // With no surface or no viewport, the viewport already in GL state stays in effect.
        if (iglSurface != null && iglSurface.getViewport() != null) {
            GLES20.glViewport(iglSurface.getViewport().getX(), iglSurface.getViewport().getY(), iglSurface.getViewport().getWidth(), iglSurface.getViewport().getHeight());
        }
        // Alpha 0 leaves the cleared area fully transparent.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    final String fragmentShader =
            "#extension GL_OES_EGL_image_external : require //申明使用扩展纹理\n" +
                    " precision mediump float;//精度 为float\n" +
                    " varying vec2 v_texPo;//纹理位置  接收于vertex_shader\n" +
                    " uniform sampler2D  sTexture;\n" +
                    " void main() {\n" +
                    "     gl_FragColor=texture2D(sTexture, v_texPo);\n" +
                    " }";

    @NonNull
    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

    final String vertexShader = "attribute vec4 av_Position;//顶点位置\n" +
            "attribute vec2 af_Position;//纹理位置\n" +
            "varying vec2 v_texPo;//纹理位置  与fragment_shader交互\n" +
            "\n" +
            "void main() {\n" +
            "    v_texPo = af_Position;\n" +
            "    gl_Position = av_Position;\n" +
            "}";

    @NonNull
    @Override
    protected String getVertexShader() {
        return vertexShader;
    }
}
