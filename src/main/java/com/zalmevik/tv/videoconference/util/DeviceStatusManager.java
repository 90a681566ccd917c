/*
 * Tracks whether the device has a usable camera and microphone, and reacts to USB attach and
 * detach by switching the saved mic and speaker type. One singleton holds state that its static
 * helpers and the listener classes share: mic permission, mic availability, camera count and
 * cached camera info. Camera counts are refreshed on a background task and pushed to
 * CameraListeners. Mic availability comes from a short AudioRecord read run under a one-second
 * timeout and is pushed to MicListeners. init() should run first so the permission flag, camera
 * count and mic state are filled before onUsb() receives USB events, and EventBus events tell
 * other components about mic checks and automatic device switches.
 */
package com.zalmevik.tv.videoconference.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.core.content.PermissionChecker;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.task.TimeoutBackTask;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.business.PadController;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class DeviceStatusManager {
    /**
     * Posted on the default EventBus just before a real mic probe starts, after the permission and
     * in-progress checks in checkMic have passed.
     */
    public static class CheckMicEvent {}

    public static class SwitchCameraEvent {
        public int cameraId;
        public SwitchCameraEvent(int id) {
            this.cameraId = id;
        }
    }

    /**
     * Posted by autoChangeMic with the newly chosen mic type, before the type is saved and sent to
     * the paired side.
     */
    public static class AutoChangeMicEvent {
        public int type;
        public AutoChangeMicEvent(@ConferenceManager.MicType int type) { this.type = type; }
    }

    /**
     * Posted by autoChangeSpeaker with the newly chosen speaker type, before it is saved.
     */
    public static class AutoChangeSpeakerEvent {
        public int type;
        public AutoChangeSpeakerEvent(@ConferenceManager.SpeakerType int type) { this.type = type; }
    }

    public static class SetVideoMirrorEvent {
        boolean mirror;
        public SetVideoMirrorEvent(boolean mirror) {
            this.mirror = mirror;
        }
    }

    public static class SetVideoHiResEvent {
        boolean high;
        public SetVideoHiResEvent(boolean high) {
            this.high = high;
        }
    }

    private static final String TAG = "DeviceStatusManager";
    /**
     * Created eagerly; all device state lives in static fields, so every caller of get() and every
     * static helper sees the same values.
     */
    private static final DeviceStatusManager sInstance = new DeviceStatusManager();
    /**
     * Cached by refreshMicPermission; checkMic reads this flag instead of querying the permission,
     * so it stays stale until refreshMicPermission runs again.
     */
    private static boolean sMicHasPermission = false;
    /**
     * Last known mic availability. It starts true, so a MicListener built before the first probe
     * assumes a mic. checkMic, onUsb, autoChangeMic and setMicStatus all write it.
     */
    private static boolean sMicAvailable = true;
    /**
     * True while a probe is queued or running. A checkMic call in that window reschedules itself
     * one second later instead of opening a second AudioRecord.
     */
    private static boolean sMicChecking = false;
    /**
     * Raw Camera.getNumberOfCameras result. A camera counts as present only when this exceeds the
     * noCameraCount() baseline.
     */
    private static int sCameraNumber = 0;
    /**
     * Set once the camera2 availability callback has fired. After that, onUsb stops re-polling the
     * camera count and refreshCamera's retry loop exits on its first pass, so the callback drives
     * updates.
     */
    private static boolean SUPPORT_CAMERA2_NUM = false;
    /**
     * Info for the camera at index noCameraCount(), the first one past the baseline; null when the
     * last forced lookup failed.
     */
    private static Camera.CameraInfo sCameraInfo;
    private static AudioManager sAudioManager;
    /**
     * ArraySet keeps each listener instance once, even if listen() is called twice with it.
     */
    private final ArraySet<CameraListener> mCameraListeners = new ArraySet<>();
    private final ArraySet<MicListener> mMicListeners = new ArraySet<>();

    /**
     * A single shared Runnable lets removeTaskInMain cancel a pending delayed re-check before a
     * new one is posted, so at most one deferred mic check is queued.
     */
    private final Runnable mCheckUsbR = this::checkMic;

    private DeviceStatusManager() {}

    public static DeviceStatusManager get() {
        return sInstance;
    }

    /**
     * Permission is read first because checkMic returns early without it. refreshCamera(null) does
     * a single count on a background task. The camera2 callback is registered only on the one chip
     * family matched here.
     */
    public void init() {
        LogUtil.i(TAG, "init");
        refreshMicPermission();
        refreshCamera(null);
        if (TvUtil.matchDevice("mtk9652")) {
            registerRefreshCamera2();
        }
        checkMic();
    }

    /**
     * The camera count is re-polled with the attach direction unless camera2 callbacks already
     * handle it. A USB mic first triggers an automatic mic-type switch, then mic availability is
     * updated by rules that differ per product line.
     */
    public void onUsb(boolean attached, UsbDevice device) {
        LogUtil.i(TAG, "onUsb, attached:", attached);
        if (!SUPPORT_CAMERA2_NUM){
            refreshCamera(attached);
        }
        // Commercial builds with a built-in mic skip all USB mic handling, so their mic state is
        // not changed by USB events.
        if (isUsbMic(device)  && !TvUtil.isCommercialBuiltInMic()) {
            autoChangeMic(ConferenceManager.MicType.USB, attached, true);
            // Read after autoChangeMic, so it reflects any type that was just chosen. For example,
            // attaching a USB mic that outranks the current type makes this true.
            boolean ut30Usb = SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB;
            if (isCommercialNoBuiltInMic()) {
                // With no built-in mic, a detach still leaves the mic available if another USB mic
                // is connected.
                sMicAvailable = attached || checkConnectingUsbMic();
                refreshMicListener(sMicAvailable);
            } else if (BaseUtil.isVhd() || BaseUtil.isLinkTv()) {
                if (ut30Usb) {
                    sMicAvailable = attached;
                    // Listeners are told one second later, and attached doubles as the replug
                    // flag, so only an attach can fire onMicRePlug.
                    TaskService.getInstance().postTaskInMain(() -> refreshMicListener(attached), 1000);
                }
            } else {
                // Detaching the selected USB mic marks the mic gone at once. Every other case
                // re-probes after one second, replacing any queued re-check so a burst of USB
                // events leads to a single probe.
                if (ut30Usb && !attached) {
                    sMicAvailable = false;
                    refreshMicListener(false);
                } else {
                    TaskService.getInstance().removeTaskInMain(mCheckUsbR);
                    TaskService.getInstance().postTaskInMain(mCheckUsbR, 1000);
                }
            }
        }
        // Speaker auto-switching on USB events happens only on the meeting-box product.
        if (isUsbSpeaker(device) && BaseUtil.isMeetingBox()) {
            autoChangeSpeaker(ConferenceManager.SpeakerType.USB, attached);
        }

        // Only on one platform family, and only for devices recognised as USB cameras.
        if (isUsbCamera(device) && BaseUtil.isRk3588()) {
            // resend the AV state to the pad a moment after a camera is plugged
            TaskService.getInstance().postTaskInMain(() -> PadController.get().packSendAv(false),1000);
        }
    }

    /**
     * With refresh, the callback hears the current camera state at once. The listener's own
     * hasCamera field was already set when it was constructed.
     */
    public void listen(@NonNull CameraListener cb, boolean refresh) {
        mCameraListeners.add(cb);
        if (refresh) {
            cb.onStatus(hasCamera());
        }
    }

    /**
     * With refresh, the callback hears the cached sMicAvailable at once; no probe is started.
     */
    public void listen(@NonNull MicListener cb, boolean refresh) {
        mMicListeners.add(cb);
        if (refresh) {
            cb.onStatus(sMicAvailable);
        }
    }

    public void stopListen(CameraListener cb) {
        mCameraListeners.remove(cb);
    }

    public void stopListen(MicListener cb) {
        mMicListeners.remove(cb);
    }

    /**
     * Pushes the current camera state to each listener. onCameraRePlug fires only on a change from
     * no camera to camera while alertRePlug is true. Example: a listener last saw false and the
     * camera is now present, so it gets onStatus(true) and onCameraRePlug(), and its flag becomes
     * true; a second identical call gives only onStatus(true).
     */
    public void refreshCameraListener(boolean alertRePlug) {
        boolean hasCamera = hasCamera();
        LogUtil.i(TAG, "refreshCameraListener, hasCamera:", hasCamera, ", refresh to listeners:", mCameraListeners.size());
        for (CameraListener cb : mCameraListeners) {
            if (cb == null) return;
            cb.onStatus(hasCamera);
            if (!cb.hasCamera && hasCamera && alertRePlug) {
                cb.onCameraRePlug();
            }
            cb.hasCamera = hasCamera;
        }
    }

    /**
     * Same transition rule as for cameras, but driven by the cached sMicAvailable, so callers must
     * update that flag before calling.
     */
    public void refreshMicListener(boolean alertRePlug) {
        boolean hasMic = sMicAvailable;
        LogUtil.i(TAG, "refreshMicListener, hashMic:", hasMic, ", refresh to listeners:", mCameraListeners.size());
        for (MicListener cb : mMicListeners) {
            if (cb == null) return;
            cb.onStatus(hasMic);
            if (!cb.hasMic && hasMic && alertRePlug) {
                cb.onMicRePlug();
            }
            cb.hasMic = hasMic;
        }
    }

    public void refreshMicPermission() {
        // Uses the application context from MeetFactory; the result is kept in sMicHasPermission
        // until this is called again.
        sMicHasPermission = PermissionChecker.checkCallingOrSelfPermission(MeetFactory.api().getApp(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasMicPermission() {
        return sMicHasPermission;
    }

    public void checkMic() {
        // Default form: no one-shot listener, and the result goes to all registered mic listeners.
        checkMic(true, null);
    }

    /**
     * When oneShotListener is given, only oneShotListener hears the result. Otherwise all
     * listeners hear it, but only if refresh is true.
     */
    public void checkMic(boolean refresh, MicListener oneShotListener) {
        // The first three exits notify only a one-shot listener and leave registered listeners as
        // they were. With no configured mic device, availability is set to false.
        if (checkNoMic()) {
            LogUtil.e(TAG, "checkMic, no mic device");
            sMicAvailable = false;
            if (oneShotListener != null) {
                oneShotListener.onStatus(sMicAvailable);
            }
            return;
        } else if (TvUtil.isLinkTv() && !TvUtil.noBuiltInMic() && SPUtil.getInstance().getMicType() != ConferenceManager.MicType.USB) {
            sMicAvailable = true;
            if (oneShotListener != null) {
                oneShotListener.onStatus(sMicAvailable);
            }
            return;
        } else if (TvUtil.isCommercialBuiltInMic()) {
            LogUtil.e(TAG, "checkMic, ignore commercial builtin");
            if (oneShotListener != null) {
                oneShotListener.onStatus(sMicAvailable);
            }
            return;
        }

        // Below API 24 the active-recording query is unavailable, so the mic is assumed present
        // and listeners are told with the replug flag set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtil.e(TAG, "checkMic, ignore lower 7.0");
            sMicAvailable = true;
            if (oneShotListener != null) {
                oneShotListener.onStatus(sMicAvailable);
            } else if (refresh) {
                refreshMicListener(true);
            }
            return;
        }

        LogUtil.i(TAG, "checkMic, refresh:", refresh, ", checking:", sMicChecking, ", cs:", BaseUtil.getCallStack());
        // Without record permission no probe is tried. Listeners get false with replug off.
        if (!sMicHasPermission) {
            sMicAvailable = false;
            LogUtil.e(TAG, "checkMic, no permission return");
            if (oneShotListener != null) {
                oneShotListener.onStatus(sMicAvailable);
            } else if (refresh) {
                refreshMicListener(false);
            }
            return;
        }

        // A probe is already running, so this call is deferred one second and replaces any queued
        // deferral. The deferred run uses the checkMic() defaults, so a one-shot listener given
        // here is not called on this path.
        if (sMicChecking) {
            TaskService.getInstance().removeTaskInMain(mCheckUsbR);
            TaskService.getInstance().postTaskInMain(mCheckUsbR, 1000);
            return;
        }
        EventBus.getDefault().post(new CheckMicEvent());

        // One-second timeout. A timeout reports the mic as unavailable through onResult.
        final TimeoutBackTask<Boolean> request = new TimeoutBackTask<Boolean>(1000) {
            // Volatile because the background body writes it and onTimeout reads it.
            private volatile boolean started;

            @Override
            protected Boolean doInBackGround() {
                // The checking flag is set before the task is queued and cleared once the probe
                // itself ends, even if the task has already timed out.
                started = true;
                try {
                    // The probe uses the audio source that BaseUtil supplies for this TV.
                    return getMicAvailability(BaseUtil.getTvAudioSource());
                } finally {
                    sMicChecking = false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                LogUtil.i(TAG, "checkMic, mic availability:", result);
                onResult(result);
            }

            @Override
            protected void onTimeout() {
                LogUtil.i(TAG, "checkMic, timeout");
                // A probe cancelled before it started never clears the flag itself.
                if (!started) {
                    sMicChecking = false;
                }
                onResult(false);
            }

            // Stores the result. On non-link TVs it then restores the mic device that was switched
            // before the probe, and it notifies either the one-shot listener or all listeners with
            // the replug flag set.
            private void onResult(boolean res) {
                sMicAvailable = res;
                if (!TvUtil.isLinkTv()) {
                    TvUtil.restoreMicDevice();
                }
                if (oneShotListener != null) {
                    oneShotListener.onStatus(sMicAvailable);
                } else if (refresh) {
                    refreshMicListener(true);
                }
            }
        };

        // On non-link TVs the probe runs only after setMicDevice calls back, so the checking flag
        // is set only then. A checkMic call before that callback does not see a probe in flight.
        if (TvUtil.isLinkTv()) {
            sMicChecking = true;
            request.execute(true);
        } else {
            TvUtil.setMicDevice((type) -> {
                sMicChecking = true;
                request.execute(true);
            });
        }
    }

    public void setMicStatus(boolean status){
        // Overrides the cached availability without notifying any listener.
        LogUtil.i(TAG, "setMicStatus:", status);
        sMicAvailable = status;
    }

    public static AudioManager getAudioManager() {
        // Lazily fetched under the class lock, so concurrent first calls create only one instance.
        synchronized (DeviceStatusManager.class) {
            if (sAudioManager == null) {
                sAudioManager = (AudioManager) BaseUtil.sApp.getSystemService(Context.AUDIO_SERVICE);
            }
            return sAudioManager;
        }
    }

    /**
     * Blocking probe meant for a background thread. It opens a 16 kHz mono 16-bit recorder, starts
     * it and reads 16 bytes; a positive byte count means a mic is delivering data. Any exception
     * gives false. The recorder is released in finally whenever it was created, and a failed
     * release also gives false.
     */
    public static boolean getMicAvailability(int audioSource) {
        LogUtil.i(TAG, "checkMic, getMicAvailability start:", audioSource);
        boolean available = false;
        AudioRecord audioRecord = null;
        try {
            List<AudioRecordingConfiguration> activeConfig = getActivateRecordConfigs();
            // On the device type this check matches, if any recording is already active the probe
            // is not attempted and the cached value is returned unchanged.
            if (activeConfig != null && activeConfig.size() > 0 && TvUtil.isNormalHisense()) {
                LogUtil.e(TAG, "checkMic, getMicAvailability, recording conflict");
                return sMicAvailable;
            }
            // Twice the minimum buffer size. A negative error code from getMinBufferSize gives a
            // non-positive size, which makes the AudioRecord constructor throw and the catch
            // return false.
            int recorderBuffer = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT) * 2;
            audioRecord = new AudioRecord(audioSource, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recorderBuffer);
            audioRecord.startRecording();
            int res = audioRecord.read(new byte[16], 0, 16);
            LogUtil.i(TAG, "checkMic, getMicAvailability, tryRead:", res);
            available = res > 0;
            // Queried again while this probe is recording, so its own session can appear. On the
            // matched device type, any active recording routed to the built-in mic forces the
            // result to false, so only a non-built-in source counts as available.
            activeConfig = getActivateRecordConfigs();
            if (TvUtil.isNormalHisense() && activeConfig != null && activeConfig.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    for (AudioRecordingConfiguration config : activeConfig) {
                        if (config == null || config.getAudioDevice() == null) continue;
                        int type = config.getAudioDevice().getType();
                        LogUtil.i(TAG, "checkMic, check config:", type);
                        if (type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                            available = false;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "checkMic, check audio device, crashed:", e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkMic, getMicAvailability, crashed:", e.getMessage());
            e.printStackTrace();
            available = false;
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                    LogUtil.e(TAG, "checkMic, getMicAvailability, release crashed:", e.getMessage());
                    e.printStackTrace();
                    available = false;
                }
            }
        }
        LogUtil.i(TAG, "checkMic, getMicAvailability, return:", available);
        return available;
    }

    public static boolean checkRecordingConflict(){
        // Any active recording counts as a conflict. Below API 24, or when the query fails, the
        // list is null and the result is false.
        List<AudioRecordingConfiguration> activeConfig = getActivateRecordConfigs();
        if (activeConfig != null && activeConfig.size() > 0){
            LogUtil.e(TAG, "checkRecordingConflict, getMicAvailability, recording conflict");
            return true;
        }
        return false;
    }

    /**
     * Returns null below API 24 or when the query throws; every caller checks for null before
     * using the list.
     */
    private static List<AudioRecordingConfiguration> getActivateRecordConfigs() {
        List<AudioRecordingConfiguration> configs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                getAudioManager();
                configs = sAudioManager.getActiveRecordingConfigurations();
                LogUtil.i(TAG, "checkMic, active configs:", configs);
            } catch (Throwable e) {
                LogUtil.e(TAG, "checkMic, checkConfig err:", e.getMessage());
                e.printStackTrace();
            }
        }
        return configs;
    }

    /**
     * Both callbacks recount cameras through the old Camera API, refresh the cached info and
     * notify listeners with replug on. They run on the TaskService handler. Setting
     * SUPPORT_CAMERA2_NUM switches off count polling in onUsb and refreshCamera.
     */
    public void registerRefreshCamera2() {
        LogUtil.i(TAG, "registerRefreshCamera");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cm = (CameraManager) BaseUtil.sApp.getSystemService(Context.CAMERA_SERVICE);
            if (cm == null) {
                return;
            }
            cm.registerAvailabilityCallback(new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(@NonNull String cameraId) {
                    super.onCameraAvailable(cameraId);
                    LogUtil.i(TAG, " onCameraAvailable:", cameraId);
                    SUPPORT_CAMERA2_NUM = true;
                    sCameraNumber = Camera.getNumberOfCameras();
                    if (sCameraNumber > 0) {
                        sCameraInfo = getCameraInfo(true);
                    }
                    refreshCameraListener(true);
                }
                @Override
                public void onCameraUnavailable(@NonNull String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    LogUtil.i(TAG, " onCameraUnavailable:", cameraId);
                    SUPPORT_CAMERA2_NUM = true;
                    sCameraNumber = Camera.getNumberOfCameras();
                    if (sCameraNumber > 0) {
                        sCameraInfo = getCameraInfo(true);
                    }
                    refreshCameraListener(true);
                }
            }, TaskService.getInstance().getHandler());
        }
    }

    /**
     * A null plug does a single count, as in init. Otherwise the count is polled up to 6 times,
     * 200 ms apart (about 1.2 s at most), until it moves the expected way against the baseline.
     * Example: with a baseline of 1, an attach stops at the first poll returning 2, and a detach
     * stops when the count is back to 1.
     */
    public void refreshCamera(Boolean plug) {
        TaskService.getInstance().doBackTask(() -> {
            if (plug != null) {
                for (int i = 0; i < 6; ++i) {
                    if (SUPPORT_CAMERA2_NUM){
                        LogUtil.i(TAG, "refreshCamera, refreshed by camera2");
                        break;
                    }

                    BaseUtil.sleep(200);
                    sCameraNumber = Camera.getNumberOfCameras();
                    LogUtil.i(TAG, "refreshCamera, numberOfCameras:", sCameraNumber, ", retry:", i);
                    int noCameraCount = noCameraCount();
                    if (plug && sCameraNumber > noCameraCount) {
                        // plugged in, camera number added, done
                        break;
                    } else if (!plug && sCameraNumber == noCameraCount) {
                        // unplugged, camera number returned, done
                        break;
                    }
                }
            } else {
                sCameraNumber = Camera.getNumberOfCameras();
                LogUtil.i(TAG, "refreshCamera, numberOfCameras:", sCameraNumber);
            }
            // If the count is not above the baseline but info for the baseline index was still
            // found, the count is raised to baseline + 1 so hasCamera() reports true. Example:
            // baseline 0, count 0, info found gives a count of 1.
            sCameraInfo = getCameraInfo(true);
            if (sCameraNumber <= noCameraCount() && sCameraInfo != null) {
                LogUtil.i(TAG, "refreshCamera, numberOfCameras ", sCameraNumber, " but got cameraInfo ", sCameraInfo);
                sCameraNumber = noCameraCount() + 1;
            }
            LogUtil.i(TAG, "refreshCamera, numberOfCameras final:", sCameraNumber, ", info:", sCameraInfo);
            // Replug alerts fire only after an attach; both null and false pass false.
            refreshCameraListener(Boolean.TRUE.equals(plug));
        });
    }

    public static Camera.CameraInfo getCameraInfo() {
        return getCameraInfo(false);
    }

    /**
     * Without force, a cached value is returned if one exists. A forced lookup reads index
     * noCameraCount(). On failure it returns null but does not clear the cache itself;
     * refreshCamera stores that null directly.
     */
    public static Camera.CameraInfo getCameraInfo(boolean force) {
        if (!force && sCameraInfo != null) {
            return sCameraInfo;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(noCameraCount(), cameraInfo);
            sCameraInfo = cameraInfo;
            return sCameraInfo;
        } catch (Exception e) {
            LogUtil.e(TAG, "getCameraInfo, e:", e.getMessage());
            return null;
        }
    }

    public static int getCameraNum() {
        LogUtil.i(TAG, "getCameraNum, numberOfCameras:", sCameraNumber);
        return sCameraNumber;
    }

    /**
     * True only when the count is strictly above the device's baseline of cameras that do not
     * count.
     */
    public static boolean hasCamera() {
        return getCameraNum() > noCameraCount();
    }

    public static int noCameraCount() {
        return BaseUtil.noCameraCount();
    }

    public static boolean hasMic() {
        return sMicAvailable;
    }

    /**
     * USB camera check: a video-class interface, or a misc-class device with subclass 2
     * when no interfaces are reported.
     */
    private static boolean isUsbCamera(UsbDevice usbDevice) {
        // A device that reports interfaces is judged only by its interfaces, and the first
        // video-class one returns true. The device-class fallback is used only when no interfaces
        // are reported.
        if (usbDevice.getInterfaceCount() > 0) {
            for (int index = 0; index < usbDevice.getInterfaceCount(); index++) {
                UsbInterface usbInterface = usbDevice.getInterface(index);
                if (usbInterface != null) {
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                        LogUtil.i(TAG, "isUsbCamera for video in");
                        return true;
                    }
                }
            }
        } else {
            if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_MISC
                    && usbDevice.getDeviceSubclass() == 2) {
                LogUtil.i(TAG, "isUsbCamera for misc comm");
                return true;
            }
        }
        return false;
    }

    private static boolean isC4PInternalDevice(UsbDevice usbDevice) {
        // Matches one fixed vendor/product pair, only on one device family. Such a device is
        // excluded from both mic and speaker detection.
        return BaseUtil.isC4P() && usbDevice.getVendorId() == 11902 && usbDevice.getProductId() == 1863;
    }

    private static boolean isTvFurFieldMic(UsbDevice usbDevice){
        // Matches one fixed vendor/product pair on link TVs. Such a device is excluded from mic
        // detection only.
        return BaseUtil.isLinkTv() && usbDevice.getVendorId() == 21576 && usbDevice.getProductId() == 5422;
    }

    /**
     * An audio-class interface with an IN endpoint counts as a microphone.
     */
    private static boolean isUsbMic(UsbDevice usbDevice) {
        // The exclusions run before the endpoint scan. On one platform a camera that also carries
        // audio is not treated as a mic, so plugging it in does not switch the mic type.
        if (isC4PInternalDevice(usbDevice)) {
            LogUtil.ld(TAG, "isUsbMic c4p internal device");
            return false;
        }
        if (isTvFurFieldMic(usbDevice)){
            LogUtil.ld(TAG, "isUsbMic furfield device");
            return false;
        }
        if (BaseUtil.isRk3588() && isUsbCamera(usbDevice)){
            LogUtil.ld(TAG, "isUsbMic camera device");
            return false;
        }
        boolean isUsbMic = false;
        // Stops at the first IN endpoint of any audio interface; the check after the inner loop
        // breaks the outer loop too.
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface != null) {
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                        UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                        LogUtil.lv(TAG, "isUsbMic end:" + usbEndpoint + ",direction:" + usbEndpoint.getDirection());
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            isUsbMic = true;
                            break;
                        }
                    }
                }
            }
            if (isUsbMic) {
                break;
            }
        }
        LogUtil.i(TAG, "isUsbMic:" + isUsbMic);
        return isUsbMic;
    }

    /**
     * An audio-class interface with an OUT endpoint counts as a speaker.
     */
    private static boolean isUsbSpeaker(UsbDevice usbDevice) {
        if (isC4PInternalDevice(usbDevice)) {
            LogUtil.ld(TAG, "isUsbSpeaker c4p internal device");
            return false;
        }
        boolean isUsbSpeaker = false;
        // Same scan as isUsbMic, but looking for an OUT endpoint and with only the first
        // exclusion.
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface != null) {
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                        UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                        LogUtil.lv(TAG, "isUsbSpeaker end:" + usbEndpoint + ",direction:" + usbEndpoint.getDirection());
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            isUsbSpeaker = true;
                            break;
                        }
                    }
                }
            }
            if (isUsbSpeaker) {
                break;
            }
        }
        LogUtil.i(TAG, "isUsbSpeaker:" + isUsbSpeaker);
        return isUsbSpeaker;
    }

    /**
     * After any switch, availability is recomputed from device presence via checkNoMic rather than
     * by a probe, and listeners are not notified.
     */
    public static boolean autoChangeMic(@ConferenceManager.MicType int micType, boolean plug) {
        boolean res = autoChangeMic(micType, plug, false);
        sMicAvailable = !checkNoMic();
        return res;
    }

    /**
     * Commercial builds never switch. On attach, the new type wins only if its constant is greater
     * than the saved one. Two exceptions apply: the same type is re-applied only when the mic is
     * unavailable and a meeting is open, and a connected USB device with both audio in and out
     * forces USB. Returns true when a switch was applied.
     */
    public static boolean autoChangeMic(@ConferenceManager.MicType int micType, boolean plug, boolean byActivity) {
        if (TvUtil.isCommercial()) {
            return false;
        }
        int type = SPUtil.getInstance().getMicType();
        LogUtil.i(TAG, "autoChangeMic, attached:", plug, ", type:", type, "->", micType);
        if (plug) {
            if (type == micType) {
                MeetingActivity currentActivity = AppExitManager.getInstance().find(MeetingActivity.class);
                if (sMicAvailable || currentActivity == null) {
                    return false;
                }
                LogUtil.i(TAG, "autoChangeMic, same type update");
            } else if (micType == ConferenceManager.MicType.USB && checkConnectingUsbIntegratedAudio()) {
                LogUtil.i(TAG, "autoChangeMic, force integrated audio");
            } else if (type >= micType) {
                return false;
            }
        } else {
            if (micType != type) return false;
            // On detach of the saved type, leaving LINE falls back to USB if a USB mic is still
            // connected; every other case falls back to BUILT_IN. Example: LINE unplugged with a
            // USB mic attached gives USB.
            micType = type == ConferenceManager.MicType.LINE && checkConnectingUsbMic() ? ConferenceManager.MicType.USB : ConferenceManager.MicType.BUILT_IN;
        }
        if (micType >= 0) {
            MeetingActivity currentActivity = AppExitManager.getInstance().find(MeetingActivity.class);
            boolean inMeeting = currentActivity != null;
            // The meeting's mic is stopped before the new type is announced, saved and applied.
            if (inMeeting) {
                currentActivity.onStopMicAvoidConflict();
            }
            LogUtil.i(TAG, "autoChangeMic, auto change:", micType);
            EventBus.getDefault().post(new AutoChangeMicEvent(micType));
            SPUtil.getInstance().setMicType(micType);
            // The scope key sent to the paired side depends on whether a meeting screen is open.
            PairManager.get().sendSet(inMeeting ? "meeting.av" : "setting.av", "audioIn", micType);
            TvUtil.setMicType(micType);
            // onMicChange is skipped only when both byActivity and plug are true; onUsb passes
            // byActivity true, so its attaches leave the restart out while its detaches still
            // trigger it.
            if (!byActivity || !plug) {
                if (inMeeting) {
                    LogUtil.i(TAG, "autoChangeMic, onMicChange");
                    currentActivity.onMicChange(true, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same ranking rule as autoChangeMic, without the same-type branch. On detach, leaving LINE
     * falls back to USB if a USB speaker remains, otherwise to HDMI1.
     */
    public static boolean autoChangeSpeaker(@ConferenceManager.SpeakerType int speakerType, boolean plug) {
        if (TvUtil.isCommercial()) {
            return false;
        }
        int type = SPUtil.getInstance().getSpeakerType();
        LogUtil.i(TAG, "autoChangeSpeaker, attached:", plug, ", type:", type, "->", speakerType);
        if (plug) {
            if (speakerType == ConferenceManager.SpeakerType.USB && checkConnectingUsbIntegratedAudio()) {
                LogUtil.i(TAG, "autoChangeMic, force integrated audio");
            } else if (type >= speakerType) {
                return false;
            }
        } else {
            if (speakerType != type) return false;
            speakerType = type == ConferenceManager.SpeakerType.LINE && checkConnectingUsbSpeaker() ? ConferenceManager.SpeakerType.USB : ConferenceManager.SpeakerType.HDMI1;
        }
        if (speakerType >= 0) {
            LogUtil.i(TAG, "autoChangeSpeaker, auto change:", speakerType);
            EventBus.getDefault().post(new AutoChangeSpeakerEvent(speakerType));
            boolean inMeeting = AppExitManager.getInstance().find(MeetingActivity.class) != null;
            PairManager.get().sendSet(inMeeting ? "meeting.av" : "setting.av", "audioOut", speakerType);
            SPUtil.getInstance().setSpeakerType(speakerType);
            TvUtil.setSpeakerType(speakerType);
            return true;
        }
        return false;
    }

    /**
     * 查看当前连接的USB麦克风
     *
     * @return true: 有 false：没有
     */
    public static boolean checkConnectingUsbMic() {
        // Scans the filtered device list and stops at the first device that passes isUsbMic.
        UsbDevice micDevice = null;
        HashMap<String, UsbDevice> deviceList = getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            if (isUsbMic(usbDevice)) {
                micDevice = usbDevice;
                break;
            }
        }
        LogUtil.i(TAG, "checkConnectingUsbMic, found:", micDevice != null ? micDevice : null);
        return micDevice != null;
    }

    /**
     * 查看当前连接的USB扬声器
     *
     * @return true: 有 false：没有
     */
    public static boolean checkConnectingUsbSpeaker() {
        // Same scan using isUsbSpeaker.
        UsbDevice speakerDevice = null;
        HashMap<String, UsbDevice> deviceList = getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            if (isUsbSpeaker(usbDevice)) {
                speakerDevice = usbDevice;
                break;
            }
        }
        LogUtil.i(TAG, "checkConnectingUsbSpeaker, found:", speakerDevice != null ? speakerDevice.getDeviceName() : null);
        return speakerDevice != null;
    }

    /**
     * 查看当前连接的数字音频设备
     *
     * @return true: 有 false：没有
     */
    public static boolean checkConnectingUsbIntegratedAudio() {
        // A match needs both an audio IN and an audio OUT endpoint on one device, so a mic-only or
        // speaker-only device does not count.
        UsbDevice integratedAudioDevice = null;
        HashMap<String, UsbDevice> deviceList = getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            if (isUsbSpeaker(usbDevice) && isUsbMic(usbDevice)) {
                integratedAudioDevice = usbDevice;
                break;
            }
        }
        LogUtil.i(TAG, "checkConnectingIntegratedAudio, found:", integratedAudioDevice != null ? integratedAudioDevice.getDeviceName() : null);
        return integratedAudioDevice != null;
    }

    private static HashMap<String, UsbDevice> getDeviceList() {
        UsbManager usbManager = (UsbManager) BaseUtil.sApp.getSystemService(Context.USB_SERVICE);
        // On one device family, the first entry matching a fixed vendor/product pair is dropped
        // from the returned map.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (BaseUtil.isUT30()) {
            Set<String> keySet = deviceList.keySet();
            for (String key : keySet) {
                UsbDevice value = deviceList.get(key);
                LogUtil.i(TAG, "getDeviceList:", value);
                if (value.getVendorId() == 2235 && value.getProductId() == 10694) {
                    // leave this device out of the list on UT30
                    deviceList.remove(key);
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from the key-set iterator.
                    break;
                }
            }
        }
        return deviceList;
    }

    /**
     * Result depends on the saved mic type and device family. USB, or families where a mic can
     * only come from USB, need a connected USB mic. Built-in asks TvUtil, line-in asks VhdUtil,
     * and any other type value is treated as having a mic.
     */
    public static boolean checkNoMic() {
        int micType = SPUtil.getInstance().getMicType();
        boolean noMic;
        if (micType == ConferenceManager.MicType.USB || TvUtil.isL9F() || isCommercialNoBuiltInMic()
                || (!TvUtil.isCommercial() && TvUtil.isNormalHisense())) {
            noMic = !checkConnectingUsbMic();
        } else if (micType == ConferenceManager.MicType.BUILT_IN) {
            noMic = TvUtil.noBuiltInMic();
        } else if (micType == ConferenceManager.MicType.LINE) {
            noMic = !VhdUtil.hasVhdtLineInMic();
        } else {
            noMic = false;
        }
        LogUtil.i(TAG, "checkNoMic:", micType, " -> ", noMic);
        return noMic;
    }

    /**
     * True only on commercial builds that lack a built-in mic.
     */
    private static boolean isCommercialNoBuiltInMic() {
        if (TvUtil.isCommercial()) {
            return !TvUtil.isCommercialBuiltInMic();
        }
        return false;
    }

    /**
     * hasCamera is captured when the listener is constructed, from the current static count, and
     * refreshCameraListener keeps it updated to detect replugs. Both callbacks default to no-ops.
     */
    public abstract static class CameraListener {
        boolean hasCamera = hasCamera();

        protected void onCameraRePlug() {}

        protected void onStatus(boolean hasCamera){}
    }

    /**
     * hasMic starts from the cached sMicAvailable when constructed and is updated by
     * refreshMicListener to detect replugs. Both callbacks default to no-ops.
     */
    public abstract static class MicListener {
        boolean hasMic = sMicAvailable;

        protected void onMicRePlug() {}

        protected void onStatus(boolean hasMic){}
    }
}
