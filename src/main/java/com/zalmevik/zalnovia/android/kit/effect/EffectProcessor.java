/*
 * Runs EffectRenderHelper's beauty, matting and virtual-background effects as a stage of the video
 * pipeline. processFrame initializes the effect SDK and its GL objects on the first frame seen
 * while effects are enabled, and tears them down on a frame that arrives with effects disabled.
 * Otherwise it draws the frame into an RGBA framebuffer, passes that texture to the helper, and
 * wraps the returned texture as a new I420 frame. sdkInitialized records the last attempt: a
 * failure stops retries until a disabled frame or processStop runs destroy. All GL work happens
 * inside processFrame and releaseSurface, so these need a thread with a current GL context.
 */
package com.zalmevik.zalnovia.android.kit.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;

import com.zalmevik.effect.EffectRenderHelper;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.PipedVideoProcessor;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.YuvConverter;

public class EffectProcessor extends PipedVideoProcessor {
    private static final String TAG = "EffectProcessor";

    /**
     * Uninitialized means an attempt may be made; Failed blocks further attempts until destroy
     * resets the state.
     */
    private enum InitialResult {
        Uninitialized,
        Success,
        Failed
    }

    private final EffectHandler effectProcessor;
    private EffectCallback callback;
    /**
     * Rotated size of the last frame seen by initEffectSDK, compared on each frame to detect a
     * resolution change.
     */
    private int frameWidth, frameHeight;
    private InitialResult sdkInitialized = InitialResult.Uninitialized;

    public EffectProcessor(Context context) {
        super(false);
        effectProcessor = new EffectRenderHelper(context);
    }

    public void setLicensePath(String licensePath) {
        effectProcessor.setLicensePath(licensePath);
    }

    public void setPortraitMattingOn(boolean enable) {
        effectProcessor.setPortraitMattingOn(enable);
    }

    public void setFaceDetectEnable(boolean enable) {
        effectProcessor.setFaceDetectEnable(enable);
    }

    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int delayMs) {
        if (callback != null) {
            // A non-null callback is adapted through a method reference to the helper's callback
            // type; null is forwarded as is, along with delayMs.
            effectProcessor.setPortraitFaceCallback(callback::onPortraitFace, delayMs);
        } else {
            effectProcessor.setPortraitFaceCallback(null, delayMs);
        }
    }

    public void setVirtualBackground(Bitmap bg) {
        effectProcessor.setVirtualBackground(bg);
    }

    public void setEffectCallback(EffectCallback callback) {
        this.callback = callback;
    }

    public boolean isEnabled() {
        return effectProcessor.isEnabled();
    }

    /**
     * Maps OPEN to 1, UPDATE to 2, and CLOSE to 0, for example setFaceBeauty(FILTER_SODA, UPDATE,
     * 0.5f) sends "FILTER_SODA", 2, 0.5f to the helper.
     */
    private int convertStatus(HiCloudRTCBase.VideoEffectStatus status) {
        int ret = 0;
        switch (status) {
            case OPEN:
                ret = 1;
                break;
            case UPDATE:
                ret = 2;
                break;
        }
        return ret;
    }

    public void setFaceBeauty(HiCloudRTCBase.VideoEffectType type, HiCloudRTCBase.VideoEffectStatus status, float arg) {
        HiCloudLog.d(TAG, "setFaceBeauty:[" + type.name() + "," + status + "," + arg + "]");
        effectProcessor.setFaceBeauty(type.name(), convertStatus(status), arg);
    }

    private void initEffectSDK(int width, int height) {
        // While effects are disabled or after a failed attempt the size fields are not updated
        // either, so the first frame after a reset counts as a size change.
        if (!isEnabled() || sdkInitialized == InitialResult.Failed) {
            return;
        }
        // The size is compared before it is overwritten, so a frame going from 1280x720 to
        // 720x1280 notifies the helper and resizes the framebuffer without reinitializing.
        boolean surfaceChanged = width != frameWidth || height != frameHeight;
        this.frameWidth = width;
        this.frameHeight = height;
        if (sdkInitialized == InitialResult.Success) {
            if (surfaceChanged) {
                HiCloudLog.d(TAG, "frame resolution changed to:" + width + "x" + height);
                onCameraChanged();

                if (workingBuffer != null) {
                    workingBuffer.setSize(width, height);
                }
            }
            return;
        }
        HiCloudLog.d(TAG, "initEffectSDK");
        // effect sdk not initialized successfully yet. testing here.
        boolean ok = initEffectSDKModule(width, height);
        if (ok) {
            initSurface(width, height);
            sdkInitialized = InitialResult.Success;
        } else {
            sdkInitialized = InitialResult.Failed;
        }
        if (callback != null) {
            callback.onStatus(ok);
        }
        HiCloudLog.d(TAG, "initEffectSDK done");
    }

    /**
     * With force false, teardown happens only when effects are disabled. processFrame calls this
     * on every frame, so disabling effects releases everything on the next frame.
     */
    private void destroyEffectSDK(boolean force) {
        if (force || !isEnabled()) {
            destroy();
        }
    }

    private void destroy() {
        // This guard makes repeated calls harmless. The Failed state also passes, which resets it
        // to Uninitialized so a later enable retries initialization.
        if (sdkInitialized != InitialResult.Uninitialized) {
            HiCloudLog.d(TAG, "destroy");
            destroyEffectSDK();
            releaseSurface();
            sdkInitialized = InitialResult.Uninitialized;
            HiCloudLog.d(TAG, "destroy finish");
        }
    }

    public boolean initEffectSDKModule(int width, int height) {
        boolean result = effectProcessor.initEffectSDK(width, height);
        return result;
    }

    public void destroyEffectSDK() {
        effectProcessor.destroyEffectSDK();
    }

    public void onCameraChanged() {
        effectProcessor.onFrameChanged();
    }

    @Override
    public void processStart() {
        // do nothing
    }

    @Override
    public void processStop() {
        // Tears down regardless of whether effects are still enabled.
        destroyEffectSDK(true);
    }

    /**
     * 释放滤镜效果处理器对象
     */
    @Override
    public void dispose() {
        // Only the helper is released here; the framebuffer and drawers are released by destroy,
        // reached through processStop or a disabled frame.
        effectProcessor.dispose();
    }

    @Override
    public int getSequence() {
        return 1;
    }

    @Override
    public VideoFrame processFrame(VideoFrame inputFrame) {
        // Initialization runs before the disable check, so a frame arriving right after effects
        // are switched off passes through unchanged while resources are freed.
        initEffectSDK(inputFrame.getRotatedWidth(), inputFrame.getRotatedHeight());
        destroyEffectSDK(false);
        if (sdkInitialized != InitialResult.Success || !isEnabled()) {
            return inputFrame;
        }
        return processEffect(inputFrame);
    }

    private VideoFrame processEffect(VideoFrame inputFrame) {
        // Builds a vertical flip about the texture centre. Pre-operations apply in reverse, so y
        // is shifted by -0.5, negated, then shifted back: y 0.25 becomes 0.75.
        Matrix matrixEffect = new Matrix();
        matrixEffect.preTranslate(0.5f, 0.5f);
        matrixEffect.preScale(1.0f, -1.0f);
        matrixEffect.preTranslate(-0.5f, -0.5f);
        // Renders the flipped input into the working framebuffer, then rebinds framebuffer 0 so
        // later drawing is not redirected into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, workingBuffer.getFrameBufferId());
        frameDrawer.drawFrame(inputFrame, rectDrawer, matrixEffect);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        EffectResult effectResult = effectProcessor.processFrame(inputFrame.getRotatedWidth(), inputFrame.getRotatedHeight(), inputFrame.getTimestampNs(), workingBuffer.getTextureId(), false);
        if (effectResult != null) {
            // The same flip matrix goes to the output buffer, so toI420 samples the effect texture
            // through it. The release callback is empty, so the output texture is not freed here,
            // and new Handler() binds to the calling thread's Looper.
            VideoFrame.TextureBuffer effectFrameBuffer = new TextureBufferImpl(inputFrame.getRotatedWidth(), inputFrame.getRotatedHeight(),
                    VideoFrame.TextureBuffer.Type.RGB, effectResult.outputTexture, matrixEffect, new Handler(), yuvConverter, () -> {}, effectResult.isMatting);
            VideoFrame.I420Buffer effectFrameI420Buffer = effectFrameBuffer.toI420();
            // Rotation is 0 because the input's rotated size was already used; the input timestamp
            // is kept.
            return new VideoFrame(effectFrameI420Buffer, 0, inputFrame.getTimestampNs());
        } else {
            return inputFrame;
        }
    }

    /**
     * Created together by initSurface, and released and set to null by releaseSurface.
     */
    private GlTextureFrameBuffer workingBuffer;
    private VideoFrameDrawer frameDrawer;
    private GlRectDrawer rectDrawer;
    private YuvConverter yuvConverter;

    private void initSurface(int width, int height) {
        HiCloudLog.d(TAG, "initSurface:" + width + "x" + height);
        workingBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        workingBuffer.setSize(width, height);
        HiCloudLog.d(TAG, "initSurface:" + width + "x" + height + "," + workingBuffer.getFrameBufferId() + "-" + workingBuffer.getTextureId());
        frameDrawer = new VideoFrameDrawer();
        rectDrawer = new GlRectDrawer();
        yuvConverter = new YuvConverter();
    }

    public void releaseSurface() {
        HiCloudLog.d(TAG, "releaseSurface");
        // Each object is null-checked, so releaseSurface is harmless when repeated or when
        // initialization never created the objects.
        if (workingBuffer != null) {
            workingBuffer.release();
            workingBuffer = null;
        }
        if (frameDrawer != null) {
            frameDrawer.release();
            frameDrawer = null;
        }
        if (rectDrawer != null) {
            rectDrawer.release();
            rectDrawer = null;
        }
        if (yuvConverter != null) {
            yuvConverter.release();
            yuvConverter = null;
        }
        HiCloudLog.d(TAG, "releaseSurface done");
    }
}
