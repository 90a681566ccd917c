/*
 * Runs portrait matting and effect rendering on camera frames and turns the rendered result into
 * WebRTC NV21 video frames. SDK modules are set up in initSDKModules and freed in
 * destroySDKModules, while setImageSize and initViewPort set the camera and surface sizes that
 * every buffer here is built from. On the YUV path, processBufferAlgoritm converts an NV21 frame
 * to scaled RGBA, detects a mask and stores it in the OpenGL renderer, and processTexture then
 * draws that stored mask. Otherwise processTexture reads back a resized texture and detects the
 * mask itself. drawFrame renders, reads back RGBA and converts it into the shared mYUV array.
 */
package com.zalmevik.zalnovia.android.kit.portraitmatting;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.PortraitMatting;
import com.bytedance.labcv.effectsdk.RenderManager;
import com.bytedance.labcv.effectsdk.YUVUtils;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.portraitmatting.library.FileUtils;
import com.zalmevik.zalnovia.android.kit.portraitmatting.library.OrientationSensor;
import com.zalmevik.zalnovia.android.kit.portraitmatting.utils.AppUtils;
import com.zalmevik.zalnovia.android.kit.portraitmatting.utils.IVideoCodecRecord;
import com.zalmevik.zalnovia.android.kit.portraitmatting.utils.InputSizeManager;
import com.zalmevik.zalnovia.android.kit.portraitmatting.utils.VideoCodecRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

public class EffectRenderHelper {
    private static final String TAG = "EffectRenderHelper";
    public static final int HAND_DETECT_MAX_HAND = 6;
    /**
     * License file name used only when LICENSE_PATH is empty; it is resolved through
     * ResourceHelper.getLicensePath.
     */
    public static final String LICENSE_NAME = "haixin_19700101_20991231_com.zalmevik.tv.videoconference_haixin_v3.6.1.licbag";
    /**
     * Read by both initSDKModules and initPortraitMatting, so it must be set before initSDKModules
     * runs to take effect.
     */
    public static String LICENSE_PATH;//通过外界参数传入赋值
    private Context mContext;
    private Handler handler;
    private RenderManager mRenderManager;
    private OpenGLRender mGLRender;

    private float mCheekIntensity = 0f;
    private float mEyeIntensity = 0f;



    private int mImageWidth;
    private int mImageHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * NV21 output array sized width * height * 3 / 2 by initViewPort and overwritten by every
     * drawFrame call.
     */
    byte[] mYUV;

    private PortraitMatting mPortaitMatting;

    /**
     * Gates mask detection in processBufferAlgoritm and processTexture, and mask drawing on the
     * YUV path; toggled through setPortraitMattingOn.
     */
    public volatile boolean isMattingPortrait;

    int count = 0;
    /**
     * Holds messages handed in through requestPreviewFrame.
     */
    private ConcurrentLinkedQueue<Message> mMsgList = new ConcurrentLinkedQueue<Message>();
    private IVideoCodecRecord videoCodecRecord = new VideoCodecRecord();
    private boolean isInit = false;
    private EglBase eglBase;
    private boolean isRecording = false;
    private List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
    /**
     * Makes initSDKModules run its setup once until destroySDKModules clears it.
     */
    private volatile boolean initedSDKModules = false;


    private Map<BytedEffectConstants.IntensityType, Float> storedIntensities = new LinkedHashMap<BytedEffectConstants.IntensityType, Float>();


    /**
     * Only constructs the SDK objects; none of them is initialised until initSDKModules runs.
     */
    public EffectRenderHelper(Context context) {

        this.mContext = context;
        this.mRenderManager = new RenderManager();
        this.mGLRender = new OpenGLRender(context);
        this.mPortaitMatting = new PortraitMatting();
    }



    //register portrait matting
    private int initPortraitMatting(Context context, BytedEffectConstants.PortraitMatting modelType) {
        // Returns the SDK status code, where 0 is success; the model path comes from
        // ResourceHelper, and the license falls back to LICENSE_NAME when LICENSE_PATH is empty.
        String segModelPath = ResourceHelper.getPortraitmattingModelPath();
        String licensePath = TextUtils.isEmpty(LICENSE_PATH)?ResourceHelper.getLicensePath(LICENSE_NAME):LICENSE_PATH;
        int ret = mPortaitMatting.init(context, segModelPath, modelType, licensePath);
        return ret;
    }

    public void addResultCallback(ResultCallback callback) {
        // Recreates the list if it is null, so callbacks can still be added.
        if (callbacks == null) callbacks = new ArrayList<ResultCallback>();
        callbacks.add(callback);
    }



    /**
     * Applies render effects to one NV21 frame and returns a new NV21 array of mImageWidth *
     * mImageHeight * 3 / 2 bytes. setImageSize must run first, and data must fit in that size or
     * the put below throws BufferOverflowException.
     */
    public byte[] processBufferEffect(byte[] data, int pixelFormat, int orientation, boolean mirror, double timestem) {
        int cameraOrientation = OrientationSensor.getSensorOrientation();
        if(AppUtils.isTv(mContext)){
            //TV设备方向为0
            cameraOrientation = 0;
        }
        // Removes the sensor mounting angle and wraps into 0..359; for example, a frame
        // orientation of 90 with a sensor at 270 gives (90 - 270 + 360) % 360 = 180. On TV the
        // sensor angle is forced to 0.
        orientation = (orientation - cameraOrientation + 360) % 360;

        BytedEffectConstants.Rotation rotation = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        // Values that are not exact multiples of 90 keep the 0-degree rotation.
        switch (orientation) {
            case 0:
                rotation = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
                break;
            case 90:
                rotation = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 180:
                rotation = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
                break;
            case 270:
                rotation = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
                break;
        }

        BytedEffectConstants.PixlFormat pixlFormat = BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21;
        // Only NV21 is mapped; YV12 is logged and any other format keeps the NV21 default.
        switch (pixelFormat) {

            case ImageFormat.NV21:
                pixlFormat = BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21;
                break;
            case ImageFormat.YV12:
                HiCloudLog.e(TAG, " YV12 format not supported");
                break;
        }


        ByteBuffer byteDataBuffer = ByteBuffer.allocateDirect(mImageWidth * mImageHeight * 3 / 2);
        byteDataBuffer.put(data);

        ByteBuffer byteDataBufferOut = ByteBuffer.allocateDirect(mImageWidth * mImageHeight * 3 / 2);
        byteDataBufferOut.position(0);

        // processBuffer is given the stored height as its width and the stored width as its
        // height, with a stride of four bytes per pixel of that width.
        int imageWidth = mImageHeight;
        int imageHeight = mImageWidth;

        // 后处理: 以desiredPlatform = NV21 进行返回
        mRenderManager.processBuffer(byteDataBuffer, rotation, pixlFormat.getValue(), imageWidth, imageHeight,
                imageWidth * 4, byteDataBufferOut.array(), BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21.getValue(), timestem);
        return byteDataBufferOut.array();
    }


    /**
     * Produces the matting mask for the YUV path: the frame is converted to scaled RGBA, and the
     * mask is stored in the renderer for processTexture to draw later.
     */
    public void processBufferAlgoritm(byte[] data, int pixelFormat, int orientation, boolean mirror) {

        // Detection uses the gravity-sensor rotation, or 0 on TV, while the YUV-to-RGBA conversion
        // uses the caller's orientation.
        BytedEffectConstants.Rotation gsensorRotation = OrientationSensor.getOrientation();
        BytedEffectConstants.Rotation rotationRgba = gsensorRotation;
        if(AppUtils.isTv(mContext)){
            //TV设备方向为0
            rotationRgba = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        }

        BytedEffectConstants.Rotation rotationYuv = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        switch (orientation) {
            case 0:
                rotationYuv = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
                break;
            case 90:
                rotationYuv = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 180:
                rotationYuv = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
                break;
            case 270:
                rotationYuv = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
                break;
        }

        BytedEffectConstants.PixlFormat pixlFormat = BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21;
        switch (pixelFormat) {

            case ImageFormat.NV21:
                pixlFormat = BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21;
                break;
            case ImageFormat.YV12:
                HiCloudLog.e(TAG, " YV12 format not supported");
                break;
        }


        // The ratio is chosen per image size, stored in the renderer and read back, so
        // processTexture works from the same stored value.
        mGLRender.setResizeRatio(InputSizeManager.getPreferSampleSize(mContext, this, mImageWidth, mImageHeight));


        float ratio = mGLRender.getResizeRatio();

        int width = (int) (mImageWidth * ratio);
        int height = (int) (mImageHeight * ratio);
        // If either side is odd, both are rounded down to even; for example, 641x360 becomes
        // 640x360, which keeps the RGBA buffer consistent with the size the converter writes.
        if (width % 2 != 0 || height % 2 != 0) {
            width >>= 1;
            width <<= 1;
            height >>= 1;
            height <<= 1;
        }
        //暂时全部转换成rgba再算法
        ByteBuffer rgbaBuff = ByteBuffer.allocateDirect(width * height * 4);
        rgbaBuff.position(0);

        // For 90 and 270 degrees the source and target sizes are passed with width and height
        // swapped, so the rotated output fills width x height.
        if(orientation%180 == 90){
            //90和270度时，需要宽高反向
            YUVUtils.YUV2RGBA(data, rgbaBuff.array(), pixlFormat.getValue(),
                    mImageHeight, mImageWidth, height, width, rotationYuv.id, mirror);
        }else {
            YUVUtils.YUV2RGBA(data, rgbaBuff.array(), pixlFormat.getValue(),
                    mImageWidth, mImageHeight, width, height, rotationYuv.id, mirror);
        }

        if (isMattingPortrait) {
            //portrait matting
            PortraitMatting.MattingMask mattingMask = mPortaitMatting.detectMatting(rgbaBuff,
                    BytedEffectConstants.PixlFormat.RGBA8888, width, height, width * 4, rotationRgba, false);

            // A null mask is only logged and is still passed to setMattingMask.
            if (mattingMask == null) {
                HiCloudLog.d(TAG, "mattingMask == null");
            }
            mGLRender.setMattingMask(mattingMask);
        }

    }


    //replace texture input content
    public int processTexture(int inputTextureId, BytedEffectConstants.Rotation rotation, double timestem) {


        // The texture is preprocessed twice: preProcess yields the texture that is resized for
        // detection, and preProcess1 yields the destination that the mask is drawn onto and that
        // is returned.
        HiCloudLog.d(TAG, "processTexture id = " + inputTextureId);

        int preProcessTextureId = mGLRender.preProcess(inputTextureId);
        int dstTextureId = mGLRender.preProcess1(inputTextureId);
        // -2 marks a failed preProcess; the destination texture is returned if it exists,
        // otherwise the untouched input.
        if (preProcessTextureId == -2) {
            HiCloudLog.d(TAG, "preProcess failed");
            return dstTextureId == -1 ? inputTextureId : dstTextureId;
        }

        if (dstTextureId == -1) {
            HiCloudLog.d(TAG, "dstTexture id = null");
            return preProcessTextureId;
        }


        // On the YUV path the mask already comes from processBufferAlgoritm, so there is no
        // readback or detection here.
        if (AppUtils.isUseYuv()) {
            if (isMattingPortrait && mGLRender.getMattingMask() != null) {
                mGLRender.drawMattingMask(mGLRender.getMattingMask(), dstTextureId);
            }
            return dstTextureId;//返回画好背景图的
        }

        float ratio = InputSizeManager.getPreferSampleSize(mContext, this, mImageWidth, mImageHeight);
        mGLRender.setResizeRatio(ratio);

        float r = mGLRender.getResizeRatio();
        HiCloudLog.i(TAG, "get resize ratio = " + r);


        int resizeInputTextureId = preProcessTextureId;
        // For example, 1280x720 at ratio 0.5 gives 640x360. Unlike processBufferAlgoritm, no
        // rounding to even is done.
        int resizeWidth = (int) (mImageWidth * r);
        int resizeHeight = (int) (mImageHeight * r);

        // matting portrait get mask
        if (isMattingPortrait) {
            // The readback must hold resizeWidth * resizeHeight * 4 RGBA bytes, because
            // detectMatting is given that size and stride.
            ByteBuffer byteBuffer = mGLRender.getResizeOutputTextureBuffer(resizeInputTextureId);
            byteBuffer.position(0);

            PortraitMatting.MattingMask mattingMask1 = mPortaitMatting.detectMatting(byteBuffer,
                    BytedEffectConstants.PixlFormat.RGBA8888, resizeWidth, resizeHeight, resizeWidth * 4, rotation, false);
            if (mattingMask1 != null) {
                mGLRender.drawMattingMask(mattingMask1, dstTextureId);
            } else {
                HiCloudLog.d(TAG, "potrait mask is null");
            }
        }

        return dstTextureId;//返回画好各种效果的
    }

/*================ callback ================*/

    public interface ProcessCallback {
        public void onProcessedTexture(int wTexture);
    }

    /**
     * Writes raw bytes to a new file named by FileUtils; IO errors are printed and not rethrown,
     * as in saveMask.
     */
    private void saveOri(byte[] data) {
        try {
            File file = new File(FileUtils.generateJpgFile());
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void saveMask(byte[] data) {
        try {
            File file = new File(FileUtils.generateMaskFile());
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    abstract static class ResultCallback<T> {
        private Class<T> clazz;

        /**
         * Returns the first type argument of the direct generic superclass; for example, an
         * anonymous new ResultCallback<String>() {} yields String.class. A subclass must name the
         * type argument directly, or the cast to ParameterizedType fails.
         */
        public Class getRealGenericType() {
            ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
            Type[] types = parameterizedType.getActualTypeArguments();
            if (types.length > 0)
                return (Class) types[0];
            return null;
        }

        abstract void doResult(T result);
    }

    public void requestPreviewFrame(Message msg) {
        mMsgList.offer(msg);
    }

    /**
     * Calls each callback whose generic type has exactly the same class name as clazz; results of
     * a subclass type do not reach callbacks declared for the superclass.
     */
    public void dispatchResult(Class clazz, Object result) {
        if (callbacks != null) {
            for (ResultCallback callback : callbacks) {
                Class realClazz = callback.getRealGenericType();
                if (realClazz != null && realClazz.getName().equals(clazz.getName())) {
                    callback.doResult(result);
                }
            }
        }
    }


    /**
     * Needs initViewPort with a nonzero size first, because mYUV and the surface size come from
     * it. Steps: set the viewport, draw, read back RGBA, convert to NV21 in mYUV, and wrap it with
     * rotation 0.
     */
    public VideoFrame drawFrame(int inputTextureId, long timestampNs) {

        Logging.d(TAG, "drawFram surface width "+mSurfaceWidth+" height = "+mSurfaceHeight);
        //pull from opengl with rgba format
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mGLRender.onDrawFrame(inputTextureId);

        // The readback and the NV21 conversion below both use surface size, the size mYUV holds.
        // Both must describe the same frame for mYUV to be filled correctly.
        ByteBuffer byteBuffer = mGLRender.getOutputTextureBuffer(inputTextureId, mSurfaceWidth, mSurfaceHeight);

        byteBuffer.position(0);
        byte[] dd = byteBuffer.array();

        // 此处通过opengl得到的是rgba格式数据，转换为NV21
        YUVUtils.RGBA2YUV(dd, mYUV, BytedEffectConstants.PixlFormat.BEF_AI_PIX_FMT_NV21.getValue(), mSurfaceWidth, mSurfaceHeight);



        NV21Buffer buffer = new NV21Buffer(mYUV, mSurfaceWidth, mSurfaceHeight, null);
        VideoFrame videoFrame = new VideoFrame(buffer, 0, timestampNs);

        return videoFrame;
    }


    /**
     * Clears isRecording so that startRecord can begin a new recording.
     */
    private void stopRecord() {
        videoCodecRecord.stopRecord();
        isRecording = false;
    }

    /**
     * Zero sizes are ignored and the previous buffer and sizes are kept; otherwise mYUV is
     * reallocated for the new surface, for example 1280x720 gives 1382400 bytes.
     */
    public void initViewPort(int width, int height) {
        HiCloudLog.d(TAG, "initViewPort width = " + width + " " + "height = " + height);
        if (width == 0 || height == 0) return;

        //when changed, texture should be recreated.
        mYUV = new byte[width * height * 3 / 2];
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        // Passes the surface size as both the source and target sizes.
        mGLRender.calculateVertexBuffer(mSurfaceWidth, mSurfaceHeight, width, height);
        mGLRender.init(mSurfaceWidth, mSurfaceHeight);
    }


    /**
     * Records at the camera image size, not the surface size; it returns at once if a recording is
     * already running.
     */
    private void startRecord() {
        if (isRecording) return;
        //start record
        int outWidth = mImageWidth;
        int outHeight = mImageHeight;
        videoCodecRecord.startRecord(FileUtils.generateVideoFile(), outWidth, outHeight);
        isRecording = true;
    }


    /**
     * Handler thread that owns its own EGL context, created from the given shared context.
     */
    static class EglHandlerThread extends HandlerThread {
        private EglBase.Context eglContext;
        private EglBase eglBase;
        private boolean initGl = false;

        public EglHandlerThread(EglBase.Context context, String name) {
            super(name);
            this.eglContext = context;
        }

        /**
         * The context is made current before the looper starts, so every message handled on this
         * thread runs with GL available; it is released only after the looper quits.
         */
        @Override
        public void run() {
            if (!initGl) {
                initGlContext();
                initGl = true;
            }
            super.run();
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
        }

        private void initGlContext() {
            eglBase = EglBase.create(eglContext);
            // A 1x1-style pbuffer surface lets the context be made current without a window.
            eglBase.createDummyPbufferSurface();
            eglBase.makeCurrent();
            HiCloudLog.d(TAG, "init gl context in effect helper");
        }
    }

    public void adjustTextureBuffer(int index, boolean epglFlip, boolean screenShotsFlip) {
        mGLRender.adjustTextureBuffer(index, epglFlip,screenShotsFlip);
    }

    /*================ property ================*/

    public void setImageSize(int imageWidth, int imageHeight) {

        // Must be set before any processing call, since all buffer sizes, resize sizes and the
        // recording size are derived from these values.
        mImageHeight = imageHeight;
        mImageWidth = imageWidth;
    }

    /**
     * Releases the render manager, renderer and matting instance, then clears the flag so
     * initSDKModules can run again on the same objects.
     */
    public void destroySDKModules() {

        HiCloudLog.d(TAG, "EffectRenderHelper destroySDKModules");
        mRenderManager.release();
        mGLRender.destroy();
        mPortaitMatting.release();
        initedSDKModules = false;
        HiCloudLog.d(TAG, "destroySDKModules finish");
    }

    public void initSDKModules() {

        // Repeat calls return at once while the modules are marked as set up.
        if (initedSDKModules) return;
        //step1: create SDK instance
        int ret = 0;
        String licensePath = TextUtils.isEmpty(LICENSE_PATH)?ResourceHelper.getLicensePath(LICENSE_NAME):LICENSE_PATH;
        ret = mRenderManager.init(mContext, ResourceHelper.getModelDir(), licensePath);

        if (ret != 0) {
            HiCloudLog.d(TAG, "renderManger init fail");
        }

        // 实例化PortaitMatting
        ret = initPortraitMatting(mContext, BytedEffectConstants.PortraitMatting.BEF_PORTAITMATTING_LARGE_MODEL);
        if (ret != 0) {
            HiCloudLog.d(TAG, "PortraitMatting init fail");
        }

        // Set regardless of the two return codes, which are only logged.
        initedSDKModules = true;
    }

    public void setPortraitMattingOn(boolean on) {
        isMattingPortrait = on;
    }


    /**
     * Reports the flag only; it does not say whether the matting model loaded.
     */
    public boolean isPortraitMattingEnable() {
        return isMattingPortrait;
    }
}
