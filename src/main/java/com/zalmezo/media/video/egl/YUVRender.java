/*
 * Draws YUV 4:2:0 video frames taken from a queue: preDrawFrame polls one frame, onDrawFrame
 * splits its bytes into separate Y, U and V planes and uploads them as three luminance textures,
 * and the fragment shader converts them to RGB on a full-screen quad. drawFrameComplete then
 * passes the same frame to the output queue. onFrameSizeChange must run before drawing, since it
 * sizes the plane buffers, and a frame is drawn only when its length equals their combined size.
 * onEGLInit creates the textures and looks up the shader locations that onDrawFrame uses, and
 * onDestroy deletes the textures.
 */
package com.zalmezo.media.video.egl;

import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.video.FrameData;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class YUVRender extends AbsRender {
    /**
     * 网格顶点
     */
    static float[] vertexData = new float[] {
        -1.0f, -1.0f, 0,
        1.0f, -1.0f, 0,
        -1.0f, 1.0f, 0,
        1.0f, 1.0f, 0
    };
    /**
     * 纹理顶点
     * <p>
     * 纹理坐标以图片的左上角为0,0点，而渲染以OpenGL左下角为0,0点，所以顶点顺序上下翻转
     * // A(0,1)                B(1,1)
     * // C(0,0)                D(1,0)
     */
    static float[] textureData =
        new float[] {
            0f, 1f, 0,
            1f, 1f, 0,
            0f, 0f, 0,
            1f, 0f, 0};

    /**
     * 顶点着色器
     */
    private static final String vertex_shader =
        "attribute vec4 av_Position;//顶点位置\n"
            + "attribute vec2 af_Position;//纹理位置\n"
            + "varying vec2 v_texPo;//纹理位置  与fragment_shader交互\n"
            + "void main() {\n"
            + "    v_texPo = af_Position;\n"
            + "    gl_Position = av_Position;\n"
            + "}";

    /**
     * Each plane is read from the red channel, because luminance textures replicate the value
     * there; U and V are centered by subtracting 0.5. For example, sampled y = 0.5, u = 0.5 and v
     * = 0.5 give u = v = 0 and the gray output (0.5, 0.5, 0.5).
     */
    private static final String fragment_shader =
        "precision mediump float;//精度 为float\n"
            + "varying vec2 v_texPo;//纹理位置  接收于vertex_shader\n"
            + "uniform sampler2D sampler_y;//纹理y\n"
            + "uniform sampler2D sampler_u;//纹理u\n"
            + "uniform sampler2D sampler_v;//纹理v\n"
            + "\n"
            + "void main() {\n"
            + "    //yuv420->rgb\n"
            + "    float y,u,v;\n"
            + "    y = texture2D(sampler_y,v_texPo).r;\n"
            + "    u = texture2D(sampler_u,v_texPo).r- 0.5;\n"
            + "    v = texture2D(sampler_v,v_texPo).r- 0.5;\n"
            + "    vec3 rgb;\n"
            + "    rgb.r = y + 1.403 * v;\n"
            + "    rgb.g = y - 0.344 * u - 0.714 * v;\n"
            + "    rgb.b = y + 1.770 * u;\n"
            + "\n"
            + "    gl_FragColor=vec4(rgb,1);\n"
            + "}";
    protected int[] textureId_yuv; //y,u,v三个纹理
    protected ByteBuffer mYBuffer, mUBuffer, mVBuffer;
    /**
     * The frame polled by the latest preDrawFrame, or null when the input queue was empty;
     * onDrawFrame and drawFrameComplete both work on this same object.
     */
    FrameData mFrameData = null;
    protected LinkedBlockingQueue<FrameData> mDataInQueue;
    protected LinkedBlockingQueue<FrameData> mDataOutQueue;
    /**
     * Uniform locations of the three samplers, looked up once in onEGLInit and given texture unit
     * numbers on each drawn frame.
     */
    protected int sampler_y; //与着色器交互
    protected int sampler_u;
    protected int sampler_v;

    public YUVRender(LinkedBlockingQueue<FrameData> dataInQueue, LinkedBlockingQueue<FrameData> dataOutQueue) {
        mDataInQueue = dataInQueue;
        mDataOutQueue = dataOutQueue;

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

    @Override
    public void onFrameSizeChange(final int width, final int height) {
        LogUtil.d(TAG, "onFrameSizeChange() called with: width = [", width, "], height = [", height, "]");
        super.onFrameSizeChange(width, height); //设置帧的尺寸 （变）

        //多用于缓冲，减少重复创建对象
        mYBuffer = ByteBuffer.allocate(width * height);  //y分量
        // For a 640x480 frame this gives Y 307200 bytes and U and V 76800 each, 460800 in total,
        // which is the only frame length onDrawFrame accepts. Integer division rounds the chroma
        // buffers down when width * height is not a multiple of 4.
        mUBuffer = ByteBuffer.allocate(width * height / 4);  //y: u,v = 4:1
        mVBuffer = ByteBuffer.allocate(width * height / 4);
    }

    @Override
    public void onEGLInit() {
        super.onEGLInit();

        //着色器变量位置
        avPosition = GLES20.glGetAttribLocation(mProgram, "av_Position");
        // These lookups need mProgram to be the linked program built from the shaders above; a
        // name that is not found yields -1.
        afPosition = GLES20.glGetAttribLocation(mProgram, "af_Position");
        sampler_y = GLES20.glGetUniformLocation(mProgram, "sampler_y");
        sampler_u = GLES20.glGetUniformLocation(mProgram, "sampler_u");
        sampler_v = GLES20.glGetUniformLocation(mProgram, "sampler_v");
        //创建3个纹理
        textureId_yuv = new int[3];
        GLES20.glGenTextures(3, textureId_yuv, 0);
        //绑定纹理
        for (int id : textureId_yuv) {
            // Only the sampling parameters are set here; each texture's storage is allocated and
            // filled by glTexImage2D on every drawn frame.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);

            //S, T 轴的拉伸方式
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //设置 缩小过滤  放大过滤
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        }
    }

    public void preDrawFrame() {
        //从输入队列获取frame数据
        mFrameData = mDataInQueue.poll();
        if (mFrameData != null) {
            Log.e(TAG, "preDrawFrame: framedatav2=" + mFrameData.mData);
        }
    }

    public void drawFrameComplete() {
        //数据已经渲染完成，添加到队列
        if (mDataOutQueue != null) {
            // LinkedBlockingQueue rejects null with a NullPointerException, so this needs a frame
            // from preDrawFrame; the frame is passed on whether or not onDrawFrame accepted its
            // length.
            mDataOutQueue.offer(mFrameData);
            LogUtil.d(TAG, "mDataOutQueue poll size:", mDataOutQueue.size());

        }
    }


    /**
     * @param iglSurface 指定显示区域，为null时不设置视口
     */
    @Override
    public void onDrawFrame(IGLSurface iglSurface) {
        LogUtil.d(TAG, "onDrawFrame() called ");
        // Nothing is drawn until onFrameSizeChange has set a positive size and allocated the plane
        // buffers.
        if (mWidth > 0 && mHeight > 0 && mYBuffer != null && mUBuffer != null && mVBuffer != null) {
            if (mFrameData == null) {
                return; //跳过剩下的
            }
            LogUtil.d(TAG, "mDataInQueue poll size:", mDataInQueue.size());
            // The length must equal the three buffer sizes together, so each copy below fills its
            // plane exactly; a mismatch, such as a frame that arrives before a resize, goes to the
            // warning branch instead.
            if (mFrameData != null && mFrameData.mData != null && mFrameData.mLen == mYBuffer.limit() + mUBuffer.limit() + mVBuffer.limit()) { //防止野指针
                // Any other format fills nothing, so the uploads below reuse the bytes left in the
                // buffers from the last frame that was drawn.
                switch (mFrameData.mImageFormat) {
                    case ImageFormat.NV21:
                        Log.e(TAG, "onDrawFrame: NV12");
                        //转码
                        mYBuffer.put(mFrameData.mData, 0, mFrameData.mLen * 2 / 3);
                        // Chroma follows Y as interleaved V/U byte pairs.
                        for (int i = mFrameData.mLen * 2 / 3; i + 1 < mFrameData.mLen; i += 2) {
                            // With 460800 bytes, chroma starts at 307200; the bytes at even
                            // offsets from there go to V and the odd ones to U, 76800 each, which
                            // fills both buffers exactly.
                            mVBuffer.put(mFrameData.mData[i]);
                            mUBuffer.put(mFrameData.mData[i + 1]);
                        }
                        break;
                    case ImageFormat.YV12:
                        Log.e(TAG, "onDrawFrame: YV12");
                        //转码
                        mYBuffer.put(mFrameData.mData, 0, mFrameData.mLen * 2 / 3);
                        // The V plane comes before the U plane.
                        mVBuffer.put(mFrameData.mData, mFrameData.mLen * 2 / 3, mFrameData.mLen / 6);
                        // For 460800 bytes, V is bytes 307200 to 383999 and U starts at 384000,
                        // each mLen / 6 = 76800 long.
                        mUBuffer.put(mFrameData.mData, mFrameData.mLen * 5 / 6, mFrameData.mLen / 6);
                        break;
                }

                // The puts leave each position at its end; rewinding to 0 lets glTexImage2D read
                // from the first byte.
                mYBuffer.position(0);
                mVBuffer.position(0);
                mUBuffer.position(0);

                if (iglSurface != null && iglSurface.getViewport() != null) {
                    GLES20.glViewport(iglSurface.getViewport().getX(), iglSurface.getViewport().getY(), iglSurface.getViewport().getWidth(), iglSurface.getViewport().getHeight());
                }
                // 清屏
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glUseProgram(mProgram);

                //指定当前的顶点数据
                GLES20.glEnableVertexAttribArray(avPosition);
                // Stride 12 is three floats of 4 bytes each; the texture attribute also passes
                // three components, and the shader's vec2 uses only the first two.
                GLES20.glVertexAttribPointer(avPosition, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

                //指定当前纹理数据
                GLES20.glEnableVertexAttribArray(afPosition);
                GLES20.glVertexAttribPointer(afPosition, 3, GLES20.GL_FLOAT, false, 12, textureBuffer);

                //第一次绑定纹理index
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0); //指定第一个通道，在代码中需要GL_TEXTURE0 0通道，1通道。。。
                // Unit 0 holds the full-size Y plane, and units 1 and 2 hold U and V at half width
                // and half height, matching the 4:1 buffer sizes; the uniforms below point each
                // sampler at its unit.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth, mHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mYBuffer);
                //第二次绑定纹理
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1); //指定第二个通道
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[1]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth / 2, mHeight / 2, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mUBuffer);
                //第三次绑定纹理
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2); //指定第三个通道
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId_yuv[2]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mWidth / 2, mHeight / 2, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mVBuffer);
                GLES20.glUniform1i(sampler_y, 0);  //把纹理单元索引传递给着色器

                GLES20.glUniform1i(sampler_u, 1);

                GLES20.glUniform1i(sampler_v, 2);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

                // clear resets the position to 0 and the limit to the capacity, which is the size
                // set in onFrameSizeChange, so the length check still matches on the next frame;
                // the bytes themselves are not erased.
                mYBuffer.clear();
                mUBuffer.clear();
                mVBuffer.clear();
                GLES20.glDisableVertexAttribArray(afPosition);
                GLES20.glDisableVertexAttribArray(avPosition);
            } else {
                int frameLen = mFrameData != null && mFrameData.mData != null ? mFrameData.mData.length : 0;
                // Only a warning is logged; nothing is cleared or drawn for this frame.
                LogUtil.w(TAG, "frame length ", frameLen, ", buffer length ", mYBuffer.limit() + mUBuffer.limit() + mVBuffer.limit(), " not match, wait for onFrameSizeChange() called");
            }
        }
    }


    @Override
    public void onDestroy() {
        //删除纹理
        GLES20.glDeleteTextures(3, textureId_yuv, 0);
        super.onDestroy();
    }
}
