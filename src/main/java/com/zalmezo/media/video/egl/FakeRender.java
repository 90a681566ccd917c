/*
 * Hands a pass-through shader pair and a full-screen quad to the SimpleAssemblyRender base through
 * overrides of its four protected getters, so that a 2D texture bound as sTexture is sampled
 * across the whole clip space.
 */
package com.zalmezo.media.video.egl;

import androidx.annotation.NonNull;

public class FakeRender extends SimpleAssemblyRender {

    /**
     * Copies af_Position into the varying v_texPo and passes av_Position through untransformed, so
     * the quad's clip-space corners land exactly where vertexData puts them.
     */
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

    /**
     * Static, so every instance shares this one array. The order top-left, top-right, bottom-left,
     * bottom-right is the zigzag a triangle strip needs to form two triangles covering -1..1 on
     * both axes.
     */
    static float[] vertexData = {
            -1f, 1f, 0.0f,   // top left
            1f, 1f, 0.0f,   // top right
            -1f, -1f, 0.0f,   // bottom left
            1f, -1f, 0.0f    // bottom right
    };

    /**
     * Three floats per vertex, with the third always 0, paired row by row with vertexData.
     * Top-left (-1, 1) gets (0, 1), so the texture's v = 1 row ends up at the top.
     */
    static float[] textureData = new float[]{
            0f, 1f, 0.0f,
            1f, 1f, 0.0f,
            0f, 0f, 0.0f,
            1f, 0f, 0.0f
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
