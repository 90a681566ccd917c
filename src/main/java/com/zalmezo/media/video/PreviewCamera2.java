/*
 * Streams a Camera2 preview both to the SurfaceView and to an ImageReader, and turns each reader
 * image into a FrameData on a background HandlerThread that is offered to mFrameQueueFromCamera.
 * start sets mStarted, requests the camera open and starts the background thread. onOpened then
 * builds the ImageReader and a capture session with both surfaces, and onConfigured picks a target
 * fps range and starts a repeating preview request. Images arrive on the background thread, where
 * they are counted for a frame rate reported to mHandler, optionally dumped to files, copied and
 * closed. stop clears mStarted, drains and joins the background thread, then closes session,
 * device and reader.
 */
package com.zalmezo.media.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.video.FrameData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PreviewCamera2 extends PreviewObject implements SurfaceHolder.Callback {
    private final String TAG = this.getClass().getSimpleName();
    private static final String CAMERA_ANTIBANDING = "60hz";

    private Context mContext = null;
    private SurfaceView mPreviewView = null;
    /**
     * mColorFormat is passed to ImageReader.newInstance as the reader's image format, and
     * mFrameRate is matched against the upper bounds of the advertised fps ranges.
     */
    private int mWidth, mHeight, mFrameRate, mColorFormat;
    private int mQueueSize = 4;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    /**
     * Receives one FrameData per copied image. The offer never blocks, so frames are dropped while
     * the queue is full.
     */
    private LinkedBlockingQueue<FrameData> mFrameQueueFromCamera;
    private LinkedBlockingQueue<byte[]> mFrameQueueToCamera;
    /**
     * When true, the first MAX_DUMP_YUV copied frames are also written as files under dumpFile.
     */
    private boolean mIsDump;

    /**
     * These are set by startBackgroundThread and cleared by stopBackgroundThread. The handler
     * carries the reader listener, the session callbacks and the copy tasks, so all of them run on
     * one thread in posting order.
     */
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;
    private CameraDevice mCameraDevice = null;
    private CaptureRequest.Builder mPreviewRequestBuilder = null;
    private CameraCaptureSession mCameraCaptureSession = null;
    private boolean mStarted = false;
    private ImageReader mPreviewImageReader = null;
    private CameraCharacteristics mCameraCharacteristics = null;
    /**
     * This field is static, so it holds the ranges of whichever instance opened a camera last, and
     * onConfigured reads it from there.
     */
    private static Range<Integer>[] fpsRanges;

    /**
     * Receives one message per acquired image, with the current frame rate as obj. It may be null.
     */
    Handler mHandler;
    public void setHandler(Handler handler){
        mHandler =  handler;
    }
    public PreviewCamera2(SurfaceView preview, int cameraId, int width, int height, int frameRate, int colorFormat, LinkedBlockingQueue<FrameData> frameQueueFromCamera, LinkedBlockingQueue<byte[]> frameQueueToCamera, int queueSize, boolean isDump) {
        mPreviewView = preview;
        mCameraId = cameraId;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mColorFormat = colorFormat;
        frameRateStat = new FrameRateStat();
        mFrameQueueFromCamera = frameQueueFromCamera;
        mFrameQueueToCamera = frameQueueToCamera;
        mQueueSize = queueSize;
        mIsDump = isDump;
        if (mPreviewView != null) {
            mContext = mPreviewView.getContext();
            mPreviewView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.i(TAG, "surfaceChanged() called with: holder = [", holder, "], format = [", format, "], width = [", width, "], height = [", height, "]");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceDestroyed");
    }

    /**
     * openCamera passes a null handler, so onOpened is posted to the calling thread's looper and
     * runs after start returns. By then startBackgroundThread has set mBackgroundHandler, which
     * createCameraPreviewSession hands to the reader and the session.
     */
    @Override
    public void start() {
        mStarted = true;
        openCamera();
        startBackgroundThread();
    }

    /**
     * The background thread is stopped first, so mBackgroundHandler is null when closeCamera runs
     * and the reader is closed directly on this thread.
     */
    @Override
    public void stop() {
        mStarted = false;
        stopBackgroundThread();
        closeCamera();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages that are already due run before the looper ends, and join waits for
     * them, so a copy task in flight finishes before the reader closes. This method expects
     * startBackgroundThread to have run, and on interrupt the fields keep their values.
     */
    private void stopBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the id at index mCameraId in CameraManager's list, and returns false if the list is
     * shorter. true only means the open was requested; the device arrives in onOpened, or a failure
     * in onError.
     */
    private boolean openCamera() {
        if (mContext == null)
            return false;
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null)
            return false;
        try {
            String[] cameraIds = manager.getCameraIdList();
            // mCameraId is an index into getCameraIdList, not an id string. For ids {"0","1"},
            // index 1 opens "1" and index 2 returns false.
            if(cameraIds==null || cameraIds.length<=mCameraId)
                return  false;
            manager.openCamera(cameraIds[mCameraId], mCameraDeviceStateCallback, null);
            // fpsRanges is read right after the open request, which is what lets onConfigured
            // choose from it.
            mCameraCharacteristics = manager.getCameraCharacteristics(cameraIds[mCameraId]);
            fpsRanges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from stop and from the device callbacks. The session closes before the device, and
     * each field is nulled so a repeated call does nothing further.
     */
    private void closeCamera() {
        closeCameraPreviewSession();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mPreviewImageReader != null) {
            // On a disconnect or error the background thread may still be copying an image, so
            // the reader is closed there, after the tasks already posted.
            final ImageReader reader = mPreviewImageReader;
            mPreviewImageReader = null;
            if (mBackgroundHandler != null) {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reader.close();
                    }
                });
            } else {
                reader.close();
            }
        }
    }
    /**
     * Returns false at the first permission that is not granted. An empty array gives true.
     */
    private boolean hasPermissionsGranted(Context context, String[] permissions){
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // stop may run before the open finishes, and closing here keeps a late device from
            // being held with no session.
            if (!mStarted) {
                camera.close();
                return;
            }
            mCameraDevice = camera;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // mStarted is left unchanged here. closeCamera releases the device and posts the
            // reader close behind pending copy tasks.
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // closeCamera only closes the stored device, which is still null if the error comes
            // before onOpened, so the device passed in is closed as well.
            closeCamera();
            camera.close();
        }
    };

    private void createCameraPreviewSession() {
        if (mCameraDevice == null)
            return;
        // mPreviewView is non-null here, because without it mContext stays null and openCamera
        // never requests a device.
        Surface surface = mPreviewView.getHolder().getSurface();
        if (surface == null)
            return;
        // At most two images can be held at once, and each stays held until its ImageBuffer closes
        // it.
        mPreviewImageReader = ImageReader.newInstance(mWidth, mHeight,  mColorFormat, 2);
        mPreviewImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Every target of a request must be one of the session's outputs, so both surfaces
            // appear in the request and in outputs.
            mPreviewRequestBuilder.addTarget(surface);
            mPreviewRequestBuilder.addTarget(mPreviewImageReader.getSurface());
            List<Surface> outputs = new ArrayList<>();
            outputs.add(surface);
            outputs.add(mPreviewImageReader.getSurface());
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The session is stored before the request is built, so closeCamera can close
                    // it even if setRepeatingRequest throws.
                    mCameraCaptureSession = session;
                    try {
                        LogUtil.d(TAG, "start ====>");
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        // use the advertised target fps range whose upper bound is the requested
                        // rate, else the last advertised one
                        Range<Integer> fpsRange = fpsRanges[fpsRanges.length-1];
                        // For ranges [15,15], [7,30], [30,30] and mFrameRate 30, the loop picks
                        // [7,30], the first range with upper bound 30. For mFrameRate 25 it keeps
                        // [30,30]. getUpper is unboxed, so the comparison is numeric.
                        for (Range<Integer> range : fpsRanges) {
                            if (range.getUpper() == mFrameRate) {
                                fpsRange = range;
                                break;
                            }
                        }
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                        CaptureRequest previewRequest = mPreviewRequestBuilder.build();
                        // The request repeats until the session closes, with no per-capture
                        // callback.
                        mCameraCaptureSession.setRepeatingRequest(previewRequest, null, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "onConfigured fail");
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    LogUtil.e(TAG, "onConfigured fail");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCameraPreviewSession() {
        // Closing the session also stops its repeating request.
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
    }
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage discards older queued images and returns only the newest, or null
            // when none is ready.
            Image image = reader.acquireLatestImage();
            if (image != null) {
                // The rate counts images that reached this listener, including ones whose copy is
                // still pending.
                frameRateStat.calFrameRate();
                if(mHandler!=null)
                    mHandler.sendMessage(Message.obtain(mHandler, 10086, frameRateStat.getFrameRate()));
                // The listener already runs on this handler's thread, so the copy runs after the
                // current callback returns, in arrival order, and the image stays acquired until
                // then.
                mBackgroundHandler.post(new ImageBuffer(image));
            }
        }
    };
    FrameRateStat frameRateStat;
    /**
     * Copies one acquired image into a FrameData on the background thread and closes the image
     * when done.
     */
    private class ImageBuffer implements Runnable {
        private final Image mImage;

        ImageBuffer(Image image) {
            mImage = image;
        }

        @Override
        public void run() {
            if (mImage != null) {
                // Only plane 0 is copied. For a multi-plane format, the other planes are not in
                // mData, and any row padding in plane 0 is copied as it is.
                ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);

                FrameData frame = new FrameData();
                // This is wall-clock time at copy, not the image's sensor timestamp.
                frame.mTimestamp = System.currentTimeMillis();
                frame.mData = data;

                if (mIsDump) {
                    // count rises after every attempt, failed or not, so at most 30 files,
                    // Camera2Preview_0.yuv through Camera2Preview_29.yuv, are tried, and later
                    // frames skip the dump.
                    if (count < MAX_DUMP_YUV) {
                        try {
                            File file = new File(dumpFile + "Camera2Preview_" + count + ".yuv");
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // Each file is opened fresh, overwritten, and closed in the finally
                            // block.
                            fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(frame.mData, 0, frame.mData.length);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        count++;
                    }
                }

                if (!mFrameQueueFromCamera.offer(frame))
                    LogUtil.w(TAG, "mFrameQueueFromCamera offer fail, size:", mFrameQueueFromCamera.size());
                else
                    LogUtil.v(TAG, "mFrameQueueFromCamera offer size:", mFrameQueueFromCamera.size());
                // One entry is taken from mFrameQueueToCamera for each handled frame. An empty
                // queue only logs.
                byte[] pairData = mFrameQueueToCamera.poll();
                if (pairData == null) {
                    LogUtil.w(TAG, "mFrameQueueToCamera poll fail, size:", mFrameQueueToCamera.size());
                }
                // Closing frees the image's slot in the reader for the next acquire.
                mImage.close();
            }
        }
    }

    /**
     * These dump settings and the stream are used only by ImageBuffer, so count changes only on
     * the background thread.
     */
    private String dumpFile = "/sdcard/vhd/media/";
    private FileOutputStream fileOutputStream;
    private int MAX_DUMP_YUV = 30;
    private int count = 0;
}
