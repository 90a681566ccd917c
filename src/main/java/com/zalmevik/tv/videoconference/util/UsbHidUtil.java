/*
 * Provides a singleton that finds one USB HID device by vendor and product id. It opens the device
 * through a Java UsbHidDevice when useJava() is true, otherwise through a native DeviceNative
 * handle. A read thread forwards each incoming report to the registered callback on the main
 * thread. writeHid sends two-byte reports, such as the meeting-join state, which is written right
 * after connecting. A device counts as connected when mA20UHD is set on the Java path or mA20Hid
 * is positive; releaseHid clears both. Each connectHid replaces the previous reader thread.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.torvodex.jni.DeviceNative;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;

import java.util.Arrays;
import java.util.Map;

public class UsbHidUtil {
    public static final String TAG = "UsbHid";
    public static final int VID_HAMEDAL = 8137;
    public static final int PID_H_A20 = 33387;
    private static final UsbHidUtil sInstance = new UsbHidUtil();
    private long mA20Hid;
    private UsbHidDevice mA20UHD;
    private volatile Thread mHidReadThread;
    private volatile boolean mReading;
    private Callback<byte[]> mReadCallback;

    public static UsbHidUtil get() {
        return sInstance;
    }

    /**
     * Does nothing if a device is already connected. Otherwise every attached USB device is passed
     * to onConnectUsb, which ignores devices whose ids do not match.
     */
    public void checkConnectUsb() {
        if (isHidConnect()) {
            return;
        }
        for (Map.Entry<String, UsbDevice> entry :
                ((UsbManager) BaseUtil.sApp.getSystemService(Context.USB_SERVICE)).getDeviceList()
                        .entrySet()) {
            onConnectUsb(entry.getValue());
        }
    }

    /**
     * Checked on every call; it chooses the Java or native path for connect, read, write, release
     * and the connection check.
     */
    public static boolean useJava() {
        return BaseUtil.isC8Series() || BaseUtil.isRk3588();
    }

    public void onConnectUsb(UsbDevice usbDevice) {
        LogUtil.i(TAG, "onConnectUsb:", usbDevice);
        if (usbDevice.getVendorId() == VID_HAMEDAL && usbDevice.getProductId() == PID_H_A20) {
            if (useJava()) {
                mA20UHD = UsbHidDevice.factory(BaseUtil.sApp, usbDevice.getVendorId(), usbDevice.getProductId());
                if (mA20UHD != null) {
                    connectHid();
                }
            } else {
                // The native handle counts as valid only when it is positive; any other value
                // leaves the device unconnected.
                mA20Hid = DeviceNative.hidInit(usbDevice.getVendorId(), usbDevice.getProductId());
                if (mA20Hid > 0) {
                    connectHid();
                }
            }
        }
    }

    private void connectHid() {
        LogUtil.i(TAG, "connectHid:", mA20Hid, ", java:", mA20UHD);
        // Clearing mReading and interrupting the old thread stops the previous reader. Its Java
        // loop also exits once mHidReadThread points to the new thread.
        mReading = false;
        if (mHidReadThread != null) {
            mHidReadThread.interrupt();
        }
        // In the Java path, the device is opened with a listener that reports the join state on
        // connect. The loop then reads until mReading is cleared or this thread is replaced,
        // logging read errors and carrying on. In the native path, hidRead delivers reports
        // through onReportIn.
        Runnable readTask = () -> {
            mReading = true;
            if (useJava()) {
                mA20UHD.open(BaseUtil.sApp, new UsbHidDevice.OnUsbHidDeviceListener() {
                    @Override
                    public void onUsbHidDeviceConnected(UsbHidDevice usbHidDevice) {
                        LogUtil.i(TAG, "onUsbHidDeviceConnected:", usbHidDevice);
                        if (useJava()) {
                            onJoinMeeting(AppExitManager.getInstance().findActivity(MeetingActivity.class) != null);
                        }
                    }

                    @Override
                    public void onUsbHidDeviceConnectFailed(UsbHidDevice usbHidDevice) {
                        LogUtil.e(TAG, "onUsbHidDeviceConnectFailed:", usbHidDevice);
                    }
                });

                while (mReading && mHidReadThread == Thread.currentThread()) {
                    try {
                        byte[] report = mA20UHD.read(0x3, 1000);
                        if (report != null) {
                            onHidRead(report);
                        }
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "readHid err:", e);
                    }
                }
            } else {
                DeviceNative.hidRead(mA20Hid, new DeviceNative.Reader() {
                    @Override
                    public void onReportIn(byte[] report) {
                        onHidRead(report);
                    }
                });
            }
            // Only the current reader thread clears mReading, so a replaced thread that finishes
            // late cannot stop a newer reader.
            if (mHidReadThread == Thread.currentThread()) {
                mReading = false;
            }
        };
        mHidReadThread = new Thread(readTask);
        mHidReadThread.start();
        // The native path reports the join state right after the thread starts; the Java path
        // reports it from onUsbHidDeviceConnected.
        if (!useJava()) {
            onJoinMeeting(AppExitManager.getInstance().findActivity(MeetingActivity.class) != null);
        }
    }

    /**
     * Null reports are dropped. The callback field is read on the main thread when the post runs,
     * so setting or clearing the listener in between affects reports already queued.
     */
    final void onHidRead(final byte[] report) {
        LogUtil.i(TAG, "onHidRead report:", Arrays.toString(report));
        if (report != null) {
            TaskService.getInstance().postTaskInMain(() -> {
                // post to main
                Callback<byte[]> callback = mReadCallback;
                if (callback != null) {
                    callback.callback(report);
                }
            });
        }
    }

    public void onDisconnectUsb(UsbDevice usbDevice) {
        LogUtil.i(TAG, "onDisconnectUsb:", usbDevice);
        if (usbDevice.getVendorId() == VID_HAMEDAL && usbDevice.getProductId() == PID_H_A20) {
            releaseHid();
        }
    }

    /**
     * Steps run in this order: stop the read flag, stop the native read, interrupt the thread,
     * close or release the device, then clear both handles so isHidConnect() turns false.
     */
    public void releaseHid() {
        if (!isHidConnect()) {
            //release when exists
            return;
        }
        LogUtil.i(TAG, "releaseHid");
        if (mReading) {
            mReading = false;
            if (!useJava()) {
                DeviceNative.hidStopRead(mA20Hid);
            }
            if (mHidReadThread != null) {
                mHidReadThread.interrupt();
            }
        }
        if (useJava()) {
            if (mA20UHD != null) {
                try {
                    mA20UHD.close();
                } catch (Throwable e) {
                    LogUtil.e(TAG, "closeHid err:", e);
                }
            } else {
                LogUtil.w(TAG, "closeHid no device");
            }
        } else {
            DeviceNative.hidRelease(mA20Hid);
        }
        mA20UHD = null;
        mA20Hid = 0;
    }

    public void setReadListener(Callback<byte[]> callback) {
        mReadCallback = callback;
    }

    /**
     * Writes 1 for joined and 0 for not joined.
     */
    public void onJoinMeeting(boolean join) {
        writeHid(join ? 1 : 0);
    }

    public void onMute(boolean mute) {
        // Bit 0 is always set, and bit 2 is added when muted: muted gives 1 | 4 = 5, unmuted gives
        // 1.
        writeHid(1 | (mute ? 1 << 2 : 0));
    }

    public void writeHid(int report) {
        if (!isHidConnect()) {
            return;
        }
        // The first byte is 0x3, and the second is the low 8 bits of report; for example, report 5
        // gives [3, 5].
        byte[] reportData = new byte[]{0x3, (byte) report};
        if (useJava()) {
            if (mA20UHD != null) {
                try {
                    mA20UHD.write(reportData);
                    LogUtil.i(TAG, "writeHid java:", Arrays.toString(reportData));
                } catch (Throwable e) {
                    LogUtil.e(TAG, "writeHid err:", e);
                }
            } else {
                LogUtil.w(TAG, "writeHid no device");
            }
        } else {
            if (mA20Hid > 0) {
                DeviceNative.hidWrite(mA20Hid, reportData);
            }
        }
    }

    private boolean isHidConnect() {
        // A positive native handle counts as connected whatever useJava() returns; the Java device
        // counts only when useJava() is true.
        return (mA20UHD != null && useJava()) || mA20Hid > 0;
    }

}
