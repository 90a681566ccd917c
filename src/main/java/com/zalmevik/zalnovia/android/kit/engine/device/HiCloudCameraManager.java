/*
 * Decides which video source feeds each of two capture proxies, a main stream and a sub stream.
 * The sources are a device camera, frames pushed by the app, a media file, an external camera
 * handler, or screen capture. Device cameras come from a CameraEnumerator that starts as Camera1
 * and that setParameters may replace, so setParameters has to run before enableDefaultMainStream
 * for the choice to apply. The IDeviceCollection queries and camera creation all index into that
 * enumerator's getDeviceNames array. They reread the array on each call.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.CustomVideoCapture;
import com.zalmevik.zalnovia.android.kit.ExternalCameraCapture;
import com.zalmevik.zalnovia.android.kit.HiCloudCaptureProxy;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.MediaFileCapture;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.camera.Camera1Enumerator;
import com.zalmevik.zalnovia.android.kit.engine.camera.Camera2Enumerator;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraCapturer;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraEnumerator;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.utils.HiCloudScreenCapture;

import java.util.Arrays;

public class HiCloudCameraManager implements HiCloudRTCBase.IDeviceCollection {
  private final String TAG = "HiCloudCameraManager";
  /**
   * Both proxies are created once and handed out by the getters; enabling a mode adds a source to
   * the existing proxy instead of replacing the proxy.
   */
  private final HiCloudCaptureProxy mainCapturer = new HiCloudCaptureProxy();
  private final HiCloudCaptureProxy subCapturer = new HiCloudCaptureProxy();
  private final Context mContext;
  /**
   * Camera indexes refer to positions in this enumerator's device-name list, so swapping
   * enumerators can change which camera a given index names.
   */
  private CameraEnumerator enumerator;

  public HiCloudCameraManager(Context context) {
    this.mContext = context;
    // Camera1 is the default until setParameters picks otherwise.
    enumerator = new Camera1Enumerator(true);
  }

  public void setParameters(HiCloudRTCParameters parameters) {
    // Boolean.TRUE.equals treats a missing or null entry as false, so Camera2 must be requested
    // explicitly.
    boolean useCamera2 = Boolean.TRUE.equals(parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_CAMERA_2));
    boolean supportCamera2 = Camera2Enumerator.isSupported(mContext);
    HiCloudLog.i(TAG, "setParameters useCamera2:" + useCamera2 + ", supportCamera2:" + supportCamera2);
    // Camera2 is used only when it is both requested and supported on this device; otherwise
    // Camera1 is used.
    if (!useCamera2 || !supportCamera2) {
      enumerator = new Camera1Enumerator(true);
    } else {
      enumerator = new Camera2Enumerator(mContext);
    }
  }

  /**
   * the default camera index, preferring a front-facing camera
   *
   * @return -1 if has no camera
   */
  public int getDefaultCameraIndex() {
    // Falls back to the first camera when none is front-facing. For example, names [back, front]
    // give 1, [back] gives 0, and an empty or null list gives -1.
    int index = -1;
    String[] deviceNames = enumerator.getDeviceNames();
    if (deviceNames != null) {
      if (deviceNames.length > 0) {
        index = 0;
      }
      for (int i = 0; i < deviceNames.length; i++) {
        String deviceName = deviceNames[i];
        if (enumerator.isFrontFacing(deviceName)) {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  public HiCloudCaptureProxy getMainCapture() {
    return mainCapturer;
  }

  public HiCloudCaptureProxy getSubCapture() {
    return subCapturer;
  }

  /**
   * Leaves the sub stream untouched when it already holds a custom, file or external source.
   * Otherwise it adds a screen capture only when the projection manager holds an authorized
   * MediaProjection. The caller gets the same proxy back in every case, so a returned value does
   * not mean screen capture was added.
   */
  public HiCloudCaptureProxy createSubCapture(@NonNull HiCloudMediaProjectionManager mpManager) {
    if (subCapturer.isCustomizedCapture()
        || subCapturer.isFileCapture()
        || subCapturer.isExternalCapture()) {
      return subCapturer;
    }
    // MediaProjection exists only from API 21 (Lollipop).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      HiCloudLog.d(TAG, "createSubCapture:" + mpManager.getMediaProjection());
      if (mpManager.getMediaProjection() != null) {
        // The stop callback only logs; it does not remove the source from subCapturer.
        HiCloudScreenCapture screen = new HiCloudScreenCapture(mpManager.getMediaProjection(), new MediaProjection.Callback() {
          @Override
          public void onStop() {
            HiCloudLog.w(TAG, "screen capture stopped");
          }
        });
        subCapturer.addCapture(screen);
      } else {
        HiCloudLog.w(TAG, "createSubCapture without authorization for screen capture");
      }
    } else {
      HiCloudLog.w(TAG, "SDK version too old to support screen capture:" + Build.VERSION.SDK_INT);
    }
    return subCapturer;
  }

  public boolean isCustomizedMainStream() {
    return mainCapturer.isCustomizedCapture();
  }

  public boolean isFileCapturedMainStream() {
    return mainCapturer.isFileCapture();
  }

  public boolean isExternalMainStream() {
    return mainCapturer.isExternalCapture();
  }

  public boolean isExternalSubStream() {
    return subCapturer.isExternalCapture();
  }

  /**
   * The main stream builds its custom source with false; the sub stream, in
   * enableCustomizedSubStream, uses true.
   */
  public void enableCustomizedMainStream() {
    if (!isCustomizedMainStream()) {
      CustomVideoCapture customVideoCapture = new CustomVideoCapture(false);
      mainCapturer.addCapture(customVideoCapture);
      HiCloudLog.d(TAG, "add customized source: " + customVideoCapture);
    } else {
      HiCloudLog.w(TAG, "enableCustomizedMainStream already customized capture");
    }
  }

  /**
   * A camera source is added when the main stream holds a custom, file or external source, or
   * nothing. If a camera is already active, cameraIndex is ignored, so use switchCamera to change
   * cameras.
   */
  public void enableDefaultMainStream(int cameraIndex, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    if (isCustomizedMainStream() || isFileCapturedMainStream() || isExternalMainStream() || !mainCapturer.hasCapture()) {
      // Clears any file path left from file mode before the camera takes over.
      mainCapturer.removeCapturedFile();
      CameraCapturer capturer = createCameraCapturer(cameraIndex, eventsHandler);
      mainCapturer.addCapture(capturer);
      HiCloudLog.d(TAG, "add camera source" + cameraIndex);
    } else {
      HiCloudLog.w(TAG, "enableDefaultMainStream already camera capture:" + cameraIndex);
    }
  }

  public void enableFileMainStream(String filePath, boolean dump) {
    HiCloudLog.d(TAG, "enableFileMainStream:" + filePath);
    mainCapturer.removeCapturedFile();
    mainCapturer.addCapturedFile(filePath);
    // The new path is stored on the proxy before the MediaFileCapture, which receives the proxy
    // itself, is added.
    mainCapturer.addCapture(new MediaFileCapture(mainCapturer, dump));
  }

  public void enableExternalCapture(boolean mainStream, HiCloudRTCBase.ExternalCameraHandler externalCameraHandler) {
    HiCloudLog.d(TAG, "enableExternalCapture:" + mainStream + ",callback:" + externalCameraHandler);
    HiCloudCaptureProxy capturer = mainStream ? mainCapturer : subCapturer;
    // The external source gets true for the sub stream and false for the main one. Unlike the
    // other enable methods, this does not check for an existing external source first.
    capturer.addCapture(new ExternalCameraCapture(!mainStream, externalCameraHandler));
  }

  public boolean isCustomizedSubStream() {
    return subCapturer.isCustomizedCapture();
  }

  public void enableCustomizedSubStream() {
    if (!isCustomizedSubStream()) {
      CustomVideoCapture customVideoCapture = new CustomVideoCapture(true);
      subCapturer.addCapture(customVideoCapture);
      HiCloudLog.d(TAG, "add customized source: " + customVideoCapture);
    } else {
      HiCloudLog.w(TAG, "enableCustomizedSubStream already customized capture");
    }
  }

  public void releaseSubStream() {
    subCapturer.releaseCaptureBySet(true);
  }

  public void releaseMainStream() {
    mainCapturer.releaseCaptureBySet(true);
  }

  /**
   * 返回摄像机是否可以使用
   */
  public boolean cameraIsInitiated() {
    if (mainCapturer != null) {
      return mainCapturer.isCaptureInitiated();
    } else {
      HiCloudLog.w(TAG, "isCaptureInitiated return false, because no camera is opened");
      return false;
    }
  }

  /**
   * 初始化mainCapturer参数
   */
  public void initCamera(int width, int height, int frameRate) {
    if (mainCapturer != null) {
      mainCapturer.initCamera(width, height, frameRate);
    }
  }

  /**
   * switch camera
   *
   * @param index  the camera to switch to; ignored when out of range
   */
  public void switchCamera(int index, boolean reopen) {
    // Out-of-range indexes are dropped silently. With two cameras, index 2 or -1 does nothing.
    if (index >= 0 && index < getCount()) {
      // Custom and file modes refuse switching; external mode is not checked here.
      if (mainCapturer.isCustomizedCapture() || mainCapturer.isFileCapture()) {
        HiCloudLog.w(TAG, "do not support switch camera in customized mode");
        return;
      }
      mainCapturer.switchCamera(index, reopen);
    }
  }

  /**
   * Routes the frame to the main or sub proxy by the flag.
   */
  public void sendCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame, boolean mainStream) {
    if (mainStream) {
      if (mainCapturer != null) {
        mainCapturer.sendCustomVideoData(videoFrame);
      } else {
        HiCloudLog.w(TAG, "send customized video data, but not enable this mode");
      }
    } else {
      if (subCapturer != null) {
        subCapturer.sendCustomVideoData(videoFrame);
      } else {
        HiCloudLog.w(TAG, "send customized video data, but not enable this mode");
      }
    }
  }

  /**
   * Yields null when the index is outside 0 to getCount() - 1, and does not create a capturer in
   * that case.
   */
  private CameraCapturer createCameraCapturer(int index, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    CameraCapturer videoCapturer = null;
    if (index >= 0 && index < getCount()) {
      String deviceName = getCameraName(index);
      videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);
    }
    return videoCapturer;
  }

  /**
   * Returns "" when the index is past the end of the list. A negative index is not guarded here,
   * so callers range-check first.
   */
  private String getCameraName(int index) {
    String deviceName = "";
    String[] deviceNames = enumerator.getDeviceNames();
    HiCloudLog.d(TAG, "camera deviceNames:" + (deviceNames != null ? Arrays.toString(deviceNames) : "no deviceNames"));
    if (deviceNames != null && deviceNames.length > 0) {
      if (index < deviceNames.length) {
        deviceName = deviceNames[index];
        HiCloudLog.d(TAG, "Creating camera capturer:" + index);
      }
    }
    HiCloudLog.d(TAG, "deviceName:" + deviceName);
    return deviceName;
  }

  @Override
  public int getCount() {
    if (enumerator == null) {
      return 0;
    }

    String[] deviceNames = enumerator.getDeviceNames();
    if (deviceNames != null) {
      return deviceNames.length;
    } else {
      return 0;
    }
  }

  @Override
  public String getDeviceName(int index) {
    if (enumerator == null) {
      return "";
    }

    String[] deviceNames = enumerator.getDeviceNames();
    // An index equal to or past the length gives "". For example, index 2 with two names gives "".
    if (deviceNames == null || deviceNames.length <= index) {
      return "";
    }
    return deviceNames[index];
  }

  @Override
  public String getDeviceID(int index) {
    // The ID is just the index in decimal, such as 1 giving "1", and is not derived from the
    // device name.
    return String.valueOf(index);
  }

  @Override
  public boolean isFront(int index) {
    boolean isFront = false;
    if (index >= 0 && index < getCount()) {
      String deviceName = getDeviceName(index);
      isFront = enumerator.isFrontFacing(deviceName);
    } else {
      HiCloudLog.w(TAG, "isFront wrong camera index:" + index);
    }
    HiCloudLog.d(TAG, "isFront:" + isFront);
    return isFront;
  }
}
