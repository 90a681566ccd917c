/*
 * Drives a pan-tilt-zoom camera by sending named control commands with string values to a device
 * camera manager on a lazily started background HandlerThread. Continuous moves work in two steps:
 * a public adjust method stores the wanted direction in POS_VALUE and SCALE_VALUE, then posts a
 * start runnable on the main task queue and a stop runnable after a delay. Each new adjust cancels
 * the pending pair first, so repeated calls keep the camera moving and it halts only after calls
 * stop. Saved presets are tracked as a bitmask in the PRESET_MASK system property, one bit per
 * slot.
 */
package com.zalmevik.tv.videoconference.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;

public class VhdCamera {
    public static final String TAG = "VhdCamera";
    public static final int OPEN = 2;
    public static final int CLOSE = 3;
    /**
     * Cleared the first time any three-argument setParam call throws; from then on every
     * three-argument call does nothing, because no shown code sets it back to true.
     */
    private static boolean SUPPORT_LEVEL_CONTROL = true;
    /**
     * Lazily created by ensureHandler and cleared by releaseHandler. Every setParam command is
     * queued on its looper, so commands reach the camera one at a time in the order posted.
     */
    private static Handler sHandler;

    public @interface Role {
        String DIRECT = "direct";
        String INDIRECT = "indirect";
    }

    public @interface Zoom {
        String WIDE = "set_zoom_wide";
        String TELE = "set_zoom_tele";
        String STOP = "set_zoom_stop";
    }

    public @interface Tilt {
        String UP = "set_pantilt_up";
        String DOWN = "set_pantilt_down";
        String LEFT = "set_pantilt_left";
        String RIGHT = "set_pantilt_right";
        String UPLEFT = "set_pantilt_upleft";
        String DOWNLEFT = "set_pantilt_downleft";
        String UPRIGHT = "set_pantilt_upright";
        String DOWNRIGHT = "set_pantilt_downright";
        String STOP = "set_pantilt_stop";

        String HOME = "set_pantilt_home";
        String GET_CUR_POS = "get_pantilt_position";
    }

    public @interface Reset {
        String START = "reset_camera_began";
        String END = "reset_camera_over";
    }

    public @interface Prop {
        String FOCUS_AUTO = "persist.vhd.camera.focus_auto";
        String FLIP_MODE = "persist.vhd.camera.flip_mode";
        String SHARPNESS = "persist.vhd.camera.sharpness";
        String MIRROR = "persist.vhd.camera.mirror";
        String BRIGHTNESS = "persist.vhd.camera.brightness";
        String CONTRAST = "persist.vhd.camera.contrast";
        String BACKLIGHT = "persist.vhd.camera.backlight";
        String INVERSION = "persist.vhd.camera.inversion";
        String FLICKER = "persist.vhd.camera.flicker";
    }

    /**
     * Besides command names for setCameraControl, this holds CAMERA_ABS_POS and PRESET_MASK, which
     * are system property names.
     */
    public @interface Key {
        String RESET = "reset_camera_settings";

        String ROLE_CONTROL = "remote-control-role";
        String FOCUS_MODE = "set_focus_auto";
        String ZOOM_CONTROL = "zoom-control-cmd";
        String PANTILT_CONTROL = "pantilt-control-cmd";

        String MIRROR = "set_mirror_mode";
        String INVERSION = "set_inversion_mode";
        String CAMERA_ABS_POS = "persist.vhd.camera.abspos";
        String FOCUS_MODE_SPEED = "set_focus_control_near_speed";
        String BRIGHTNESS = "set_bright_value";
        String CONTRAST = "set_contrast_value";
        String BACKLIGHT = "set_backlight_comp";
        String SHARPNESS = "set_aperture_value";
        String FLICKER = "set_flicker_mode";

        String MEMORY_RESET = "memory_reset";
        String MEMORY_SET = "memory_set";
        String MEMORY_RECALL = "memory_recall";
        String PRESET_MASK = "persist.vhd.camera.preset_mask";
        String MENU = "call_out_camera_menue";
    }

    public @interface Focus {
        String AUTO = "focus_mode_auto";
        String MANUAL = "focus_mode_manual";
        String STOP = "focus_stop";
    }

    /**
     * Speed passed with the pan-tilt command by startCameraCommonRunnable; only startCameraAdjust
     * changes it.
     */
    private static int PAN_TILT_SPEED = 10;
    /**
     * Direction commands read by the start runnables when they run, not when they are posted, so
     * the latest adjust call always wins.
     */
    private static String POS_VALUE;
    private static String SCALE_VALUE;

    /**
     * Cancels pending start and stop runnables, then recalls the lowest saved preset. If no preset
     * bit is set, it moves to absolute position 0,0 instead.
     */
    public static void resetCamera() {
        TaskService.getInstance().removeTaskInMain(startCameraCommonRunnable);
        TaskService.getInstance().removeTaskInMain(stopCameraAdjustRunnable);
        TaskService.getInstance().postTaskInMain(() -> {
            int minPos = getMinPresetMask();
            if (minPos > 0) {
                // getMinPresetMask is 1-based, so mask 4 gives 3 and recalls slot 2.
                int pos = minPos - 1;
                setParam(VhdCamera.Key.MEMORY_RECALL, String.valueOf(pos));
            } else {
                sePanTiltAbsPos(0, 0);
            }
        });
    }

    public static void stopAdjust() {
        TaskService.getInstance().postTaskInMain(stopCameraAdjustRunnable);
    }

    /**
     * Sets bit pos in the stored mask before telling the camera to save. For example, pos 3 ORs in
     * 8, so a mask of 1 becomes 9.
     */
    public static void setPreMask(int pos) {
        int value = TvUtil.getProp(Key.PRESET_MASK, 0) | (int) Math.pow(2, pos);
        TvUtil.setProp(Key.PRESET_MASK, String.valueOf(value));
        setParam(Key.MEMORY_SET, String.valueOf(pos));
    }

    /**
     * Returns false and sends nothing when bit pos is unset, so only slots saved through
     * setPreMask can be recalled.
     */
    public static boolean gotoPresetMask(int pos) {
        int value = TvUtil.getProp(Key.PRESET_MASK, 0) & (int) Math.pow(2, pos);
        if (value == 0) {
            return false;
        }
        setParam(Key.MEMORY_RECALL, String.valueOf(pos));
        return true;
    }

    /**
     * Returns the 1-based index of the lowest set bit, or 0 when the mask is 0 or negative. For
     * example, 12 (binary 1100) gives 12, 6, 3 and returns 3 at the third step.
     */
    private static int getMinPresetMask() {
        int value = TvUtil.getProp(Key.PRESET_MASK, 0);
        LogUtil.li(TAG, "PRESET_MASK:", value);
        int index = 0;
        while (value > 0) {
            ++index;
            if (value % 2 > 0) {
                return index;
            }
            value /= 2;
        }
        return index;
    }

    private static void removeAllAdjust() {
        TaskService.getInstance().removeTaskInMain(startCameraCommonRunnable);
        TaskService.getInstance().removeTaskInMain(startCameraPairRunnable);
        TaskService.getInstance().removeTaskInMain(stopCameraAdjustRunnable);
    }

    /**
     * The stop is delayed by millis, so a single call moves the camera for about that long.
     */
    private static void runAdjust(boolean common, long millis) {
        TaskService.getInstance().postTaskInMain(common ? startCameraCommonRunnable : startCameraPairRunnable);
        TaskService.getInstance().postTaskInMain(stopCameraAdjustRunnable, millis);
    }

    /**
     * v is tilt (positive moves down), h is pan (positive moves right) and s is zoom (positive
     * zooms wide). The largest usable magnitude sets both pan speed and move time.
     */
    public static void startCameraAdjust(int v, int h, int s) {
        LogUtil.li(TAG, "startCameraAdjust v:", v, " h:", h, " s:", s);
        int panSpeed = 10;
        int adjustPos = 300;
        int adjustScale = s == 0 ? 400 : Math.abs(s) > 3 ? 400 : 300;
        // Vertical strength is capped at 8. With both axes set, the smaller one wins: v=-4, h=2
        // gives speed 2.
        int speed = v == 0 ? Math.abs(h) : h == 0 ? Math.min(Math.abs(v), 8) : Math.min(Math.min(Math.abs(v), 8), Math.abs(h));
        if (speed > 10) {
            adjustPos = 350;
        } else if (speed <= 5) {
            adjustPos = speed > 3 ? 250 : 200;
        }
        // Example: v=8, h=25, s=13 gives speed 8, so adjustPos is 300 and pan speed stays 10.
        // Because |s|>3, adjustScale is 400, so the delay is 300 ms.
        int delay = Math.min(adjustScale, adjustPos);
        if (speed > 10) {
            panSpeed = 18;
        } else if (speed <= 3) {
            panSpeed = 2;
        }
        // Stored before the all-zero check, so a stop request also leaves PAN_TILT_SPEED at 2.
        PAN_TILT_SPEED = panSpeed;
        LogUtil.li(TAG, "cameraAdjust v:", v, " h:", h, " s:", s);
        // Cancelling the queued stop keeps a move running across back-to-back calls, and
        // cancelling the queued start stops older directions from firing.
        removeAllAdjust();
        if (v == 0 && h == 0 && s == 0) {
            stopAdjust();
            return;
        }
        adjustScale(s);
        adjustPos(v, h);
        runAdjust(true, delay);
    }

    /**
     * Uses the pair runnable, so commands go out without a speed argument. Pure vertical moves
     * last 300 ms; any horizontal part shortens this to 200 ms.
     */
    public static void adjustCameraPT(int v, int h) {
        LogUtil.li(TAG, "adjustCameraPT v:", v, " h:", h);
        removeAllAdjust();
        adjustPos(v, h);
        adjustScale(0);
        runAdjust(false, h == 0 ? 300 : 200);
    }

    public static void adjustCameraZ(int s) {
        LogUtil.li(TAG, "adjustCameraZ:", s);
        removeAllAdjust();
        adjustPos(0, 0);
        adjustScale(s);
        runAdjust(false, 200);
    }

    private static void adjustScale(int s) {
        // Sign alone picks the command; the magnitude is ignored here.
        SCALE_VALUE = s == 0 ? Zoom.STOP : s > 0 ? Zoom.WIDE : Zoom.TELE;
    }

    private static void adjustPos(int v, int h) {
        // Each sign of v and h maps to one of nine commands. Both zero gives STOP.
        POS_VALUE = v > 0 ? h > 0 ? Tilt.DOWNRIGHT : h < 0 ? Tilt.DOWNLEFT : Tilt.DOWN : v < 0 ? h > 0 ? Tilt.UPRIGHT : h < 0 ? Tilt.UPLEFT : Tilt.UP : h > 0 ? Tilt.RIGHT : h < 0 ? Tilt.LEFT : Tilt.STOP;
    }

    /**
     * Out-of-range input is dropped without any command. Note that the command string puts h
     * before v.
     */
    public static void sePanTiltAbsPos(final int v, final int h) {
        LogUtil.li(TAG, "sePanTiltAbsPos v:", v, ", h:", h);
        // 竖直范围 -30 ~ 30，水平范围 -170 ~ 170
        if (v >= -30 && v <= 30 && h >= -170 && h <= 170) {
            TaskService.getInstance().postTaskInMain(() -> {
                String value = String.format("set_pantilt_abs_pos:%s,%s", h, v);
                setParam(Key.PANTILT_CONTROL, value, 20);
            });
        }
    }

    /**
     * Zoom is sent at fixed level 10, pan-tilt at the speed computed by startCameraAdjust.
     */
    private static final Runnable startCameraCommonRunnable = () -> {
        setParam(Key.ZOOM_CONTROL, SCALE_VALUE, 10);
        setParam(Key.PANTILT_CONTROL, POS_VALUE, PAN_TILT_SPEED);
    };

    private static final Runnable startCameraPairRunnable = () -> {
        setParam(Key.ZOOM_CONTROL, SCALE_VALUE);
        setParam(Key.PANTILT_CONTROL, POS_VALUE);
    };

    private static final Runnable stopCameraAdjustRunnable = () -> {
        setParam(Key.PANTILT_CONTROL, Tilt.STOP);
        setParam(Key.ZOOM_CONTROL, Zoom.STOP);
    };

    /**
     * Needed because releaseHandler nulls sHandler; the next command after a release starts a new
     * thread.
     */
    private static void ensureHandler() {
        if (sHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            sHandler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Drops every queued command, so commands posted but not yet sent are lost.
     */
    public static void releaseHandler() {
        final Handler sh = sHandler;
        if (sh != null) {
            sh.removeCallbacksAndMessages(null);
            // The field is cleared before the looper quits, so later setParam calls build a new
            // thread instead of posting to the quitting one.
            sHandler = null;
            sh.getLooper().quitSafely();
        }
    }

    /**
     * Null or empty values are ignored. The send runs on the background thread, and any Throwable
     * from the manager is logged and swallowed.
     */
    public static void setParam(@VhdCamera.Key String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ensureHandler();
        sHandler.post(() -> {
            LogUtil.li(TAG, "setParam:", key, " -> ", value);
            long start = SystemClock.elapsedRealtime();
            try {
                // The library manager takes a third argument even on this path, fixed at 15.
                if (BaseUtil.isT631()) {
                    com.zalmezo.library.CameraManager.getInstance(BaseUtil.sApp).setCameraControl(key, value, 15);
                } else {
                    com.zalmezo.middleware.CameraManager.getInstance().setCameraControl(key, value);
                }
            } catch (Throwable tr) {
                LogUtil.e(TAG, "setParam e:", tr);
            }
            LogUtil.li(TAG, "setParam took:", SystemClock.elapsedRealtime() - start);
        });
    }

    public static void setParam(@VhdCamera.Key String key, String value, int paramEx) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ensureHandler();
        sHandler.post(() -> {
            LogUtil.li(TAG, "setParam:", key, " -> ", value, " ->", paramEx, " support:", SUPPORT_LEVEL_CONTROL);
            long start = SystemClock.elapsedRealtime();
            try {
                // Returning here skips the timing log as well as the send.
                if (!SUPPORT_LEVEL_CONTROL) {
                    return;
                }
                if (BaseUtil.isT631()) {
                    com.zalmezo.library.CameraManager.getInstance(BaseUtil.sApp).setCameraControl(key, value, paramEx);
                } else {
                    com.zalmezo.middleware.CameraManager.getInstance().setCameraControl(key, value, paramEx);
                }
            } catch (Throwable tr) {
                // A single failure disables level control for the rest of the process.
                SUPPORT_LEVEL_CONTROL = false;
                LogUtil.e(TAG, "setParam e:", tr);
            }
            LogUtil.li(TAG, "setParam took:", SystemClock.elapsedRealtime() - start);
        });
    }
}
