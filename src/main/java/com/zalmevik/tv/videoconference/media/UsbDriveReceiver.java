/*
 * Tracks where a USB storage volume is mounted and tells registered listeners when one appears or
 * goes away. register adds a receiver on the application context. It listens for media broadcasts,
 * or at API 23 and below for volume-state and USB-detach broadcasts. onReceive sets the shared
 * USB_DIR from the mount path, or by scanning /proc/mounts through refreshUsb, and clears it on
 * removal. Other code reads that path through getUsbDrivePath, hasUsbDrive and getAvaliableSpace.
 */
package com.zalmevik.tv.videoconference.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : U盘检测接收器
 */
public class UsbDriveReceiver extends BroadcastReceiver {
    private static final String TAG = UsbDriveReceiver.class.getSimpleName();

    /**
     * Null until a drive is seen, and empty after a removal or an empty scan. It is volatile
     * because onReceive and the background refresh both write it while other threads read it.
     */
    private static volatile String USB_DIR;

    /**
     * @desc 获取U盘地址
     */
    public static String getUsbDrivePath() {
        return USB_DIR;
    }

    /**
     * @desc 判断是否有U盘
     */
    public static boolean hasUsbDrive() {
        return !TextUtils.isEmpty(USB_DIR);
    }

    /**
     * UsbListener
     */
    public static class UsbListener {
        /**
         * No-op default; subclasses override it to hear true on mount and false on removal.
         */
        public void onPlug(boolean isPlug) {
        }
    }

    /**
     * 监听队列
     */
    public static List<UsbListener> sUsbListeners = new ArrayList<>();

    /**
     * @desc 注册  USB 状态监听器
     */
    public static void register() {
        IntentFilter filter = new IntentFilter();

        // From API 24 the media broadcasts are used. They carry a file URI, so the filter needs
        // the file scheme to match them. SHARED, CHECKING and REMOVED only reach the log line in
        // onReceive.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addDataScheme("file");
        } else {
            // 监听U盘插拨事件
            filter.addAction("android.os.storage.action.VOLUME_STATE_CHANGED");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        }

        BaseUtil.sApp.registerReceiver(new UsbDriveReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.w(TAG, "usb action:", action);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // The mount intent carries the volume's file URI as its data; getCorrectPath may step
            // one directory down.
            String path = intent.getData().getPath();
            USB_DIR = getCorrectPath(path);
            LogUtil.i(TAG, "usb drive mounted:", path);
            // Listeners are called on the thread running onReceive, in the order they were added.
            for (UsbListener listener : sUsbListeners) {
                listener.onPlug(true);
            }
        } else if ("android.os.storage.action.VOLUME_STATE_CHANGED".equals(action)) {
            // Listeners are told from refreshUsb once it finds a mount.
            int state = intent.getIntExtra("android.os.storage.extra.VOLUME_STATE", 0);
            // 2: 已挂载
            if (state == 2) {
                refreshUsb();
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // USB_DIR is cleared, so hasUsbDrive reports false after a detach.
            USB_DIR = "";
            for (UsbListener listener : sUsbListeners) {
                listener.onPlug(false);
            }
            LogUtil.i(TAG, "usb drive disconnected");
        }
    }

    public static String getCorrectPath(String path) {
        LogUtil.i(TAG, "getCorrectPath:", path);
        if (!TextUtils.isEmpty(path)) {
            // Null or empty paths come back unchanged. The last segment is matched
            // case-insensitively; a path ending in a separator has an empty segment and is kept.
            String lastSegment = path.substring(path.lastIndexOf(File.separator) + 1).toLowerCase();
            if (!TextUtils.isEmpty(lastSegment) && lastSegment.contains("usb_disk")) {
                File file = new File(path);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // For /mnt/usb/USB_DISK0 holding only the folder sda1, the result is
                    // /mnt/usb/USB_DISK0/sda1. Any other content leaves the path as is, and only
                    // one level is descended.
                    if (files != null && files.length == 1 && files[0].isDirectory()) {
                        path = files[0].getAbsolutePath();
                    }
                }
            }
        }
        return path;
    }

    /**
     * @desc 刷新USB设备
     */
    public static void refreshUsb() {
        // The scan runs inside the task handed to TaskService, and listeners hear onPlug(true)
        // from there, not from onReceive.
        TaskService.getInstance().doBackTask(() -> {
            List<String> dirs = getPathByMount();
            LogUtil.i(TAG, "refreshUsb dirs:", dirs);
            if (dirs.size() > 0) {
                // Only the first mount found is kept.
                USB_DIR = dirs.get(0);
                LogUtil.i(TAG, "usb drive refreshed:", USB_DIR);
                for (UsbListener listener : sUsbListeners) {
                    listener.onPlug(true);
                }
            } else {
                // An empty scan clears the path without telling listeners.
                USB_DIR = "";
            }
        });
    }

    /**
     * @desc 获取挂载路径
     */
    public static List<String> getPathByMount() {
        List<String> pathList = new ArrayList<>();
        InputStream is = null;
        Process exec = null;

        try {
            // Each /proc/mounts line holds the device, the mount point and further fields,
            // separated by spaces.
            exec = Runtime.getRuntime().exec("cat /proc/mounts");
            is = exec.getInputStream();

            String line = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            while ((line = br.readLine()) != null) {
                String mediaPath = "/mnt/media_rw/";
                // S_V2 is API 32; from there mounts are matched under /storage/ rather than
                // /mnt/media_rw/.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    mediaPath = "/storage/";
                }
                if (!TextUtils.isEmpty(line) && line.contains(mediaPath)) {
                    LogUtil.i(TAG, "getPathByMount found:", line);
                    String[] eles = line.split(" ");
                    if (eles != null && eles.length >= 1) {
                        for (String ele : eles) {
                            // Takes the first field that starts with the prefix and contains '-'.
                            // In /dev/block/vold/public:8,1 /mnt/media_rw/ABCD-1234 vfat rw, the
                            // device field fails the prefix test and /mnt/media_rw/ABCD-1234 is
                            // added. A mount point already in the list is skipped.
                            if (!TextUtils.isEmpty(ele) && !pathList.contains(ele) && ele.startsWith(mediaPath)
                                    && ele.contains("-")) {
                                pathList.add(ele);
                                break;
                            }

                        }
                    }
                }
            }
        } catch (Exception e2) {
            // Any failure is logged and the paths found so far are returned.
            LogUtil.e(TAG, "getPathByMount e2:", e2);
        } finally {
            try {
                if (exec != null) {
                    // The process is destroyed and its stream closed whether or not the scan
                    // succeeded.
                    exec.destroy();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e3) {
                e3.printStackTrace();
            }
        }

        return pathList;
    }


    /**
     * @desc 获取存储可用空间
     */
    public static long getAvaliableSpace() {
        if (TextUtils.isEmpty(USB_DIR)) {
            return 0;
        }
        File file = new File(USB_DIR);
        // File.getFreeSpace gives bytes, or 0 when the path names no partition.
        long space = file.getFreeSpace();
        LogUtil.i(TAG, "getAvaliableSpace:", file.getPath(), " -> ", space);
        return space;
    }
}
