/*
 * Runs optional camera effects over OpenGL textures through the effect SDK: face beautify and
 * reshape, colour filters, face detection with a callback, and portrait matting. Setters store
 * volatile flags and a synchronized intensity map and raise settingChanged, and processFrame
 * replays those settings into the RenderManager before drawing. initEffectSDK must run first to
 * create the OpenGL helper and SDK objects and to load models and resources. It returns false at
 * once unless the SDK classes loaded and at least one effect is enabled. In each frame the
 * beautify pass runs first, and its output feeds the downscaled read-back used by detection and
 * matting, while destroyEffectSDK releases everything so init can run again.
 */
package com.zalmevik.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.FaceDetect;
import com.bytedance.labcv.effectsdk.PortraitMattingNew;
import com.bytedance.labcv.effectsdk.RenderManager;
import com.zalmevik.effect.utils.InputSizeManager;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.effect.EffectHandler;
import com.zalmevik.zalnovia.android.kit.effect.EffectResult;
import com.zalmevik.zalnovia.android.kit.effect.FaceCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles effect handling and rendering
 * steps:
 * 1. initEffectSDK()
 * 2. processFrame() for every frame
 * 3. destroyEffectSDK()
 */
public class EffectRenderHelper implements EffectHandler {

    private static final String TAG = "EffectRenderHelper";
    /**
     * Written once by the static block below; initEffectSDK refuses to start while it is false.
     */
    private static boolean hasEffectSDK;

    static {
        // Probes for two SDK classes by name so the helper still loads when the SDK is absent; a
        // ClassNotFoundException leaves the flag false.
        boolean canLoadEffectSDK = false;
        try {
            if (Class.forName("com.bytedance.labcv.effectsdk.RenderManager") != null
                    && Class.forName("com.bytedance.labcv.effectsdk.PortraitMattingNew") != null) {
                canLoadEffectSDK = true;
            }
        } catch (ClassNotFoundException e) {
        }

        hasEffectSDK = canLoadEffectSDK;
    }

    /**
     * Indices into faceBeautyEnable; removeGroupSet maps each one to the intensity types that
     * belong to its group.
     */
    private static final int FACE_BEAUTY_INDEX = 0;
    private static final int RESHAPE_INDEX = 0 + 1;
    private static final int FILTER_INDEX = 0 + 2;
    /**
     * Used only when LICENSE_PATH is empty, resolved to a full path through
     * ResourceHelper.getLicensePath.
     */
    private static final String LICENSE_NAME = "haixin_19700101_20991231_com.zalmevik.tv.videoconference_haixin_v3.6.1.licbag";

    /**
     * Static, so setLicensePath on any instance changes it for all; the three init methods read it
     * only while initEffectSDK runs.
     */
    public static String LICENSE_PATH = null;

    private final Context mContext;
    /**
     * Filled from ResourceHelper.getFilterResources after the render manager starts; list
     * positions are the indices returned by getFilterIndexByKey.
     */
    private final List<File> mFilterResources = new ArrayList<>();
    private FaceDetect mFaceDetector;
    private PortraitMattingNew mPortraitMatting;
    private RenderManager mRenderManager;
    private OpenGLRender mOpenGLRender;
    private FaceCallback faceCallback;
    /**
     * Scale of the read-back used for detection and matting, 0.5 until initEffectSDK replaces it
     * with InputSizeManager's preferred value.
     */
    private float mResizeRatio = 0.5f;
    /**
     * Counts frames checked for face detection while a callback is set; the modulo with
     * faceCallbackInterval picks which frames run detection.
     */
    private long processCount = 0;
    private volatile boolean isMattingPortraitProcessBorder;
    private volatile boolean mattingPortraitEnable;
    private volatile boolean faceDetectEnable;
    /**
     * One enable flag per group; if any flag is true the beautify pass runs in processFrame.
     */
    private volatile boolean[] faceBeautyEnable = new boolean[3];
    /**
     * Raised by setFaceBeauty and cleared by applySetting, so the SDK is updated only on frames
     * after a change.
     */
    private volatile boolean settingChanged = false;
    /**
     * -1 until setFaceBeauty receives a named filter with a non-zero mode; applySetting then loads
     * that filter file.
     */
    private volatile int selectFilterIndex = -1;
    /**
     * Pending intensity per type; every read and write locks the map itself, because setters and
     * processFrame both touch it.
     */
    private final Map<BytedEffectConstants.IntensityType, Float> faceBeautyIntensity = new HashMap<>();

    /**
     * Detection runs on one counted frame in every N; 1 means every frame.
     */
    private int faceCallbackInterval = 1;
    private volatile boolean initedSDKModules = false;

    /**
     * ResourceHelper is initialised here so that the model and license path lookups in the init
     * methods can resolve.
     */
    public EffectRenderHelper(Context context) {
        mContext = context;
        ResourceHelper.init(mContext);
        if (hasEffectSDK) {
            HiCloudLog.d(TAG, "with effect sdk");
        } else {
            HiCloudLog.d(TAG, "no effect sdk");
        }
    }

    /**
     * Returns the SDK status code; initEffectSDK treats 0 as success.
     */
    private int initPortraitMatting(Context appContext, BytedEffectConstants.PortraitMatting modelSize) {
        String modelPath = ResourceHelper.getPortraitmattingModelPath();
        String licensePath;
        if (TextUtils.isEmpty(LICENSE_PATH)) {
            licensePath = ResourceHelper.getLicensePath(LICENSE_NAME);
        } else {
            licensePath = LICENSE_PATH;
        }
        return mPortraitMatting.init(appContext, modelPath, modelSize, licensePath);
    }

    @Override
    public void setFaceDetectEnable(boolean enable) {
        this.faceDetectEnable = enable;
    }

    /**
     * A group type (FACE_BEAUTY, RESHAPE, FILTER) switches a whole group, and any other known type
     * sets a single intensity; mode 0 means off, anything else on. Nothing reaches the SDK here:
     * the stored state is applied by applySetting on the next frame. Unknown types match no case
     * and change nothing but settingChanged.
     */
    @Override
    public void setFaceBeauty(String type, int mode, float value) {
        HiCloudLog.d(TAG, "setFaceBeauty:[" + type + "," + mode + "," + value + "]");
        // Clamps to [0, 1], so 1.7 becomes 1.0 and -0.2 becomes 0.
        if (value > 1.0f) {
            value = 1.0f;
        } else if (value < 0) {
            value = 0;
        }

        BytedEffectConstants.IntensityType intensityType = null;
        int groupIndex = -1;
        switch (type) {
            case "FACE_BEAUTY":
                groupIndex = FACE_BEAUTY_INDEX;
                break;
            case "FACE_BEAUTY_WHITEN":
                intensityType = BytedEffectConstants.IntensityType.BeautyWhite;
                break;
            case "FACE_BEAUTY_SHARP":
                intensityType = BytedEffectConstants.IntensityType.BeautySharp;
                break;
            case "FACE_BEAUTY_SMOOTH":
                intensityType = BytedEffectConstants.IntensityType.BeautySmooth;
                break;
            case "RESHAPE":
                groupIndex = RESHAPE_INDEX;
                break;
            case "RESHAPE_THIN_FACE":
                intensityType = BytedEffectConstants.IntensityType.FaceReshape;
                break;
            case "RESHAPE_BIG_EYE":
                intensityType = BytedEffectConstants.IntensityType.ReshapeBigeye;
                break;
            case "RESHAPE_ROUND_EYE":
                intensityType = BytedEffectConstants.IntensityType.ReshapeRoundeye;
                break;
            case "FILTER":
                groupIndex = FILTER_INDEX;
                break;
            case "FILTER_ADVANCED_GREY":
            case "FILTER_BUBBLE_TEA":
            case "FILTER_EARLY_SUMMER":
            case "FILTER_GENTLE":
            case "FILTER_HOKKAIDO":
            case "FILTER_LOLITA":
            case "FILTER_SAKURA":
            case "FILTER_SODA":
            case "FILTER_SWEET_LOVE":
            case "FILTER_WARM_YELLOW":
                intensityType = BytedEffectConstants.IntensityType.Filter;
                // Switching a named filter on also makes it current, for example FILTER_SODA
                // selects index 5.
                if (mode != 0) {
                    selectFilterIndex = getFilterIndexByKey(type);
                }
                break;
        }

        // Turning a group off clears its flag and drops its stored intensities so they are no
        // longer replayed; turning it on only sets the flag and keeps the stored values.
        if (groupIndex >= 0) {
            if (mode == 0) {
                faceBeautyEnable[groupIndex] = false;
                removeGroupSet(groupIndex);
            } else {
                faceBeautyEnable[groupIndex] = true;
            }
        }
        // For single types, mode 0 drops the stored value and any other mode stores the clamped
        // value.
        if (intensityType != null) {
            if (mode == 0) {
                removeGroupSet(intensityType);
            } else {
                updateTypeIntensity(intensityType, value);
            }
        }

        settingChanged = true;
    }

    /**
     * Keys are unique in the map, so at most one entry matches and the loop stops after removing
     * it.
     */
    private void removeGroupSet(BytedEffectConstants.IntensityType type) {
        synchronized (faceBeautyIntensity) {
            final Iterator<BytedEffectConstants.IntensityType> iterator = faceBeautyIntensity.keySet().iterator();
            while (iterator.hasNext()) {
                final BytedEffectConstants.IntensityType next = iterator.next();
                if (next == type) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Overwrites any earlier value; the old one is only logged.
     */
    private void updateTypeIntensity(BytedEffectConstants.IntensityType type, float value) {
        synchronized (faceBeautyIntensity) {
            if (faceBeautyIntensity.containsKey(type)) {
                HiCloudLog.d(TAG, "updateTypeIntensity old:" + String.valueOf(faceBeautyIntensity.get(type)));
            }
            faceBeautyIntensity.put(type, value);
            HiCloudLog.d(TAG, "updateTypeIntensity new:" + String.valueOf(faceBeautyIntensity.get((type))));
        }
    }

    /**
     * Loads the selected filter first, then sends every stored intensity, so a stored Filter
     * intensity follows the filter it belongs to. initEffectSDK passes force=true so settings made
     * before init take effect once the render manager exists.
     */
    private void applySetting(boolean force) {
        if (force || settingChanged) {
            if (selectFilterIndex >= 0) {
                selectFilter(selectFilterIndex);
            }

            synchronized (faceBeautyIntensity) {
                for (Map.Entry<BytedEffectConstants.IntensityType, Float> entry : faceBeautyIntensity.entrySet()) {
                    updateIntensity(entry.getKey(), entry.getValue());
                }
            }

            settingChanged = false;
        }

    }

    /**
     * Drops all stored intensities; enable flags and selectFilterIndex are left as they are.
     */
    private void clearBeauty() {
        synchronized (faceBeautyIntensity) {
            faceBeautyIntensity.clear();
        }
    }

    /**
     * Maps a group index to its intensity types, for example RESHAPE_INDEX to thin-face, big-eye
     * and round-eye; an unknown index removes nothing.
     */
    private void removeGroupSet(int groupIndex) {
        List<BytedEffectConstants.IntensityType> removeType = new ArrayList<>();
        switch (groupIndex) {
            case FACE_BEAUTY_INDEX:
                removeType.add(BytedEffectConstants.IntensityType.BeautyWhite);
                removeType.add(BytedEffectConstants.IntensityType.BeautySharp);
                removeType.add(BytedEffectConstants.IntensityType.BeautySmooth);
                break;
            case RESHAPE_INDEX:
                removeType.add(BytedEffectConstants.IntensityType.FaceReshape);
                removeType.add(BytedEffectConstants.IntensityType.ReshapeBigeye);
                removeType.add(BytedEffectConstants.IntensityType.ReshapeRoundeye);
                break;
            case FILTER_INDEX:
                removeType.add(BytedEffectConstants.IntensityType.Filter);
                break;
        }

        synchronized (faceBeautyIntensity) {
            for (BytedEffectConstants.IntensityType type : removeType) {
                final Iterator<BytedEffectConstants.IntensityType> iterator = faceBeautyIntensity.keySet().iterator();
                while (iterator.hasNext()) {
                    final BytedEffectConstants.IntensityType next = iterator.next();
                    if (next == type) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns a position in mFilterResources, so it must follow the order in which ResourceHelper
     * lists filter files; setFaceBeauty calls it only with the ten names matched here.
     */
    private int getFilterIndexByKey(String type) {
        switch (type) {
            case "FILTER_LOLITA":
                return 0;
            case "FILTER_GENTLE":
                return 1;
            case "FILTER_SWEET_LOVE":
                return 2;
            case "FILTER_BUBBLE_TEA":
                return 3;
            case "FILTER_ADVANCED_GREY":
                return 4;
            case "FILTER_SODA":
                return 5;
            case "FILTER_WARM_YELLOW":
                return 6;
            case "FILTER_SAKURA":
                return 7;
            case "FILTER_HOKKAIDO":
                return 8;
            case "FILTER_EARLY_SUMMER":
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Requires mRenderManager, which exists only between a successful initEffectSDK and
     * destroyEffectSDK.
     */
    public boolean updateIntensity(BytedEffectConstants.IntensityType type, float value) {
        boolean result = mRenderManager.updateIntensity(type.getId(), value);
        HiCloudLog.d(TAG, "updateIntensity:" + type + " -> " + value + (result ? " successfully" : "failed"));
        return result;
    }

    /**
     * Forwards the two reshape values directly to the render manager with the same lifetime
     * requirement as updateIntensity.
     */
    public boolean updateReshapeIntensity(float x, float y) {
        boolean result = mRenderManager.updateReshape(x, y);
        HiCloudLog.d(TAG, "updateReshapeIntensity:" + x + " " + y + (result ? " successfully" : "failed"));
        return result;
    }

    /**
     * Loads the face model with a fixed flag value; license resolution matches the other two init
     * methods.
     */
    private int initFace(Context context) {
        String licensePath;
        if (TextUtils.isEmpty(LICENSE_PATH)) {
            licensePath = ResourceHelper.getLicensePath(LICENSE_NAME);
        } else {
            licensePath = LICENSE_PATH;
        }
        return mFaceDetector.init(context,
                ResourceHelper.getFaceModelPath(),
                2162815 /* detect config flags */
                , licensePath);
    }

    /**
     * Loads the beauty models from ResourceHelper's model directory; returns 0 on success.
     */
    private int initBeauty() {
        String licensePath;
        if (TextUtils.isEmpty(LICENSE_PATH)) {
            licensePath = ResourceHelper.getLicensePath(LICENSE_NAME);
        } else {
            licensePath = LICENSE_PATH;
        }
        return mRenderManager.init(mContext, ResourceHelper.getModelDir(), licensePath);
    }

    /**
     * preProcess turns the input, which may be an external OES texture, into one the SDK can read,
     * and the SDK renders into texture slot 1 because it cannot edit in place. Returns -1 when the
     * SDK reports failure.
     */
    private int processFaceBeautify(int width, int height, long timeStamp, int originTexture, boolean isExternalTexture) {
        int processInput = mOpenGLRender.preProcess(originTexture, width, height, isExternalTexture);
        int result = mOpenGLRender.getTexture(1 /* index in [0, 1]. origin is 0. not support inplace edit */);
        if (mRenderManager.process(processInput, result, width, height, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, timeStamp)) {
            return result;
        }

        return -1;
    }

    /**
     * @param rgbByteBuffer image data with RGBA format
     */
    private PortraitMattingNew.MattingMask processPortraitMatting(ByteBuffer rgbByteBuffer, int width, int height) {
        rgbByteBuffer.position(0);
        final PortraitMattingNew.MattingMask mattingMask = mPortraitMatting.detectMatting(rgbByteBuffer,
                BytedEffectConstants.PixlFormat.RGBA8888,
                width,
                height,
                width * 4,
                BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0,
                false /* enableTemporalSmooth  If for video matting, pass true, or pass false */);

        if (mattingMask != null) {
            if (isMattingPortraitProcessBorder) {// optional edge refinement of the mask
                return mPortraitMatting.processBorder(
                        mattingMask.getBuffer(),
                        mattingMask.getWidth(), mattingMask.getHeight(),
                        width, height,
                        BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0,
                        false /* enableTemporalSmooth If for video matting, pass true, or pass false */);
            }
        } else {
            HiCloudLog.d(TAG, "portrait mask is null");
        }

        return mattingMask;
    }

    /**
     * Detection runs on the downscaled buffer, and coordinates are scaled back to the original
     * frame before the callback is called.
     */
    private void processFaceInfo(ByteBuffer byteBuffer, float resizeRatio, int formatWidth, int formatHeight, BytedEffectConstants.Rotation rotation, int originWidth, int originHeight) {
        final BefFaceInfo faceInfo = mFaceDetector.detectFace(byteBuffer, BytedEffectConstants.PixlFormat.RGBA8888, formatWidth, formatHeight, formatWidth * 4, rotation);
        if (faceInfo != null && faceInfo.getFace106s().length > 0) {
            // Smallest horizontal distance to the frame centre seen so far. For example, on a
            // 1280-wide frame the centre is 640, so faces centred at 500 and 700 give 140 and 60,
            // and the second face wins.
            float minRectF = Float.MAX_VALUE;
            float minLeft = 0;
            float minTop = 0;
            float minRight = 0;
            float minBottom = 0;
            float offset = 0;
            final float screenCenter = originWidth / 2f;
            // pick the face whose horizontal center is closest to the frame center
            for (BefFaceInfo.Face106 face106 : faceInfo.getFace106s()) {
                // With resizeRatio 0.5 the factor is 2, so a left edge of 160 in the small image
                // becomes 160*2 + 0.5 = 320.5 in the full frame.
                final float left = transformCenterAlign(face106.getRect().getLeft(), 1 / resizeRatio);
                final float right = transformCenterAlign(face106.getRect().getRight(), 1 / resizeRatio);
                final float top = transformCenterAlign(face106.getRect().getTop(), 1 / resizeRatio);
                final float bottom = transformCenterAlign(face106.getRect().getBottom(), 1 / resizeRatio);
                offset = Math.abs((right + left) / 2 - screenCenter);
                if (offset < minRectF) {
                    minLeft = left;
                    minTop = top;
                    minRight = right;
                    minBottom = bottom;
                    minRectF = offset;
                }
            }
            // Dividing by the original size makes the box relative to the frame, for example left
            // 320 on a 1280 frame gives 0.25. The callback gets the total face count but only the
            // chosen face's box.
            RectF rectF = new RectF(minLeft / originWidth, minTop / originHeight, minRight / originWidth, minBottom / originHeight);
            HiCloudLog.d(TAG, "callback face info left = " + rectF.left + "right = " + rectF.right + " top = " + rectF.top + " bottom = " + rectF.bottom);
            faceCallback.onFaceDetect(faceInfo.getFace106s().length, rectF);
        } else {
            // No face, or a null result, is still reported as zero faces with a null box.
            faceCallback.onFaceDetect(0, null);
        }
    }

    /**
     * Runs only after a successful init, then resets the modules so initEffectSDK can build them
     * again; enable flags and the selected filter index are kept.
     */
    @Override
    public void destroyEffectSDK() {
        if (initedSDKModules) {
            HiCloudLog.d(TAG, "destroySDKModules");
            releaseSDKObjects();

            mFilterResources.clear();
            clearBeauty();
            initedSDKModules = false;
        }
    }

    @Override
    public void setPortraitFaceCallback(FaceCallback callback, int callbackInterval) {
        this.faceCallback = callback;
        this.faceCallbackInterval = callbackInterval;
    }

    @Override
    public void setPortraitMattingOn(boolean isOn) {
        this.mattingPortraitEnable = isOn;
        HiCloudLog.d(TAG, "set mattingPortraitEnable:" + this.mattingPortraitEnable + " helper = " + this);
    }

    /**
     * Bounds are checked against the loaded filter list, which is empty before init, so an
     * out-of-range index is only logged.
     */
    public void selectFilter(int index) {
        if (index >= 0 && index < mFilterResources.size()) {
            File file = mFilterResources.get(index);
            mRenderManager.setFilter(file.getAbsolutePath());
            HiCloudLog.d(TAG, "selectFilter:" + file.getAbsolutePath());
        } else {
            HiCloudLog.d(TAG, "warning:selectFilter unsupported:" + index);
        }
    }

    /**
     * Writes the static path shared by every instance; it must come before initEffectSDK to be
     * used.
     */
    @Override
    public void setLicensePath(String path) {
        LICENSE_PATH = path;
    }

    public void setPortraitProcessBorder(boolean isPortrait) {
        this.isMattingPortraitProcessBorder = isPortrait;
    }

    @Override
    public void setVirtualBackground(Bitmap bitmap) {

    }

    public boolean isPortraitMattingEnable() {
        return mattingPortraitEnable;
    }

    public boolean isFaceDetectEnable() {
        return faceDetectEnable;
    }

    private boolean isFaceBeautyEnable() {
        for (boolean enable : faceBeautyEnable) {
            if (enable) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isEnabled() {
        // initEffectSDK refuses to start unless at least one of these three is true.
        return isPortraitMattingEnable() || isFaceDetectEnable() || isFaceBeautyEnable();
    }

    /**
     * Returns null when the modules are not initialised or no pass produced a texture, otherwise
     * the texture of the last pass that succeeded.
     */
    @Override
    public EffectResult processFrame(int width, int height, long timestamp, int inputTextureId, boolean isExternalOES) {
        if (initedSDKModules) {

            // Pending setting changes are pushed before any drawing so they show up in this frame.
            applySetting(false);

            int processedTexture = inputTextureId;
            boolean texturedProcessed = false;
            EffectResult result = null;
            if (isFaceBeautyEnable()) {
                int textureResult = processFaceBeautify(width, height, timestamp, processedTexture, isExternalOES);
                // A texture id of 0 or less counts as failure, and the frame then falls through to
                // the next stage unchanged.
                if (textureResult > 0) {
                    processedTexture = textureResult;
                    // The beautify output is a regular 2D texture, so the later stages must not
                    // sample it as OES.
                    isExternalOES = false;
                    result = new EffectResult(processedTexture, texturedProcessed);
                }
            }

            // This path also runs for face detection alone, because detection needs the same
            // downscaled RGBA read-back that matting uses.
            if (isPortraitMattingEnable() || isFaceDetectEnable()) {
                int textureResult = mattingPortrait(width, height,
                        processedTexture, isExternalOES);
                if (textureResult > 0) {
                    processedTexture = textureResult;
                    texturedProcessed = true;
                    result = new EffectResult(processedTexture, texturedProcessed);
                }
            }

            // Submits the queued GL commands before the texture id is handed back.
            GLES20.glFlush();

            return result;
        }

        return null;
    }

    /**
     * Reads the texture back at reduced size, for example 1280x720 at ratio 0.5 gives a 640x360
     * RGBA buffer. That buffer feeds detection and then matting, and the mask is drawn onto a
     * full-size copy.
     */
    private int mattingPortrait(int width, int height, int processedTexture, boolean isExternalOES) {
        final int resizeWidth = (int) (width * mResizeRatio);
        final int resizeHeight = (int) (height * mResizeRatio);
        ByteBuffer rgbBuffer = mOpenGLRender.getResizeOutputTextureBuffer(processedTexture,
                width, height, // original size
                resizeWidth, resizeHeight, // resize
                isExternalOES);
        // The read-back may leave the position at the end, and both SDK calls read from the
        // current position.
        rgbBuffer.position(0);
        if (isFaceDetectEnable()) {
            // processCount advances only when a callback is set, because the && stops evaluation
            // before the increment; with interval 3, frames counted 0, 3 and 6 run detection.
            if (faceCallback != null && (processCount++ % faceCallbackInterval == 0)) {
                processFaceInfo(rgbBuffer, mResizeRatio, resizeWidth, resizeHeight, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, width, height);
            }
        }

        int result = -1;
        final PortraitMattingNew.MattingMask mattingMask = isPortraitMattingEnable()
                ? processPortraitMatting(rgbBuffer, resizeWidth, resizeHeight) : null;
        if (mattingMask != null) {
            // preProcess copies the current texture so the mask is drawn onto a separate texture
            // rather than the input.
            int inputTextureForDrawMattingMask = mOpenGLRender.preProcess(processedTexture,
                    width, height, isExternalOES);

            // With face detection only and no mask, result stays -1, and processFrame keeps the
            // beautify result.
            result = inputTextureForDrawMattingMask;
            if (inputTextureForDrawMattingMask > 0) {
                // The mask already carries the optional edge refinement.
                mOpenGLRender.drawMattingMask(mattingMask, inputTextureForDrawMattingMask);
            }
        } else if (isPortraitMattingEnable()) {
            HiCloudLog.d(TAG, "warning: mattingPortrait failed, matting enable: " + mattingPortraitEnable);
        }

        return result;
    }

    /**
     * Calling it again after success returns true without rebuilding anything. Each module is
     * initialised in turn, and matting or beauty succeeding on its own is enough to mark the
     * helper initialised.
     */
    @Override
    public boolean initEffectSDK(int width, int height) {
        if (!hasEffectSDK || !isEnabled()) {
            return false;
        }
        if (initedSDKModules) {
            return true;
        }

        HiCloudLog.d(TAG,
                "initEffectRenderHelper" +
                        " mattingPortraitEnable = " + isPortraitMattingEnable() +
                        " faceDetectEnable = " + isFaceDetectEnable() +
                        " faceBeautyEnable = " + isFaceBeautyEnable());
        // All helpers are created before any module init, so releaseSDKObjects can release each of
        // them even when some init calls failed.
        mOpenGLRender = new OpenGLRender(mContext);
        mOpenGLRender.init(width, height);
        mPortraitMatting = new PortraitMattingNew();
        mFaceDetector = new FaceDetect();
        mRenderManager = new RenderManager();
        String version = mRenderManager.getSDKVersion();
        HiCloudLog.d(TAG, "sdk version:" + version);

        // init portrait matting module
        int result = initPortraitMatting(mContext,
                BytedEffectConstants.PortraitMatting.BEF_PORTAITMATTING_LARGE_MODEL /* modelSize */);
        // Only a successful matting init chooses the resize ratio; on failure the earlier value,
        // 0.5 by default, stays.
        if (result != 0) {
            HiCloudLog.w(TAG, "PortraitMatting init fail:" + result);
        } else {
            // maxPossibleRatio is only logged; mResizeRatio takes the preferred value.
            float maxPossibleRatio = InputSizeManager.getMaxPossibleRatio(mContext, width, height);
            mResizeRatio = InputSizeManager.getPreferSampleSize(mContext, width, height);
            HiCloudLog.d(TAG, "maxPossibleRatio =" + maxPossibleRatio + ",preferRatio:" + mResizeRatio);
            initedSDKModules = true;
        }

        result = initFace(mContext);
        if (result != 0) {
            HiCloudLog.w(TAG, "face mode init fail:" + result);
        } else {
            // Detection settings can only be applied after the detector has started, so they are
            // set only on success.
            mFaceDetector.setFaceDetectConfig(196735);
        }

        result = initBeauty();
        if (result != 0) {
            HiCloudLog.w(TAG, "renderManger init fail:" + result);
        } else {
            File[] reshapeResources = ResourceHelper.getReshapeResource();
            File[] beautyResources = ResourceHelper.getBeautyResources();
            // Only the first beauty and the first reshape resource are loaded.
            if (beautyResources != null && beautyResources.length > 0) {
                boolean setResult = mRenderManager.setBeauty(beautyResources[0].getAbsolutePath());
                HiCloudLog.d(TAG, "setBeauty:" + beautyResources[0].getAbsolutePath() + ",result:" + setResult);
            }
            if (reshapeResources != null && reshapeResources.length > 0) {
                boolean setResult = mRenderManager.setReshape(reshapeResources[0].getAbsolutePath());
                HiCloudLog.d(TAG, "setReshape:" + reshapeResources[0].getAbsolutePath() + ",result:" + setResult);
            }
            // Filters are appended in the order ResourceHelper returns them, which is the order
            // getFilterIndexByKey assumes.
            mFilterResources.addAll(Arrays.asList(ResourceHelper.getFilterResources()));
            HiCloudLog.d(TAG, "filter size:" + mFilterResources.size());

            // Forces every setting stored before init into the newly started render manager.
            applySetting(true);

            initedSDKModules = true;
        }
        // When neither matting nor beauty started, all objects are released so none stay
        // allocated.
        if (!initedSDKModules) {
            releaseSDKObjects();
        }
        return initedSDKModules;
    }

    /**
     * Releases every SDK object and the OpenGL helper and nulls the fields, so the next init
     * creates fresh ones.
     */
    private void releaseSDKObjects() {
        mRenderManager.release();
        mRenderManager = null;

        mPortraitMatting.release();
        mPortraitMatting = null;

        mFaceDetector.release();
        mFaceDetector = null;

        mOpenGLRender.destroy();
        mOpenGLRender = null;
    }

    /**
     * Maps a coordinate from the small grid to the large one so that pixel centres line up: with
     * ratio 2, small pixel 0 maps to 0.5, the centre of large pixels 0 and 1.
     */
    private float transformCenterAlign(float orginal, float ratio) {
        return orginal * ratio + (ratio - 1f) * 0.5f;
    }

    @Override
    public void onFrameChanged() {

    }


    @Override
    public void dispose() {

    }
}
