/*
 * Pairs the currently selected audio device with the list of available devices; both are stored as
 * given and returned as the same references, with no copy or null check.
 */
package com.zalmevik.conference.engine.model;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.List;

public class AudioDevices {

    private HiCloudRTCBase.AudioDeviceEx selectDevice;

    private List<HiCloudRTCBase.AudioDeviceEx> availableDevices;

    public AudioDevices(HiCloudRTCBase.AudioDeviceEx selectDevice, List<HiCloudRTCBase.AudioDeviceEx> availableDevices) {
        this.selectDevice = selectDevice;
        this.availableDevices = availableDevices;
    }

    public HiCloudRTCBase.AudioDeviceEx getSelectedDevice() {
        return selectDevice;
    }

    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableDevices() {
        return availableDevices;
    }
}
