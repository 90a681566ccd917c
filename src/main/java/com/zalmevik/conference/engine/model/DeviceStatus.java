/*
 * Observable state of local devices: camera and mic use status (IDLE, INVALID, BUSY), the selected
 * audio device, and the last disconnected audio device. Each field carries a @ChangeId. Its setter
 * checks changeAllowed() and passes the value to setDataOnThread under that id rather than
 * assigning it, while each getter reads the field directly.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.IntDef;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

public class DeviceStatus extends ConferenceModelBase {
    public static final int ID_CAMERA_STATUS = 0;
    public static final int ID_MIC_STATUS = 1;
    public static final int ID_AUDIO_DEVICE = 2;
    public static final int ID_AUDIO_DEVICE_DISCONNECT = 3;

    @IntDef(value = {
            UseStatus.IDLE,
            UseStatus.INVALID,
            UseStatus.BUSY})
    public @interface UseStatus{
        int IDLE = 0;
        int INVALID = 1;
        int BUSY = 2;
    }

    public DeviceStatus(Looper thread) {
        super(thread);
    }

    @ChangeId(ID_CAMERA_STATUS)
    private Integer cameraStatus = UseStatus.IDLE;
    /**
     * Unboxes the Integer field.
     */
    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(@UseStatus int cameraStatus) {
        if (changeAllowed()) {
            setDataOnThread(ID_CAMERA_STATUS, cameraStatus);
        }
    }

    @ChangeId(ID_MIC_STATUS)
    private Integer micStatus = cameraStatus;
    public int getMicStatus() {
        return micStatus;
    }
    public void setMicStatus(@UseStatus int micStatus) {
        if (changeAllowed()) {
            setDataOnThread(ID_MIC_STATUS, micStatus);
        }
    }

    @ChangeId(ID_AUDIO_DEVICE)
    private HiCloudRTCBase.AudioDeviceEx selectDevice = null;
    public HiCloudRTCBase.AudioDeviceEx getSelectAudioDevice() {
        return selectDevice;
    }
    public void setSelectAudioDevice(HiCloudRTCBase.AudioDeviceEx audioDeviceEx) {
        if (changeAllowed()) {
            setDataOnThread(ID_AUDIO_DEVICE, audioDeviceEx);
        }
    }

    @ChangeId(ID_AUDIO_DEVICE_DISCONNECT)
    private HiCloudRTCBase.AudioDevice audioDisconnect = null;
    public HiCloudRTCBase.AudioDevice getAudioDisconnect() {
        return audioDisconnect;
    }

    public void setAudioDisconnect(HiCloudRTCBase.AudioDevice audioDevice) {
        if (changeAllowed()) {
            setDataOnThread(ID_AUDIO_DEVICE_DISCONNECT, audioDevice);
        }
    }

    /**
     * Assigns the field directly instead of going through setDataOnThread, and still only when
     * changeAllowed() is true.
     */
    public void resetAudioDisconnect() {
        if (changeAllowed()) {
            audioDisconnect = null;
        }
    }
}
