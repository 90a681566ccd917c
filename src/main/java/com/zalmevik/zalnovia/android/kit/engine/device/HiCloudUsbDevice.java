/*
 * Reports USB cameras, microphones and speakers as they are attached or detached, and lists those
 * present now. Both paths classify a device with getDeviceType from its interface classes and
 * endpoint directions, and both ignore devices classified as Unknown. The broadcast receiver is
 * registered in the constructor and unregistered in dispose, after which the callback receives
 * nothing.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches USB cameras, microphones and speakers being plugged in or out, and lists those present.
 */
public class HiCloudUsbDevice {
    private static final String TAG = "HiCloudUsbDevice";
    /**
     * Matched against the interface subclass; only audio interfaces with this subclass have their
     * endpoints checked.
     */
    private static final int AUDIO_SUBCLASS_STREAMING = 2;

    /**
     * A USB media device came or went.
     */
    public interface UsbChangedCallback {
        void onUsbChanged(int deviceId, boolean plugIn, HiCloudRTCBase.DeviceType deviceType);
    }

    private final Context context;
    private UsbChangedCallback callback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // Any action other than attach counts as a detach; only these two actions are
            // registered.
            boolean plugIn = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());
            HiCloudRTCBase.DeviceType type = getDeviceType(device);
            HiCloudLog.d(TAG, "usb " + (plugIn ? "attached:" : "detached:") + device.getDeviceName() + ",type:" + type);
            // Read once into a local, so a dispose on another thread that nulls the field between
            // the check and the call cannot cause a null dereference.
            UsbChangedCallback target = callback;
            if (type != HiCloudRTCBase.DeviceType.Unknown && target != null) {
                target.onUsbChanged(device.getDeviceId(), plugIn, type);
            }
        }
    };

    public HiCloudUsbDevice(Context context, UsbChangedCallback callback) {
        this.context = context;
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * The USB cameras, microphones and speakers attached now.
     */
    public List<UsbDevice> getUsbMediaDevice() {
        List<UsbDevice> devices = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return devices;
        }
        // Devices with no video class interface and no audio streaming endpoint classify as
        // Unknown and are left out.
        for (UsbDevice device : manager.getDeviceList().values()) {
            HiCloudRTCBase.DeviceType type = getDeviceType(device);
            if (type != HiCloudRTCBase.DeviceType.Unknown) {
                HiCloudLog.d(TAG, "usb media device:" + device.getDeviceName() + ",id:" + device.getDeviceId() + ",type:" + type);
                devices.add(device);
            }
        }
        return devices;
    }

    public void dispose() {
        callback = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second dispose only logs a warning.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            HiCloudLog.w(TAG, "dispose: " + e.getMessage());
        }
    }

    /**
     * Video class interfaces make a camera; audio streaming interfaces with an IN endpoint a
     * microphone, with an OUT endpoint a speaker.
     */
    static HiCloudRTCBase.DeviceType getDeviceType(UsbDevice device) {
        boolean video = false;
        boolean mic = false;
        boolean speaker = false;
        // Every interface is scanned and the flags accumulate, so one device can be both a camera
        // and a microphone.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                video = true;
            } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO
                    && usbInterface.getInterfaceSubclass() == AUDIO_SUBCLASS_STREAMING) {
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        mic = true;
                    } else {
                        speaker = true;
                    }
                }
            }
        }
        // Video takes precedence over audio: a camera with a microphone is CameraMic, and a camera
        // with only a speaker endpoint is still plain Camera.
        if (video) {
            return mic ? HiCloudRTCBase.DeviceType.CameraMic : HiCloudRTCBase.DeviceType.Camera;
        }
        if (mic) {
            // For example, one streaming interface with an IN endpoint and another with an OUT
            // endpoint give SpeakerMic.
            return speaker ? HiCloudRTCBase.DeviceType.SpeakerMic : HiCloudRTCBase.DeviceType.Mic;
        }
        return speaker ? HiCloudRTCBase.DeviceType.Speaker : HiCloudRTCBase.DeviceType.Unknown;
    }
}
