/*
 * Provides the shared base for the TV screens: runtime permission checks, a registry of reminder
 * dialogs keyed by string id, key and touch routing, HDMI-input shortcuts, blurred panel
 * backgrounds and shutdown handling. A permission request stores its listener in
 * mPermissionListener before asking the system, and onRequestPermissionsResult and goToSetting
 * read that listener when the answer arrives. Every reminder dialog passes through the central
 * showRemindDialog, which records it in mRemindDialogList so that later calls can replace or
 * dismiss it by the same id. Subclasses mark panels with setBlur and then call drawBlurBg after
 * setContentView. The shutdown receiver is registered in onCreate and removed in onDestroy or when
 * the shutdown broadcast arrives.
 */
package com.zalmevik.tv.videoconference.activity.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.LanguageUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.conference.widget.RadiusImageView;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.business.IProhibitKey;
import com.zalmevik.tv.videoconference.dialog.RemindBigDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.VhdHdmiFloatDialog;
import com.zalmevik.tv.videoconference.dialog.VhdHdmiGuideDialog;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.touch.BackViewHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCameraSettingManager;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements BackViewHelper.OnBack: when the back helper fires, onBack simply finishes the
 * activity.
 */
public class BaseTvActivity extends BaseFocusShakeActivity implements BackViewHelper.OnBack, IProhibitKey {

    private final static String TAG = "BaseTvActivity";
    /**
     * Settings actions that gotoNetworkSetting picks between: the first when ethernet is
     * connected, the second otherwise.
     */
    private static final String NETWORK_SETTINGS = "android.settings.NETWORK_SETTINGS";
    private static final String WIRELESS_SETTINGS = "android.settings.WIRELESS_SETTINGS";
    /**
     * Default permission set, used for CameraAndAudio, CustomerService and any unlisted type.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA};
    private static final String[] PERMISSIONS_AUDIO = {
            Manifest.permission.RECORD_AUDIO};
    private static final String[] PERMISSIONS_WRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request codes: 256 is matched in onRequestPermissionsResult, and 529 is passed when the
     * app-details settings page is opened.
     */
    private static final int REQUEST_CODE_PERMISSION = 256;
    private static final int REQUEST_CODE_SETTING = 529;
    /**
     * The blur snapshot is captured at 0.3 of view size, so view coordinates must be scaled by
     * this before cropping; e.g. a panel at left 400 px and width 600 px maps to x 120 and width
     * 180 in the bitmap.
     */
    private static final float BLUR_SCALE = 0.3f;
    /**
     * Holds the caller's callback across the asynchronous system request; each new request
     * overwrites it, so only the latest caller receives the result.
     */
    private PermissionListener mPermissionListener;
    /**
     * Dialogs shown through showRemindDialog, keyed by the caller's id or, if no id is given, by
     * the dialog's hash code; onDestroy dismisses every entry.
     */
    private ArrayMap<String, RemindDialog> mRemindDialogList = new ArrayMap<>();
    /**
     * Created in onCreate for every screen, because dispatchKeyEvent and dispatchTouchEvent call
     * it even when showBack() is false.
     */
    public BackViewHelper mBackHelper;
    // 网络提示框
    private RemindDialog mNetRemindDialog;
    /**
     * Single reused instance, so repeated camera reminders update one window instead of stacking.
     */
    private RemindDialog mCameraRemindDialog;
    /**
     * Shared by both showPrivateRemindDialog overloads.
     */
    private RemindBigDialog mPrivateRemindDialog;
    //是否禁用HDMI显示
    boolean mForbidHdmi = this instanceof MeetingActivity || this instanceof HdmiShowActivity;
    private StrActionReceiver mStrActionReceiver;
    /**
     * Downscaled, blurred snapshot of the content view; blurBackground crops it for each panel.
     */
    protected Bitmap mBlurBitmap;
    /**
     * Panels queued by setBlur and hidden until drawBlurBg has given them a background; cleared
     * after a successful pass.
     */
    protected List<ViewGroup> mBlurViews = new ArrayList<>();
    protected VhdHdmiGuideDialog mVhdHdmiGuideDialog;
    protected VhdHdmiFloatDialog mVhdHdmiFloatDialog;

    /**
     * Sets the theme and language right after super.onCreate, so that layouts inflated afterwards
     * pick them up. Also registers the shutdown receiver and attaches the back helper to the decor
     * view only if showBack() returns true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseUtil.isRk3588()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        LogUtil.i(TAG, "onCreate:", this, ", savedInstanceState:", savedInstanceState);
        onSetTheme();
        selectLanguage();
        registerPrivateReceiver();
        mBackHelper = new BackViewHelper(this);
        if (showBack()) {
            mBackHelper.init((ViewGroup) getWindow().getDecorView(), this);
        }
    }

    /**
     * Passes simplified Chinese and the concrete activity class to LanguageUtil; subclasses may
     * override this to change the choice.
     */
    protected void selectLanguage() {
        LanguageUtil.selectLanguage(this, Locale.SIMPLIFIED_CHINESE, this.getClass());
    }

    /**
     * isXZTW is checked first, so its theme wins over the laser-gray one; when neither applies,
     * the manifest theme stays.
     */
    protected void onSetTheme() {
        if (TvUtil.isXZTW()) {
            setTheme(R.style.partyTheme);
        } else if (TvUtil.useLaserGrayTheme()) {
            setTheme(R.style.commonActivityLaserGray);
        }
    }

    /**
     * Checks each permission of the chosen set against the application context and returns the
     * missing ones in array order. An empty list means all are granted. E.g. type Camera with
     * camera denied returns [CAMERA]; an unknown type checks both mic and camera.
     */
    public static ArrayList<String> checkLackPermission(int type) {
        ArrayList<String> result = new ArrayList<>();
        String[] required = PERMISSIONS;
        switch (type) {
            case RequestPermissionType.Camera:
                required = PERMISSIONS_CAMERA;
                break;
            case RequestPermissionType.Audio:
                required = PERMISSIONS_AUDIO;
                break;
            case RequestPermissionType.WRITE:
                required = PERMISSIONS_WRITE;
                break;
            case RequestPermissionType.InMeetingCamera:
                required = PERMISSIONS_CAMERA;
                break;
            case RequestPermissionType.InMeetingMic:
                required = PERMISSIONS_AUDIO;
                break;
            case RequestPermissionType.CustomerService:
                required = PERMISSIONS;
                break;
            default:
        }
        for (String strPer : required) {
            if (PermissionChecker.checkCallingOrSelfPermission(MeetFactory.api().getApp(), strPer)
                    != PackageManager.PERMISSION_GRANTED) {
                result.add(strPer);
            }
        }
        LogUtil.i(TAG, "checkLackPermission:", result);
        return result;
    }

    /**
     * If nothing is missing, reports true at once (a null listener is allowed). Otherwise it
     * stores the listener and requests only the missing permissions; the answer comes back through
     * onRequestPermissionsResult.
     */
    public void checkPermission(PermissionListener permissionListener, int type) {
        ArrayList<String> result = checkLackPermission(type);
        LogUtil.i(TAG, "checkPermission lack ", result);
        if (result.size() == 0) {
            if (permissionListener != null) {
                permissionListener.onCheckedPermission(true);
            }
        } else {
            mPermissionListener = permissionListener;
            ActivityCompat.requestPermissions(BaseTvActivity.this, result.toArray(new String[]{}),
                    REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * Like checkPermission, but first shows an explanation dialog whose text depends on type;
     * WRITE and CameraAndAudio keep the default mic-and-camera text. The listener is stored only
     * when the user confirms; cancelling reports false directly without a system request.
     */
    public void checkPermissionRemind(PermissionListener permissionListener, int type) {
        ArrayList<String> result = checkLackPermission(type);
        LogUtil.i(TAG, "checkPermissionRemind lack ", result);
        if (result.size() == 0) {
            if (permissionListener != null) {
                permissionListener.onCheckedPermission(true);
            }
        } else {
            int resID = R.string.mic_camera_permission_tip;
            switch (type) {
                case RequestPermissionType.Camera:
                    resID = R.string.check_camera_permission_tip;
                    break;
                case RequestPermissionType.Audio:
                    resID = R.string.check_mic_permission_tip;
                    break;
                case RequestPermissionType.InMeetingCamera:
                    resID = R.string.camera_permission_tip;
                    break;
                case RequestPermissionType.InMeetingMic:
                    resID = R.string.mic_permission_tip;
                    break;
                case RequestPermissionType.CustomerService:
                    resID = R.string.mic_camera_cs_permission_tip;
                    break;
                default:
            }
            // No id is passed, so the dialog is keyed by its hash code and can coexist with other
            // reminders.
            RemindDialog dialog =
                    showRemindDialog(getString(resID), true, confirmed -> {
                        if (confirmed) {
                            mPermissionListener = permissionListener;
                            ActivityCompat.requestPermissions(BaseTvActivity.this,
                                    result.toArray(new String[]{}), REQUEST_CODE_PERMISSION);
                        } else if (permissionListener != null) {
                            permissionListener.onCheckedPermission(false);
                        }
                    });
            // The button text is set on the returned object, which exists before the UI-thread
            // block shows it.
            dialog.setRemindBtnText(getString(R.string.to_authorize),null);
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * 退出登录
     */
    public void signOut(boolean isSwitch, int resId) {
        LoginModule.getInstance().exitLogin(null, isSwitch);
        if (!TvUtil.isXZTW()) {
            ToastUtil.showTV(resId);
        }
    }

    /**
     * 网络异常 wifi和有线都连接不上无线时提示逻辑
     */
    public void unavailableNetwork(boolean hasConnect) {
        runOnUiThread(() -> {
            String content = getString(hasConnect ? R.string.network_unavaiable_remind : R.string.no_network_remind);
            if (mNetRemindDialog != null && mNetRemindDialog.isShowing()) {
                mNetRemindDialog.setContentText(content);
                return;
            }
            // Registered under the NETWORK id so that dismissNetworkRemind can find it. On
            // confirm, a meeting box opens the network page of SettingTvActivity, calling it
            // directly if this is already that screen. A non-commercial device opens system
            // settings, and a commercial one does not navigate.
            mNetRemindDialog = showRemindDialog(String.valueOf(RemindDialogType.NETWORK), content,
                    result -> {
                        if (result) {
                            if (BaseUtil.isMeetingBox()) {
                                if (BaseTvActivity.this instanceof SettingTvActivity) {
                                    ((SettingTvActivity) BaseTvActivity.this).showNetwork();
                                } else {
                                    Intent intent = new Intent(BaseTvActivity.this, SettingTvActivity.class);
                                    intent.putExtra("network", 1);
                                    startActivity(intent);
                                }
                            } else if (!BaseUtil.isCommercial()) {
                                gotoNetworkSetting();
                            }
                            TvUtil.stopDetectNetwork();
                        }
                    }, false, 0);
            mNetRemindDialog.setRemindBtnText(getString(R.string.to_setting), null);
            // Stops network detection on any dismissal, not only on confirm.
            mNetRemindDialog.setOnDismissListener(dialog -> {
                TvUtil.stopDetectNetwork();
            });
        });
    }

    /**
     * NEW_TASK and CLEAR_TASK start the system settings in a fresh task. Failures such as a
     * missing settings activity are only logged.
     */
    private void gotoNetworkSetting(){
        try {
            Intent intent = new Intent();
            intent.setAction(NetworkUtil.isEthConnected() ? NETWORK_SETTINGS : WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "gotoNetworkSetting: ", e);
        }
    }

    public void dismissNetworkRemind() {
        runOnUiThread(() -> {
            dismissRemindDialog(String.valueOf(RemindDialogType.NETWORK));
        });
    }

    /**
     * Shows the timeout notice without a continue button, under a hash-code key.
     */
    public void accountTimeOut() {
        runOnUiThread(() -> {
            RemindDialog dialog =
                    showRemindDialog(getString(R.string.account_time_out), false);
            dialog.setRemindBtnText(getString(R.string.okay), null);
        });
    }

    /**
     * Collects denied permissions by matching index in the two arrays. If no listener is stored,
     * the result is dropped. Any denial is passed to goToSetting, which decides what the listener
     * hears; when nothing is denied the listener gets true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult requestCode:", requestCode, ", permissions:",
                Arrays.toString(permissions), ", grants:", Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                ArrayList<String> lackpermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        lackpermissions.add(permissions[i]);
                    }
                }
                if (mPermissionListener != null) {
                    if (lackpermissions.size() > 0) {
                        // 当被点击了禁止再次弹窗需申请权限，跳转到设置界面
                        goToSetting(lackpermissions);
                    } else {
                        mPermissionListener.onCheckedPermission(
                                lackpermissions.size() == 0 ? true : false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides what follows a denial. If every denied permission may still show a rationale (no
     * "don't ask again"), it reports false and stops. Otherwise it asks the system property, then
     * the per-permission flags, before the settings page is opened.
     */
    private void goToSetting(ArrayList<String> lackpermissions) {
        LogUtil.i(TAG, "lackpermissions ", lackpermissions);
        if (lackpermissions == null || lackpermissions.size() == 0) {
            return;
        }
        boolean permissionDenid = false;
        for (int i = 0; i < lackpermissions.size(); i++) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseTvActivity.this,
                    lackpermissions.get(i))) {
                permissionDenid = true;
                break;
            }
        }
        if (!permissionDenid) {
            //shouldShowRequestPermissionRationale 均为 true，拒绝授权但未选择不再询问
            LogUtil.i(TAG, "goToSetting, should not go, callback false");
            mPermissionListener.onCheckedPermission(false);
            return;
        }

        // Only the property value "M" allows opening the native settings page; any other value
        // clears app data instead.
        boolean canGoNativeSetting = "M".equals(TvUtil.getProp("persist.sys.tofac_mode"));
        LogUtil.i(TAG, "goToSetting, should go, canGoNativeSetting:", canGoNativeSetting);
        if (!canGoNativeSetting) {
            cleanAppData();
            return;
        }
        //先存本地防止弹出多次，待下一次执行校验、回调
        for (String lackPermission : lackpermissions) {
            if (!SpTool.getBoolean(lackPermission, false)) {
                mPermissionListener.onCheckedPermission(false);
                SpTool.putBoolean(lackPermission, true);
                return;
            }
        }
        // 跳转到系统设置权限页面
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        } catch (Exception e) {
            LogUtil.e(TAG, "go to setting ", e);
        }
    }

    /**
     * Static so it can be called without an activity; it uses the application context. The wipe is
     * posted 2000 ms later on the main thread so that the toast is already queued, and only on API
     * 19 and above, where clearApplicationUserData exists.
     */
    public static void cleanAppData() {
        Context context = MeetFactory.api().getApp();
        ToastUtil.showTV(context.getString(R.string.permission_cleardata_tip));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TaskService.getInstance().postTaskInMain(new Runnable() {
                @Override
                public void run() {
                    ActivityManager am = (ActivityManager) context.getSystemService(
                            Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        try {
                            am.clearApplicationUserData();    //清除应用数据
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 2000);
        }
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    /**
     * Adds logging only; the result is the platform's.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        LogUtil.i(TAG, "shouldShowRequestPermissionRationale ", permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Receives true only when every requested permission is granted, and false for a denial or a
     * cancelled explanation dialog.
     */
    public interface PermissionListener {
        void onCheckedPermission(boolean permissionAllGranted);
    }

    /**
     * Selects both the permission set in checkLackPermission and the explanation text in
     * checkPermissionRemind; CameraAndAudio relies on the default branches.
     */
    @IntDef({RequestPermissionType.CameraAndAudio, RequestPermissionType.Camera,
            RequestPermissionType.Audio, RequestPermissionType.WRITE,
            RequestPermissionType.InMeetingCamera, RequestPermissionType.InMeetingMic,
            RequestPermissionType.CustomerService})
    public @interface RequestPermissionType {
        int CameraAndAudio = 0;
        int Camera = 1;
        int Audio = 2;
        int WRITE = 3;
        int InMeetingCamera = 4;
        int InMeetingMic = 5;
        int CustomerService = 6;
    }

    /**
     * Turned into string ids through String.valueOf. In the three-argument overload, values from
     * APPLY_AUDIO (5) upward get button type 2, and lower ones get type 1.
     */
    @IntDef({RemindDialogType.DEFAULT, RemindDialogType.MIC, RemindDialogType.CAMERA,
            RemindDialogType.SHARE, RemindDialogType.RECORD, RemindDialogType.APPLY_AUDIO,
            RemindDialogType.APPLY_CAMERA, RemindDialogType.APPLY_SHARE,
            RemindDialogType.APPLY_CLOUD_RECORD, RemindDialogType.NETWORK})
    public @interface RemindDialogType {
        int DEFAULT = 0;
        int MIC = 1;
        int CAMERA = 2;
        int SHARE = 3;
        int RECORD = 4;
        int APPLY_AUDIO = 5;
        int APPLY_CAMERA = 6;
        int APPLY_SHARE = 7;
        int APPLY_CLOUD_RECORD = 8;
        int NETWORK = 9;
    }

    /**
     * Turned into ids with a "com_" prefix, so that e.g. HOST_FINISH becomes "com_3" and cannot
     * clash with RemindDialogType SHARE, whose id is "3".
     */
    @IntDef({CommonDialogType.RETRIEVE_HOST, CommonDialogType.HOST_KICK_OUT,
            CommonDialogType.HOST_FINISH, CommonDialogType.STARTER_FINISH,
            CommonDialogType.MUSIC_MODE_FINISH, CommonDialogType.CLOUD_RECORD})
    public @interface CommonDialogType {
        int RETRIEVE_HOST = 1;
        int HOST_KICK_OUT = 2;
        int HOST_FINISH = 3;
        int STARTER_FINISH = 4;
        int MUSIC_MODE_FINISH = 5;
        int CLOUD_RECORD = 6;
    }


    /**
     * Resets the reboot schedule on each resume; key presses reset it too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TvUtil.rebootSchedule();
        LogUtil.i(TAG, "onResume ", this, "--VersionName:", "2.4.0.9", "--VersionCode:", 240009);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart ", this);
    }

    /**
     * Clears any partly entered camera-setting key combination on Vhd devices, so it does not
     * carry over to the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //清除之前按下的组合键
        if (TvUtil.isVhd()) {
            VhdCameraSettingManager.getInstance().clearKey();
        }
        LogUtil.i(TAG, "onPause ", this, "--VersionName:", "2.4.0.9", "--VersionCode:", 240009);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop ", this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(TAG, "onRestart ", this);
    }

    /**
     * Unregisters the receiver, then dismisses every recorded reminder so no dialog outlives the
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterPrivateReceiver();
        if (mRemindDialogList.size() > 0) {
            for (RemindDialog value : mRemindDialogList.values()) {
                value.dismiss();
            }
        }
        LogUtil.i(TAG, "onDestory ", this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.i(TAG, "onLowMemory ", this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i(TAG, "onNewIntent ", this);
    }

    /**
     * The isFinishing guard makes repeated calls harmless, e.g. one from the shutdown receiver and
     * one from user back. Both HDMI dialogs are closed, and the activity is removed from
     * AppExitManager's tracking before the real finish.
     */
    @Override
    public void finish() {
        LogUtil.i(TAG, "finish ", this);
        if (isFinishing()) {
            LogUtil.i(TAG, "BaseActivity.finish return");
            return;
        }
        showHdmiGuide(false);
        showHdmiFloat(false);
        AppExitManager.getInstance().finishActivity(this);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(TAG, "onSaveInstanceState ", this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.i(TAG, "onRestoreInstanceState ", this, savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogUtil.i(TAG, "onPostCreate ", this, savedInstanceState);
    }

    /**
     * Listens for the prepare-shutdown broadcast handled by StrActionReceiver.
     */
    private void registerPrivateReceiver() {
        mStrActionReceiver = new StrActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_PREPARE_SHUTDOWN");
        registerReceiver(mStrActionReceiver, filter);
    }

    /**
     * The null check plus reset lets this run twice (from the receiver and again from onDestroy)
     * without unregistering the same receiver twice.
     */
    private void unRegisterPrivateReceiver() {
        if (mStrActionReceiver != null) {
            unregisterReceiver(mStrActionReceiver);
        }
        mStrActionReceiver = null;
    }

    public RemindDialog getCameraRemindDialog() {
        return mCameraRemindDialog;
    }

    /**
     * Creates the dialog on first use, shows it only if hidden, then sets the text, so a later
     * call just updates an open dialog.
     */
    public void showCameraRemindDialog(String remind, boolean showContinueBtn) {
        runOnUiThread(() -> {
            if (mCameraRemindDialog == null) {
                mCameraRemindDialog = new RemindDialog(BaseTvActivity.this);
            }
            if (!mCameraRemindDialog.isShowing()) {
                mCameraRemindDialog.show();
            }
            mCameraRemindDialog.setRemind(remind, showContinueBtn);
        });
    }

    /**
     * Resource-id variant; like the string overload, it reuses one big dialog and only updates its
     * contents if it is already open.
     */
    public void showPrivateRemindDialog(int titleID, int contentID, int remindID,
            boolean showRemind,
            Callback<Boolean> closeCallBack) {
        runOnUiThread(() -> {
            if (mPrivateRemindDialog == null) {
                mPrivateRemindDialog = new RemindBigDialog(BaseTvActivity.this);
            }
            if (!mPrivateRemindDialog.isShowing()) {
                mPrivateRemindDialog.show();
            }
            mPrivateRemindDialog.setRemind(titleID, contentID, remindID, showRemind, closeCallBack);
        });
    }

    public void showPrivateRemindDialog(String title, String content, String remind,
            boolean showRemind,
            Callback<Boolean> closeCallBack) {
        runOnUiThread(() -> {
            if (mPrivateRemindDialog == null) {
                mPrivateRemindDialog = new RemindBigDialog(BaseTvActivity.this);
            }
            if (!mPrivateRemindDialog.isShowing()) {
                mPrivateRemindDialog.show();
            }
            mPrivateRemindDialog.setRemind(title, content, remind, showRemind, closeCallBack);
        });
    }

    /**
     * Each overload below falls through to the six-argument showRemindDialog, filling in a null
     * id, button type 0 or showRemindNotice false as needed.
     */
    public RemindDialog showRemindDialog(String content, boolean showContinueBtn) {
        return showRemindDialog(null, content, null, showContinueBtn, 0);
    }

    public void showRemindDialog(String content, Callback<Boolean> callback) {
        showRemindDialog(null, content, callback, true, 0);
    }

    public RemindDialog showRemindDialog(String content, boolean showContinueBtn,
            Callback<Boolean> callback) {
        return showRemindDialog(null, content, callback, showContinueBtn, 0);
    }

    public void showRemindDialog(String content, boolean showContinueBtn,
            boolean showRemindNotice, Callback<Boolean> callback) {
        showRemindDialog(null, content, callback, showContinueBtn, 0, showRemindNotice);
    }

    /**
     * Id is the stringified type with a continue button; e.g. APPLY_CAMERA (6) gets button type 2,
     * MIC (1) gets type 1.
     */
    public void showRemindDialog(@RemindDialogType int dialogType, String content,
            Callback<Boolean> callback) {
        showRemindDialog(String.valueOf(dialogType), content, callback, true,
                (dialogType >= RemindDialogType.APPLY_AUDIO) ? 2 : 1);
    }

    /**
     * Uses the "com_" id so dismissCommonDialog can close it, shows no continue button, and tags
     * the dialog with its type through cType.
     */
    public RemindDialog showCommonDialog(@CommonDialogType int dialogType, String content,
            Callback<Boolean> callback) {
        RemindDialog dialog = showRemindDialog(getCommonDialogId(dialogType),
                content, callback,
                false, 0);
        dialog.cType = dialogType;
        return dialog;
    }

    public void showRemindDialog(@RemindDialogType int dialogType, String content,
            @RemindDialog.Button int btnType,
            Callback<Boolean> callback) {
        showRemindDialog(String.valueOf(dialogType), content, callback, true, btnType);
    }

    public RemindDialog showRemindDialog(String dialogId, String content,
            Callback<Boolean> callback, boolean showContinueBtn,
            @RemindDialog.Button int btnType) {
        return showRemindDialog(dialogId, content, callback, showContinueBtn, btnType, false);
    }

    /**
     * Dismisses any dialog already stored under the same id, then builds the new one on the
     * calling thread and returns it at once. Registration, show and setRemind run later on the UI
     * thread. An empty id falls back to the hash code, so such dialogs never replace each other.
     */
    public RemindDialog showRemindDialog(String dialogId, String content,
            Callback<Boolean> callback, boolean showContinueBtn,
            @RemindDialog.Button int btnType, boolean showRemindNotice) {
        LogUtil.d(TAG, "showRemindDialog:", dialogId);
        dismissRemindDialog(dialogId);
        RemindDialog remindDialog = new RemindDialog(this);
        runOnUiThread(() -> {
            String key;
            if (TextUtils.isEmpty(dialogId)) {
                key = String.valueOf(remindDialog.hashCode());
            } else {
                key = dialogId;
            }
            mRemindDialogList.put(key, remindDialog);
            // While the meeting screen shows its floating menu, the dialog gets a different window
            // type through setWindowType(true).
            if (this instanceof MeetingActivity&&((MeetingActivity) this).showingFloatMenu()) {
                remindDialog.setWindowType(true);
            }
            remindDialog.show();
            remindDialog.setRemind(content, callback, showContinueBtn, btnType);
            if (showRemindNotice){
                remindDialog.showRemind();
            }
        });
        return remindDialog;
    }

    /**
     * Returns null for an empty id; a stored dialog may already be dismissed, because entries stay
     * in the map.
     */
    protected RemindDialog getRemindDialog(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            return mRemindDialogList.get(dialogId);
        }
        return null;
    }

    protected static String getCommonDialogId(@CommonDialogType int dialogId) {
        return "com_" + dialogId;
    }

    public void dismissCommonDialog(@CommonDialogType int dialogId) {
        dismissRemindDialog(getCommonDialogId(dialogId));
    }

    public void dismissRemindDialog(String dialogId) {
        RemindDialog dialog = getRemindDialog(dialogId);
        LogUtil.d(TAG, "dismissRemindDialog:", dialogId, ", dialog:", dialog);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Looks up the id with "_3" appended, e.g. "abc" becomes "abc_3", matching dialogs shown under
     * an id of that form, and closes it only if it is visible.
     */
    public void dismissShareDialog(String dialogId) {
        String myKey = dialogId + "_" + RemindDialogType.SHARE;
        RemindDialog dialog = mRemindDialogList.get(myKey);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * On key down: keys go to the camera-setting manager only when this is the active activity and
     * focus is not in an EditText, and the reboot schedule is reset. On isC8C9, key 278 sends the
     * built-in camera type after 1000 ms. On isUT, back goes straight to onBackPressed and is
     * consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            //焦点在编辑框时，按键不交给相机设置处理
            if (AppExitManager.getInstance().currentActiveActivity() == this
                    && !(focus instanceof EditText)
            ) {
                VhdCameraSettingManager.getInstance().onKeyDown(event.getKeyCode());
            }
            TvUtil.rebootSchedule();
            if(BaseUtil.isC8C9()&&event.getKeyCode()==278){
                TaskService.getInstance().postTaskInMain(()->
                                PairManager.get().sendSet("setting.av", "builtCameraType", VideoSettingPanel.getPadBuiltCameraType())
                        , 1000L);
            } else if (BaseUtil.isUT() && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                onBackPressed();
                return true;
            }
        }

        // The back helper is notified of every key except delete, and except headset-hook on
        // C4Catena.
        if (event.getKeyCode() != KeyEvent.KEYCODE_DEL&&!(event.getKeyCode()==KeyEvent.KEYCODE_HEADSETHOOK&&TvUtil.isC4Catena())) {
            mBackHelper.dispatchKey();
        }
        // On Vhd, Rk3588 or UT devices, outside the meeting and HDMI screens, the listed key codes
        // toggle HdmiShowActivity when HDMI input is plugged in, or show the guide when it is not.
        // They are consumed either way. Key 131 is swallowed on UT600 outside a meeting.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (TvUtil.isVhd() || BaseUtil.isRk3588() || BaseUtil.isUT()) && !mForbidHdmi) {
            int keyCode = event.getKeyCode();
            if (keyCode == 277 || keyCode == 226 || keyCode == 287 || keyCode == 134) {
                if (TvConst.HDMI_IN_PLUGGED) {
                    HdmiShowActivity hdmiShowActivity = AppExitManager.getInstance().find(HdmiShowActivity.class);
                    if(hdmiShowActivity != null) {
                        hdmiShowActivity.finish();
                    } else {
                        HdmiShowActivity.launchHdmi(this);
                    }
                } else {
                    showHdmiGuide(true);
                }
                return true;
            } else if (keyCode == 131 && BaseUtil.isUT600() && !(this instanceof MeetingActivity)){
                return true;
            }
        }
        // Exceptions thrown from normal dispatch are logged with the focused view and the key is
        // reported as unhandled.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            LogUtil.e(TAG, "dispatchKeyEvent, err:" + getCurrentFocus(), e);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch first notifies the back helper, then dispatches normally.
        mBackHelper.dispatchTouch();
        return super.dispatchTouchEvent(ev);
    }

    public TextView getHintTextView() {
        TextView view = new TextView(this);
        view.setBackgroundResource(R.color.color_50_000000);
        // Text size is in raw pixels, so it does not scale with screen density.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Subclasses return true to attach the back helper's view to the decor view in onCreate.
     */
    protected boolean showBack() {
        return false;
    }

    /**
     * Hides the panel until drawBlurBg supplies its background; it must be called before
     * drawBlurBg.
     */
    protected void setBlur(ViewGroup component) {
        mBlurViews.add(component);
        component.setVisibility(View.INVISIBLE);
    }

    /**
     * 执行完setContentView，立即调用此方法，可绘制当前屏幕模糊背景
     */
    protected void drawBlurBg() {
        if(mBlurViews.isEmpty()) {
            return;
        }
        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        LogUtil.i(TAG, "drawBlurBg, w:", view.getWidth());
        view.post(() -> {
            mBlurBitmap = ViewUtil.getBitmapForView(view, BLUR_SCALE,
                    TvUtil.isXZTW() ? R.color.color_20_000000: R.color.color_30_050a18);
            if(mBlurBitmap == null) {
                ReportExecutor.getInstance().feedbackBadReport("auto", "null blurbitmap",
                        ZipModel.saveAndUploadTraceLog());
                for (ViewGroup mBlurView : mBlurViews) {
                    mBlurView.setVisibility(View.VISIBLE);
                }
                return;
            }
            ViewUtil.blurRsBitmap(mBlurBitmap, 10);
            for (ViewGroup blurView : mBlurViews) {
                blurView.setVisibility(View.VISIBLE);
                RadiusImageView imageView = new RadiusImageView(blurView.getContext());
                imageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.px_16));
                blurView.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                Rect rect = new Rect();
                blurView.getGlobalVisibleRect(rect);
                LogUtil.i(TAG, "blurBackground, rect:", rect, " -> ", blurView);
                blurBackground(imageView, rect);
            }
            // Clearing the queue makes a second call return early until new panels are added.
            mBlurViews.clear();
        });
    }

    /**
     * Scales the on-screen rectangle to snapshot coordinates and crops. createBitmap throws if the
     * scaled area falls outside the snapshot, and that case is only logged, leaving the image
     * empty.
     */
    protected void blurBackground(ImageView v, Rect clipArea) {
        if(mBlurBitmap == null) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(mBlurBitmap, (int) (clipArea.left * BLUR_SCALE),
                    (int) (clipArea.top * BLUR_SCALE),
                    (int) (clipArea.width() * BLUR_SCALE),
                    (int) (clipArea.height() * BLUR_SCALE));
            v.setImageBitmap(bitmap);
        } catch (Throwable e) {
            LogUtil.e(TAG, "blurBackground, e:", e);
        }
    }

    /**
     * Always closes the current guide first, and creates a new one only for true; finish passes
     * false to close it.
     */
    public void showHdmiGuide(boolean hdmiGuide){
        LogUtil.d(TAG, "showHdmiGuide, show:", hdmiGuide);
        if(mVhdHdmiGuideDialog != null){
            mVhdHdmiGuideDialog.dismiss();
        }
        if(hdmiGuide){
            mVhdHdmiGuideDialog = new VhdHdmiGuideDialog(this);
            mVhdHdmiGuideDialog.show();
        }
    }
    /**
     * A new float dialog dismisses itself after 5000 ms unless the activity is finishing or
     * destroyed. The timer holds the local reference, so an older timer only closes its own
     * dialog, never a newer replacement.
     */
    public void showHdmiFloat(boolean hdmiFloat){
        LogUtil.d(TAG, "showHdmiFloat, show:", hdmiFloat);
        if(mVhdHdmiFloatDialog != null){
            mVhdHdmiFloatDialog.dismiss();
        }
        if(hdmiFloat){
            VhdHdmiFloatDialog floatDialog = new VhdHdmiFloatDialog(this);
            mVhdHdmiFloatDialog = floatDialog;
            mVhdHdmiFloatDialog.show();
            TaskService.getInstance().postTaskInMain(() -> {
                if (!isFinishing() && !isDestroyed()){
                    floatDialog.dismiss();
                }
            }, 5000);
        }

    }
    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Hook for subclasses, run just before the activity finishes on shutdown.
     */
    protected void onStrAction() {
    }

    /**
     * Inner class with access to the activity. On the prepare-shutdown broadcast it runs the hook,
     * unregisters itself so no further broadcasts arrive, and finishes the screen.
     */
    class StrActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "StrActionReceiver, onReceive:", intent, ", act:", this);
            if (intent == null) {
                return;
            }
            if ("android.intent.action.ACTION_PREPARE_SHUTDOWN".equals(intent.getAction())) {
                onStrAction();//执行子类方法
                unRegisterPrivateReceiver();//注销广播
                finish();//退出该界面
            }
        }
    }

}
