/*
 * Bridges to a native library for two jobs: HID device I/O and watching a V4L2 device for power
 * events. HID calls use the long token returned by hidInit. startV4L2Detect starts a background
 * thread that subscribes to events on the given path and reports each event's power state through
 * a static callback. Only the latest thread is referenced in sV4L2Thread, and that reference
 * decides which thread unsubscribes when it exits.
 */
package com.torvodex.jni;

import android.util.Log;

import java.util.Arrays;

public class DeviceNative {
    public static final String TAG = "TorvoDexDeviceJNI";

    static {
        // Runs when the class is first initialised, before any native method here can be called.
        System.loadLibrary("TorvoDexDeviceNative");
    }

    public interface OnV4L2Callback {
        /**
         * 设备已经打开
         */
        default void onOpen() {
        }

        /**
         * 设备连接或断开
         *
         * @param connected true：已连接；false：已断开
         */
        default void onConnect(boolean connected) {
        }
    }

    /**
     * Static and read by the watcher thread; it is assigned before the thread starts, so the new
     * thread sees the new value.
     */
    private static OnV4L2Callback sHdmiPresentCallback;

    /**
     * Stops any running watcher before replacing it. Because sV4L2Thread then points to the new
     * thread, the old one fails the sV4L2Thread == this check and skips the final unsubscribe.
     */
    public static void startV4L2Detect(String path, OnV4L2Callback callback) {
        stopV4L2Detect();
        sHdmiPresentCallback = callback;
        sV4L2Thread = new V4L2WatchThread(path);
        sV4L2Thread.start();
    }

    /**
     * Only clears the loop flag. The thread leaves the loop after the current v4l2AwaitEvent
     * returns, and sV4L2Thread is left unchanged, so that exiting thread still unsubscribes.
     */
    public static void stopV4L2Detect() {
        V4L2WatchThread thread = sV4L2Thread;
        if (thread != null) {
            thread.stopLoop();
        }
    }

    /**
     * Passed to hidRead. Subclasses override onReportIn to handle report bytes; the default only
     * logs them.
     */
    public static class Reader {
        public void onReportIn(byte[] data) {
            Log.i(TAG, "onReportIn:" + Arrays.toString(data));
        }
    }

    /**
     * The returned token identifies the opened device in hidWrite, hidRead, hidStopRead and
     * hidRelease.
     */
    public static native long hidInit(int vendorId, int produceId);

    public static native void hidWrite(long token, byte[] data);

    public static native void hidRead(long token, Reader reader);

    /**
     * HID硬件停止read()
     *
     * @param token 设备token
     */
    public static native void hidStopRead(long token);

    public static native int hidRelease(long token);

    public static native int v4l2SubscribeEvent(String device);

    public static native int v4l2AwaitEvent();

    public static native int v4l2GetPowerPresent();

    public static native int v4l2UnsubscribeEvent();

    /**
     * Volatile so that the detect methods and the exiting thread's identity check see the latest
     * assignment.
     */
    public static volatile V4L2WatchThread sV4L2Thread;

    public static class V4L2WatchThread extends Thread {
        String path;
        /**
         * Volatile so that a stopLoop call from another thread is seen by the loop in run.
         */
        volatile boolean loop = true;

        public V4L2WatchThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // A negative result means the subscription failed: onOpen is not called and the event
            // loop is skipped.
            if (v4l2SubscribeEvent(path) >= 0) {
                if (sHdmiPresentCallback != null) {
                    sHdmiPresentCallback.onOpen();
                }
                while (loop) {
                    int type = v4l2AwaitEvent();
                    // Negative event results are ignored and the loop waits again.
                    if (type >= 0) {
                        int powerPresent = v4l2GetPowerPresent();
                        Log.i(TAG, "type:" + type + " -> " + powerPresent);
                        if (sHdmiPresentCallback != null) {
                            // Only a power value of exactly 1 is reported as connected; 0, a
                            // negative value or any other number is reported as disconnected.
                            sHdmiPresentCallback.onConnect(powerPresent == 1);
                        }
                    }
                }
            }
            // This runs whether or not the subscribe succeeded, unless a newer watcher has replaced
            // this one. After interrupt() it is the second unsubscribe, because close() already did one.
            if (sV4L2Thread == this) {
                v4l2UnsubscribeEvent();
            }
        }

        public void stopLoop() {
            loop = false;
        }

        @Override
        public void interrupt() {
            close();
            super.interrupt();
        }

        public void close() {
            v4l2UnsubscribeEvent();
        }
    }
}
