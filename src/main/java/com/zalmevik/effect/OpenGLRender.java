/*
 * Every GL object here belongs to the context that was current when init ran, so all calls must
 * come on that thread. init allocates the two frame-sized textures, one framebuffer object and two
 * copy programs. Each draw attaches its target texture to that single framebuffer, sets the
 * viewport, draws a full-viewport quad with the program matching the input's texture type, and
 * then rebinds framebuffer 0. The read-back and mask textures are made lazily on first use.
 * preProcess returns -1 before init and after destroy.
 */
package com.zalmevik.effect;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.PortraitMattingNew;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL work around the effect engine, on the frame thread's GL context: two frame-sized RGBA
 * textures (0 for the input copy, 1 for the engine's output), copies of the input texture (plain or
 * external OES) into them, a scaled-down RGBA read-back for matting and face detection, and the
 * matting mask applied as alpha.
 */
public class OpenGLRender {
    /**
     * Passes positions and texture coordinates straight through. Both fragment programs share it.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n";
    private static final String FRAGMENT_2D =
            "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    /**
     * An external OES texture can only be sampled through samplerExternalOES with this extension
     * enabled, so it needs its own program.
     */
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTexCoord;\nuniform samplerExternalOES uTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    /**
     * Four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. Together they cover the whole viewport.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners match QUAD one for one with no flip, so a copy keeps the input's row order.
     */
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Texture ids are 0 until init and again after destroy; preProcess tests index 0 against that.
     */
    private final int[] textures = new int[2];
    /**
     * One framebuffer object serves every draw. Each call reattaches its own target, so none may
     * assume an earlier attachment.
     */
    private final int[] frameBuffer = new int[1];
    /**
     * Recreated whenever the requested read-back size changes; resizeWidth and resizeHeight record
     * the size it was made at.
     */
    private final int[] resizeTexture = new int[1];
    private final int[] maskTexture = new int[1];
    private int program2d;
    private int programOes;
    private int width;
    private int height;
    private int resizeWidth;
    private int resizeHeight;
    private ByteBuffer resizeBuffer;
    private final FloatBuffer quad = floats(QUAD);
    private final FloatBuffer texCoords = floats(TEX);

    public OpenGLRender(Context context) {
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            allocateTexture(texture, width, height);
        }
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        program2d = createProgram(FRAGMENT_2D);
        programOes = createProgram(FRAGMENT_OES);
    }

    /** Draws the input into texture 0 at width x height; the texture id, or -1. */
    public int preProcess(int inputTexture, int width, int height, boolean isExternalOES) {
        if (textures[0] == 0) {
            return -1;
        }
        // The viewport takes the caller's size, while texture 0 keeps the size given to init.
        draw(inputTexture, isExternalOES, textures[0], width, height);
        return textures[0];
    }

    public int getTexture(int index) {
        // Any index outside 0..1 gives -1; for example, 2 gives -1.
        return index >= 0 && index < textures.length ? textures[index] : -1;
    }

    /** The texture scaled to resizeWidth x resizeHeight, read back as RGBA rows. */
    public ByteBuffer getResizeOutputTextureBuffer(int texture, int width, int height,
            int resizeWidth, int resizeHeight, boolean isExternalOES) {
        if (resizeTexture[0] == 0 || this.resizeWidth != resizeWidth || this.resizeHeight != resizeHeight) {
            if (resizeTexture[0] != 0) {
                GLES20.glDeleteTextures(1, resizeTexture, 0);
            }
            GLES20.glGenTextures(1, resizeTexture, 0);
            allocateTexture(resizeTexture[0], resizeWidth, resizeHeight);
            this.resizeWidth = resizeWidth;
            this.resizeHeight = resizeHeight;
            // Four bytes per RGBA pixel, so 128 x 224 needs 114688 bytes. The buffer is direct so
            // GL can write into it.
            resizeBuffer = ByteBuffer.allocateDirect(resizeWidth * resizeHeight * 4).order(ByteOrder.nativeOrder());
        }
        draw(texture, isExternalOES, resizeTexture[0], resizeWidth, resizeHeight);
        // draw unbound the framebuffer but left the resize texture attached, so rebinding makes
        // glReadPixels read that texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // Android's glReadPixels writes from the buffer's position, so the position is reset
        // before the read. It is reset again afterwards so the reader starts at the first byte,
        // which holds the bottom row in GL order.
        resizeBuffer.position(0);
        GLES20.glReadPixels(0, 0, resizeWidth, resizeHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resizeBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        resizeBuffer.position(0);
        return resizeBuffer;
    }

    /** Writes the mask into the target texture's alpha, scaled to the texture. */
    public void drawMattingMask(PortraitMattingNew.MattingMask mask, int targetTexture) {
        if (mask == null || mask.getBuffer() == null) {
            return;
        }
        if (maskTexture[0] == 0) {
            GLES20.glGenTextures(1, maskTexture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // glTexImage2D reallocates on every call, so masks of any size fit. An alpha-only texture
        // samples as black with the mask value in alpha.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, mask.getWidth(), mask.getHeight(), 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, mask.getBuffer());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, targetTexture, 0);
        // The viewport uses the size from init, so the target must be one of the frame-sized
        // textures.
        GLES20.glViewport(0, 0, width, height);
        // Only alpha is written; the target's colour stays and its alpha is replaced by the scaled
        // mask. The mask is restored afterwards because colour-mask state persists in the context
        // for later draws.
        GLES20.glColorMask(false, false, false, true);
        drawQuad(program2d, GLES20.GL_TEXTURE_2D, maskTexture[0]);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroy() {
        GLES20.glDeleteTextures(2, textures, 0);
        // Zeroed ids make preProcess return -1 after destroy.
        textures[0] = textures[1] = 0;
        if (resizeTexture[0] != 0) {
            GLES20.glDeleteTextures(1, resizeTexture, 0);
            resizeTexture[0] = 0;
        }
        if (maskTexture[0] != 0) {
            GLES20.glDeleteTextures(1, maskTexture, 0);
            maskTexture[0] = 0;
        }
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glDeleteProgram(program2d);
        GLES20.glDeleteProgram(programOes);
    }

    private void draw(int inputTexture, boolean isExternalOES, int targetTexture, int w, int h) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, targetTexture, 0);
        GLES20.glViewport(0, 0, w, h);
        // The OES program and target must be chosen together, since a texture can only be bound to
        // its own target.
        drawQuad(isExternalOES ? programOes : program2d,
                isExternalOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void drawQuad(int program, int target, int texture) {
        GLES20.glUseProgram(program);
        // The uTexture sampler is never set, so it keeps its linked default of 0, which is the
        // unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(target, 0);
    }

    private static void allocateTexture(int texture, int w, int h) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates storage without content. Clamp-to-edge wrapping is needed because
        // GLES 2 only samples non-power-of-two textures with it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int createProgram(String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleted shaders stay attached to the linked program until the program itself is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // Client-side vertex arrays on Android need a direct buffer in native byte order, 4 bytes
        // per float. The position is reset to 0 so the pointer reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
