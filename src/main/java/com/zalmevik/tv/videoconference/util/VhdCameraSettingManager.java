/*
 * Singleton that turns remote-control key pairs into camera actions: preset recall, save and
 * clear, opening camera settings, screen capture, and switching control role. onKeyDown keeps the
 * first key in lastKey and hands the second to handleKeys. handleKeys sets isBusy, so further keys
 * are ignored until clearKey runs from the one-second timer that onKeyDown reschedules. Camera
 * work goes through VhdCamera on most devices, and through MinrrayUtil when BaseUtil.isUT600() is
 * true.
 */
package com.zalmevik.tv.videoconference.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.VhdCameraSettingActivity;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.SimpleConfirmDialog;
import com.prilalio.doodle.utils.TaskHelper;

public class VhdCameraSettingManager {
    private static final String TAG = VhdCameraSettingManager.class.getSimpleName();

    /**
     * -1 means no sequence has started; otherwise it holds the keycode that started one.
     */
    private int lastKey = -1;
    private final Runnable clearLastKeyRunnable = this::clearKey;
    private final Runnable resetControlRunnable = this::resetControl;
    /**
     * Tracks the role last sent with ROLE_CONTROL. resetControl sets it back to false.
     */
    private boolean inControl = false;
    private boolean isBusy;

    private static class InstanceHolder {
        public static final VhdCameraSettingManager instance = new VhdCameraSettingManager();
    }

    public static VhdCameraSettingManager getInstance() {
        return InstanceHolder.instance;
    }

    private VhdCameraSettingManager() {
    }

    /**
     * Devices with pan-tilt open the in-app camera settings for the current activity, and C4P
     * devices launch the system camera app by component. Any Exception, such as a missing
     * activity, is swallowed.
     */
    public void gotoSysSettingPage(Context context) {
        try {
            if (TvUtil.hasPanTilt()) {
                gotoVhdCameraSettingActivity(AppExitManager.getInstance().currentActivity());
            } else if (BaseUtil.isC4P()) {
                context.startActivity(new Intent().setComponent(new ComponentName("com.mediatek.camera", "com.android.camera.CameraLauncher")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception ignore) {
        }
    }

    public void setMirror(boolean on) {
        // 2 means on and 3 means off, the same values as VhdCamera.OPEN and CLOSE.
        VhdCamera.setParam(VhdCamera.Key.MIRROR, String.valueOf(on ? 2 : 3));
    }

    public void setInversion(boolean on) {
        VhdCamera.setParam(VhdCamera.Key.INVERSION, String.valueOf(on ? 2 : 3));
    }

    public void onKeyDown(int keyCode) {
        LogUtil.i(TAG, "onKeyDown:", keyCode, " isBusy:", isBusy);
        if (isBusy) {
            return;
        }
        // Every accepted key restarts the one-second window. If no key follows in time, clearKey
        // drops the half-entered pair and clears isBusy.
        TaskService.getInstance().removeTaskInMain(clearLastKeyRunnable);
        TaskService.getInstance().postTaskInMain(clearLastKeyRunnable, 1000);
        if (lastKey == -1) {
            // KEYCODE_0 is excluded, so only 1 to 9 switch scenes at once, as indices 0 to 8.
            // KEYCODE_3 gives 3 - 0 - 1 = 2. Digit keys never start a sequence.
            if (keyCode > KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                handleNumKey(keyCode - KeyEvent.KEYCODE_0 - 1);
            } else {
                lastKey = keyCode;
            }
        } else if (TvUtil.hasPanTilt()) {
            handleKeys(lastKey, keyCode);
        }
    }

    private void handleNumKey(int num) {
        Activity activity = AppExitManager.getInstance().currentActivity();
        if (activity instanceof MeetingActivity) {
            ((MeetingActivity) activity).switchSceneByIndex(num);
        }
    }

    private void gotoVhdCameraSettingActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!(activity instanceof VhdCameraSettingActivity)) {
            VhdCameraSettingActivity.launch(activity);
        }
    }

    /**
     * first is the stored key and second the new one. The busy flag set here blocks all keys until
     * the pending clear timer fires.
     */
    private void handleKeys(int first, int second) {
        LogUtil.i(TAG, "handleKeys first:", first, " second:", second, " isBusy:", isBusy);
        isBusy = true;
        final Activity activity = AppExitManager.getInstance().currentActivity();
        final boolean isCamSetting = activity instanceof VhdCameraSettingActivity;
        boolean isSettingTV = activity instanceof SettingTvActivity;
        // Checks the whole activity stack, not just the top activity, so a meeting running behind
        // settings still counts.
        final boolean isMeeting = AppExitManager.getInstance().contains(MeetingActivity.class);
        switch (first) {
            case KeyEvent.KEYCODE_POUND:
                if (second == KeyEvent.KEYCODE_POUND && isCamSetting) {
                    clearMemoryPos(activity);
                } else if ((isCamSetting || isMeeting || isSettingTV) && second >= KeyEvent.KEYCODE_0 && second <= KeyEvent.KEYCODE_9) {
                    int num = second - KeyEvent.KEYCODE_0;
                    // # followed by a digit recalls that slot, including 0.
                    boolean ok = BaseUtil.isUT600() ? MinrrayUtil.callPreset(num) : VhdCamera.gotoPresetMask(num);
                    // Toasts are suppressed whenever a meeting exists, even when recall fails.
                    if (!isMeeting) {
                        String toast = ok ? activity.getString(R.string.recall_memory_pos_success_format, num) : activity.getString(R.string.no_preset_pos);
                        ToastUtil.showTV(toast);
                    }
                }
                break;
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_STAR:
                // A period or star followed by a digit saves a preset (camera settings screen
                // only), and followed by # captures the meeting screen. Two of these keys in a row
                // open camera settings.
                if (second != KeyEvent.KEYCODE_PERIOD && second != KeyEvent.KEYCODE_STAR) {
                    if (isCamSetting && second >= KeyEvent.KEYCODE_0 && second <= KeyEvent.KEYCODE_9) {
                        int num = second - KeyEvent.KEYCODE_0;
                        if (BaseUtil.isUT600()) {
                            MinrrayUtil.setPreset(num);
                        } else {
                            VhdCamera.setPreMask(num);
                        }
                        ToastUtil.showTV(activity.getString(R.string.set_memory_pos_success_format, num));
                    } else if (second == KeyEvent.KEYCODE_POUND && activity instanceof MeetingActivity) {
                        ((MeetingActivity) activity).captureScreen(true);
                    }
                } else {
                    gotoVhdCameraSettingActivity(activity);
                }
                break;
            case KeyEvent.KEYCODE_0:
                // Double 0 swaps between direct and indirect control in a dynamic virtual scene.
                // The role sent is the opposite of the current inControl, which is then flipped.
                if (second == KeyEvent.KEYCODE_0 && activity instanceof MeetingActivity && VirtualSceneManager.get().isDynamic()) {
                    VhdCamera.setParam(VhdCamera.Key.ROLE_CONTROL, inControl ? VhdCamera.Role.INDIRECT : VhdCamera.Role.DIRECT);
                    inControl = !inControl;
                    VirtualSceneManager.get().showKeypad(inControl);
                    // Every toggle cancels the pending reset and posts a new one 20 s later.
                    TaskService.getInstance().removeTaskInMain(resetControlRunnable);
                    TaskService.getInstance().postTaskInMain(resetControlRunnable, 20 * 1000);
                }
                break;
        }
    }

    /**
     * Without pan-tilt this does nothing, so inControl and the keypad stay as they were.
     */
    public void resetControl() {
        if (!TvUtil.hasPanTilt()) {
            return;
        }
        inControl = false;
        VirtualSceneManager.get().showKeypad(false);
        VhdCamera.setParam(VhdCamera.Key.ROLE_CONTROL, VhdCamera.Role.INDIRECT);
    }

    private void clearMemoryPos(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Clearing happens only after the user confirms in the dialog.
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(activity, activity.getString(R.string.clear_memory_pos_title), () -> {
            if (BaseUtil.isUT600()) {
                for (int i = 0; i <= 9; i++) {
                    MinrrayUtil.clearPreset(i);
                }
                // Afterwards the camera goes to slot 0.
                MinrrayUtil.callPreset(0);
            } else {
                for (int i = 0; i <= 9; i++) {
                    VhdCamera.setParam(VhdCamera.Key.MEMORY_RESET, String.valueOf(i));
                }
                // Zeroing the mask makes gotoPresetMask return false for every slot and makes
                // VhdCamera.resetCamera fall back to position 0,0.
                TvUtil.setProp(VhdCamera.Key.PRESET_MASK, String.valueOf(0));
            }
            ToastUtil.showTV(R.string.clear_all_memory_pos);
        });
        dialog.show();
    }

    /**
     * Blocks key handling until clearKey runs.
     */
    public void setBusy() {
        isBusy = true;
    }

    public void clearKey() {
        isBusy = false;
        lastKey = -1;
    }

}
