/*
 * Static helpers read system properties, the device model and vendor services to decide which
 * hardware features apply, and several of the answers are cached in nullable Boolean fields filled
 * on first use. They also drive platform side effects: routing the mic to an external device and
 * later restoring the saved one, querying market mode with queued callbacks, sending speaker-mode
 * and ethernet broadcasts, pinning the app as home launcher, setting the clock from an HTTP Date
 * header and arming a nightly reboot window. Network checking works as a pair: detectNetwork pings
 * two hosts and detectNetworkResult folds both answers into a shared failure count, and
 * stopDetectNetwork ends the cycle. All state lives in static fields shared by every caller, and
 * four static methods synchronize on the class to guard it.
 */
package com.zalmevik.tv.videoconference.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.ExecutorService;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.LogUploadHelper;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.api.init.InitProcess;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.EStreamCapture;
import com.zalmevik.tv.videoconference.im.CallIMManager;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.fenmevik.tv.AudioManager;
import com.fenmevik.tv.IManagerStateListener;
import com.fenmevik.tv.SystemManager;
import com.fenmevik.tv.TvManager;

import java.io.File;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TvUtil {
    private static final String TAG = TvUtil.class.getSimpleName();

    public static final String PROP_SYSTEM_SCANNING = "sys.fenmevik.tv.scanning";
    public static final String PKG_GLOBAL_UI = "com.zalmevik.tv.globalui";
    public static final String PKG_ACCOUNT_APP = "com.zalmevik.hitv.hicloud.account";
    public static final String PKG_JUUI = "com.fenmevik.tv.vod";
    /**
     * Selection passed to the license provider query in getLicense; the static initializer builds
     * it once at class load from two decrypted values.
     */
    private static final String SELECTION_SIGON;
    private static final String KEY_LICENSE = "license";
    private static final String URI_LICENSE = "content://com.zalmevik.provider.licenses/license";
    /**
     * Mic device codes for the audio manager calls below: -1 means no earlier mic has been
     * recorded, and 3 is the device setMicExternal switches to.
     */
    private static final int MIC_INVALID = -1;
    private static final int MIC_EXTERNAL = 3;
    public static final String PROP_CAMERA_SUPPORT = "ro.his.tv.usb_camera_support";
    public static final int CONFIRM_TIME_OUT = 5000;
    public static final String PUBLIC_URL = "public-api.example";
    public static final String PRIVATE_URL = "private-api.example";
    public static final String PATH_CONFIRM = "/v1/pair/confirm";
    public static final String HTTPS = "https://";
    public static final String ACTION_TV_BOX_VERSION = "ro.hisense.tvbox_support";
    public static final String ACTION_TV_CONTROL = "com.zalmevik.controlcenter.TVCONTROL";
    public static final String PROP_TV_BOX = "sys.tvbox.state";
    public static final String ACTION_ENTER_TV_BOX = "com.zalmevik.tvbox.ENTRY";
    public static final String ACTION_EXIT_TV_BOX = "com.zalmevik.tvbox.EXIT";
    public static final String ACTION_ENTER_TV_BOX_ANIM = "hisense.intent.action.sound_box_animation";
    public static final int GL_NO_TEXTURE = -1;
    /**
     * Nullable Boolean caches here and below stay null until their getter first computes them;
     * after that the stored value is returned without reading the properties again.
     */
    private static Boolean sIsLinkTv = null;

    private static Boolean sNoBuiltInMic = null;
    private static Boolean THEME_LASER_GRAY = null;
    private static Boolean THEME_PARTY = null;
    private static Boolean sSupportExtMic = null;
    /**
     * Mic that was active before setMicExternal switched to external, kept so restoreMicDevice can
     * put it back; MIC_INVALID while nothing is recorded.
     */
    private static int MIC_CURRENT = MIC_INVALID;
    private static Object mSystemControl;
    /**
     * Created lazily by vhdScheduleReboot and reused for each day's scheduling.
     */
    private static Timer timer;
    /**
     * True only during the five-hour window opened by the reboot timer; rebootSchedule does
     * nothing outside it.
     */
    private static boolean sInRebootPeriod;
    /**
     * Null until the system manager service first reports available in getMarketMode; after that
     * each call refreshes it.
     */
    public static Boolean sIsMarketMode = null;
    private static TimeTask mTimeTask;
    /**
     * Failed pings counted in the current detectNetwork round; reset to 0 when a round starts and
     * after each decision.
     */
    public static int sNetResult;
    private static Boolean sIsSingleSocial;
    private static AudioManager mAudioManager;
    /**
     * Listener currently registered by setMicDevice, kept so it can be removed before a new one is
     * added or when the mic is restored.
     */
    private static IManagerStateListener mMicListener;
    /**
     * Callbacks waiting for the first market-mode answer; guarded by the TvUtil class lock.
     */
    private static final List<Callback<Integer>> sMarketCallbacks = new ArrayList<>();

    /**
     * Non-null while an autoFeedback upload is running, which stops a second upload from starting.
     */
    private static LogUploadHelper sFastReporter;
    private static Boolean sHasSocialCamera;
    private static Boolean sNeedAccountApp;
    private static Boolean sNewCommercial;
    /**
     * Counter advanced by DetectNetworkTask on each run; detectNetworkResult ignores failures once
     * it is above 1.
     */
    public static int sDetectTime = 0;

    public static void onKillSelf() {
        UsbHidUtil.get().releaseHid();
    }

    static {
        SELECTION_SIGON = "AppKey =" + AESUtil.decrypt("BOBAkKKPY7EfH3ZbqTsz4K==") +
                " AND AppSecret=" + AESUtil.decrypt("vbhzsyj6pUQpK5q1plvrPKb1YCtzqe4o77CYuPcEQ1BKNR7zAhnrkd7yCVLN2gIm");
    }

    /**
     * Receives the response header map from httpConnection, or null when the request or the
     * callback threw.
     */
    public interface HttpConnectionCallback {

        void response(Map<String, List<String>> map);
    }

    /**
     * Cached after the first call: true when the launcher default theme property equals either of
     * the two listed names exactly.
     */
    public static boolean useLaserGrayTheme() {
        if (THEME_LASER_GRAY == null) {
            String themeName = getProp("ro.tv.launcher_default_theme");
            THEME_LASER_GRAY = TextUtils.equals(themeName, "Laser_Gray") || TextUtils.equals(themeName, "Hisense_Gray");
        }
        return THEME_LASER_GRAY;
    }

    public static boolean isXZTW() {
        if (THEME_PARTY == null) {
            THEME_PARTY = false;
        }
        return THEME_PARTY;
    }


    /**
     * Only when isZigongPolice() holds, attaches the stored nickname, the customer id as text, the
     * IM group uid and an empty avatar to the request; otherwise param is left untouched.
     */
    public static void addHiChatInfo(MeetingRequestParam param) {
        if (isZigongPolice()) {
            Parameter.HiChatInfo hiChatInfo = new Parameter.HiChatInfo();
            hiChatInfo.name = SPUtil.getInstance().getCustomerNickName();
            hiChatInfo.avatar = "";
            hiChatInfo.openId = String.valueOf(SPUtil.getInstance().getCustomerId());
            hiChatInfo.groupUserId = CallIMManager.get().getIMInfo().groupUid;
            param.hiChatInfo = hiChatInfo;
        }
    }



    /**
     * Any exception is logged and swallowed, so the caller gets no sign of whether the value was
     * written.
     */
    public static void setProp(String key, String value) {
        try {
            SystemProperties.set(key, value);
        } catch (Exception e) {
            LogUtil.e(TAG, "setProp error:", e);
        }
    }

    /**
     * Returns an empty string when the read throws; the int and boolean overloads below return the
     * caller's default in that case.
     */
    public static String getProp(String key) {
        try {
            return SystemProperties.get(key);
        } catch (Throwable e) {
            LogUtil.e(TAG, "getProp error:", e);
            return "";
        }
    }

    public static int getProp(String key, int defMode) {
        try {
            return SystemProperties.getInt(key, defMode);
        } catch (Throwable e) {
            LogUtil.e(TAG, "getProp int error:", e);
            return defMode;
        }
    }

    public static boolean getProp(String key, boolean defBoolean) {
        try {
            return SystemProperties.getBoolean(key, defBoolean);
        } catch (Throwable e) {
            LogUtil.e(TAG, "getProp int error:", e);
            return defBoolean;
        }
    }

    /**
     * onMeetingStart, onMeetingStop and onCrash toggle the EStream monitor only on models that
     * canEstream accepts, and canEstream uses the same test as isCommercial.
     */
    public static void onMeetingStart() {
        LogUtil.i(TAG, "onMeetingStart");
        if (TvUtil.canEstream()) {
            EStreamCapture.enableMonitor(true);
        }
    }

    public static void onMeetingStop() {
        LogUtil.i(TAG, "onMeetingStop");
        if (TvUtil.canEstream()) {
            EStreamCapture.enableMonitor(false);
        }
    }

    public static void onCrash() {
        LogUtil.i(TAG, "onCrash");
        if (TvUtil.canEstream()) {
            EStreamCapture.enableMonitor(false);
        }
    }

    /**
     * Maps the camera support property: 1 gives true, 0 or 2 give false, and any other value,
     * including the -1 default when the property is unset, falls back to isLinkTv(). The answer is
     * cached for the life of the process.
     */
    public static boolean hasSocialCamera() {
        if (sHasSocialCamera == null) {
            int featureId = getProp(PROP_CAMERA_SUPPORT, -1);
            if (featureId == 1) {
                sHasSocialCamera = true;
            } else if (featureId == 2 || featureId == 0) {
                sHasSocialCamera = false;
            } else {
                sHasSocialCamera = isLinkTv();
            }
        }
        return sHasSocialCamera;
    }

    public static boolean isSingleSocial() {
        if (sIsSingleSocial == null) {
            // Only the exact link-TV version text 1.1 counts; an empty or different value gives
            // false.
            sIsSingleSocial = "1.1".equals(getLinkTv());
        }
        return sIsSingleSocial;
    }

    public static Boolean isVhd() {
        return InitProcess.isVhd;
    }

    public static Boolean canEstream() {
        return isCommercial();
    }

    public static boolean isV5F() {
        return "861003000001007000000089".equals(getFeatureCode());
    }

    public static boolean isL9F() {
        return "861003000001014000000712".equals(getFeatureCode());
    }

    public static boolean supportExtMic() {
        if (sSupportExtMic == null) {
            // matchDevice tests the whole lowercased name, so this pattern accepts mt9652, mt9653,
            // mtk9652 or mtk9653.
            sSupportExtMic = matchDevice("mtk?965[23]") || BaseUtil.isMeetingBox() || BaseUtil.isRmrb() || isXZTW();
        }
        return sSupportExtMic;
    }

    public static boolean noBuiltInMic() {
        if (sNoBuiltInMic == null) {
            // && binds tighter than ||, so the middle term is true only for a model outside the
            // commercial built-in mic list that also passes isNormalHisense().
            sNoBuiltInMic = BaseUtil.isT632() || isL9F() || !isCommercialBuiltInMic() && isNormalHisense() || BaseUtil.isRk3588();
        }
        return sNoBuiltInMic;
    }

    public static boolean isLinkTv() {
        if (sIsLinkTv == null) {
            // Any non-empty link-TV property marks a link TV; this result is cached, while
            // getLinkTv reads the property on every call.
            sIsLinkTv = !TextUtils.isEmpty(getLinkTv());
        }
        return sIsLinkTv;
    }

    public static String getLinkTv() {
        try {
            String prop = SystemProperties.get("ro.product.linktv");
            LogUtil.e(TAG, "getLinkTv version:", prop);
            return prop;
        } catch (Exception e) {
            LogUtil.e(TAG, "getLinkTv error:", e);
        }
        return "";
    }

    public static boolean isHisense() {
        return !TextUtils.isEmpty(getHisenseModel());
    }

    public static boolean isNormalHisense() {
        return isHisense() && !isLinkTv();
    }

    public static boolean useSdkUpdate() {
        return BaseUtil.isMeetingBox() || isCommercial();
    }

    public static boolean isCommercial() {
        // Not cached: the model is read on each call, and MR or MZ anywhere in it counts, so a
        // model ending in MR6C qualifies.
        String model = BaseUtil.getDeviceModel();
        return model.contains("MR") || model.contains("MZ");
    }

    public static boolean isCommercialSwitchCamera() {
        // Two model suffixes answer true directly. Other models query the vendor camera service,
        // where an id of 0 or more means true and the -1 failure value means false. Cached after
        // the first call.
        if (sNewCommercial == null) {
            String deviceModel = BaseUtil.getDeviceModel();
            if (deviceModel.endsWith("MR6C") || deviceModel.endsWith("MZ9B")) {
                sNewCommercial = true;
            } else {
                int bcid = commercialBuiltInCameraId();
                LogUtil.i(TAG, "isCommercialSwitchCamera, bcid:", bcid);
                sNewCommercial = bcid >= 0;
            }
        }
        return sNewCommercial;
    }

    public static boolean isCommercialBuiltInMic() {
        String deviceModel = BaseUtil.getDeviceModel();
        return deviceModel.endsWith("MR7A") || deviceModel.endsWith("MR6B") || deviceModel.endsWith("MR5B")
                || deviceModel.endsWith("MR6C") || deviceModel.endsWith("MZ9B");
    }

    public static String getHisenseModel() {
        return getProp("ro.product.hisense.model");
    }

    public static String getFeatureCode() {
        return getProp("ro.product.hitdeviceprefix");
    }

    /**
     * The synchronous key send blocks the calling thread, so it runs on a background task; errors
     * are only printed.
     */
    public static void simulateKeystroke(int keyCode) {
        LogUtil.i(TAG, "simulateKeystroke:", keyCode);
        TaskService.getInstance().doBackTask(() -> {
            try {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(keyCode);
                inst.setInTouchMode(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The first call registers a listener and replies only once the service becomes available.
     * Until then sIsMarketMode stays null, and calls in between queue their callbacks for that one
     * listener. The callback value is always 0; the result lives in sIsMarketMode.
     */
    public synchronized static void getMarketMode(Callback<Integer> callback) {
        // The system manager is fetched on every call, on both the first-query path and the
        // refresh path.
        SystemManager systemManager = TvManager.getInstance().getSystemManager(MeetFactory.api().getApp());
        if (sIsMarketMode == null) {
            sMarketCallbacks.add(callback);
            if (sMarketCallbacks.size() > 1) {
                return;
            }
            systemManager.addManagerStateListener(new IManagerStateListener() {
                @Override
                public void onServiceAvailable() {
                    List<Callback<Integer>> callbacks;
                    synchronized (TvUtil.class) {
                        sIsMarketMode = systemManager.isMarketModeEnabled();
                        // Copies and clears the queue under the class lock, then runs the
                        // callbacks outside it; once sIsMarketMode is set, new calls take the
                        // refresh branch instead of queueing.
                        callbacks = new ArrayList<>(sMarketCallbacks);
                        sMarketCallbacks.clear();
                    }
                    LogUtil.i(TAG, "isMarket onServiceAvailable:", sIsMarketMode);
                    for (Callback<Integer> c : callbacks) {
                        c.callback(0);
                    }
                }

                @Override
                public void onServiceUnavailable() {
                }
            });
        } else {
            // Refresh path: reads the mode synchronously and answers the caller at once.
            sIsMarketMode = systemManager.isMarketModeEnabled();
            LogUtil.i(TAG, "isMarket refresh:", sIsMarketMode);
            callback.callback(0);
        }
    }

    /**
     * Picks the broadcast by the speaker-mode version. At 2 or above it sends the enter-animation
     * or exit action with this package name. From 1 up to 2 (e.g. 1.5) it sends the control action
     * with KeyCode 8000 and KeyValue 1 for on or 2 for off. Below 1 nothing is sent.
     */
    public static void setSpeakerMode(boolean openOrClose) {
        float version = getSpeakerModeVersion();
        LogUtil.i(TAG, "setSpeakerMode, modeOn:", openOrClose, ", version:", version);
        if (version >= 2) {
            MeetFactory.api().getApp().sendBroadcast(new Intent(openOrClose ? ACTION_ENTER_TV_BOX_ANIM : ACTION_EXIT_TV_BOX)
                    .putExtra("pkgName", BaseUtil.getPkgName()));
        } else if (version >= 1) {
            MeetFactory.api().getApp().sendBroadcast(new Intent(ACTION_TV_CONTROL).putExtra("KeyCode", 8000)
                    .putExtra("KeyValue", openOrClose ? 1 : 2).putExtra("offset", 1));
        }
    }

    /**
     * 获取版本号
     */
    public static float getSpeakerModeVersion() {
        float version = NumberUtil.str2Float(getProp(ACTION_TV_BOX_VERSION));
        LogUtil.i(TAG, "getSpeakerModeVersion:", version);
        return version;
    }

    public static boolean isInSpeakerMode() {
        // States 1 and 2 both count as speaker mode; an unset property reads as 0 and gives false.
        int prop = SystemProperties.getInt(PROP_TV_BOX, 0);
        LogUtil.i(TAG, "isInSpeakerMode, state:", prop);
        return prop == 1 || prop == 2;
    }

    public static boolean isSystemScanning() {
        try {
            return getProp(PROP_SYSTEM_SCANNING, false);
        } catch (Exception e) {
            Log.e(TAG, "isSystemScanning error:", e);
        }
        return false;
    }

    public static boolean matchDevice(String match) {
        // Concatenation turns a null Build.DEVICE into the text null instead of throwing.
        // String.matches must match the whole lowercased name, not a part of it.
        String device = ("" + Build.DEVICE).toLowerCase();
        boolean matched = device.matches(match);
        // The series-property fallback applies only when the pattern is literally mtk9652, and it
        // compares that as plain text, not as a regex.
        if (!matched && TextUtils.equals(match, "mtk9652")) {
            String series = getProp("ro.product.series");
            if (!TextUtils.isEmpty(series)) {
                matched = TextUtils.equals(series.toLowerCase(), match);
            }
        }
        LogUtil.i(TAG, "matchDevice (", match, ") device:", device, ", match:", matched);
        return matched;
    }

    /**
     * Compares the default display's width with its height; a square display or any exception
     * gives false.
     */
    public static boolean isPortrait() {
        try {
            WindowManager wm = (WindowManager) MeetFactory.api().getApp().getSystemService(Context.WINDOW_SERVICE);
            Point output = new Point();
            wm.getDefaultDisplay().getSize(output);
            LogUtil.e(TAG, "isWindowPortrait, display:", output.toString());
            return output.x < output.y;
        } catch (Exception e) {
            LogUtil.e(TAG, "isWindowPortrait, e:", e);
        }
        return false;
    }

    /**
     * Returns at once with callback 0 on devices with a social camera, on non-isHisense devices
     * and on commercial models. Otherwise it replaces any earlier listener with a new one and
     * switches to the external mic now. It switches again when the audio service reports
     * available, and only that listener answers setCallback.
     */
    public synchronized static void setMicDevice(Callback<Integer> setCallback) {
        if (hasSocialCamera() || !isHisense() || isCommercial()) {
            if (setCallback != null) {
                setCallback.callback(0);
            }
            return;
        }
        LogUtil.i(TAG, "setMicDevice:", setCallback);
        if (mAudioManager == null) {
            mAudioManager = TvManager.getInstance().getAudioManager(MeetFactory.api().getApp());
        }
        if (mMicListener != null) {
            mAudioManager.removeManagerStateListener(mMicListener);
        }
        mMicListener = new IManagerStateListener() {
            @Override
            public void onServiceUnavailable() {
                LogUtil.w(TAG, "setMicDevice, onServiceUnavailable");
            }

            @Override
            public void onServiceAvailable() {
                LogUtil.i(TAG, "setMicDevice, onServiceAvailable:", setCallback);
                setMicExternal();
                if (setCallback != null) {
                    setCallback.callback(0);
                }
            }
        };
        mAudioManager.addManagerStateListener(mMicListener);
        setMicExternal();
    }

    /**
     * Sets the mic back to MIC_CURRENT unless that is external or unrecorded. It then resets
     * MIC_CURRENT, disconnects, removes the listener and drops the manager, so the next
     * setMicDevice fetches a fresh one. Example: a mic of 1 before setMicDevice is restored to 1;
     * a mic that was external at the start is left as it is.
     */
    public static void restoreMicDevice() {
        if (hasSocialCamera() || !isHisense()) {
            return;
        }
        if (mAudioManager == null) {
            LogUtil.i(TAG, "restoreMicDevice AudioManager is null");
            return;
        }
        if (MIC_CURRENT != MIC_EXTERNAL && MIC_CURRENT != MIC_INVALID) {
            mAudioManager.setMicDevice(MIC_CURRENT);
        }
        MIC_CURRENT = MIC_INVALID;
        mAudioManager.disconnect();
        if (mMicListener != null) {
            mAudioManager.removeManagerStateListener(mMicListener);
        }
        mAudioManager = null;
    }

    /**
     * Does nothing while mAudioManager is null. It records the current mic before switching to
     * external. When the mic is already external it records only if nothing was recorded yet, so
     * the repeat call from the listener keeps the original: mic 1 is stored and switched to 3, and
     * the second call sees 3 and leaves 1 stored.
     */
    private static void setMicExternal() {
        if (!isHisense()) {
            return;
        }
        if (mAudioManager != null) {
            int mic = mAudioManager.getMicDevice();
            LogUtil.i(TAG, "setMicExternal from ", mic);
            if (mic == MIC_EXTERNAL) {
                if (MIC_CURRENT == MIC_INVALID) {
                    MIC_CURRENT = mic;
                }
                return;
            }
            MIC_CURRENT = mic;
            mAudioManager.setMicDevice(MIC_EXTERNAL);
        }
    }

    /**
     * Below API 21 it compares the top task's package with this app's. From 21 on it scans the
     * first five running processes for one with foreground importance whose process name equals
     * this package. An exception while reading either list yields false.
     */
    public static boolean isVoiceChatOnTop() {
        Context context = MeetFactory.api().getApp();
        final String packageName = context.getPackageName();
        final ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT < 21) {
                List<ActivityManager.RunningTaskInfo> tasks = manager
                        .getRunningTasks(1);
                String topPackageName = tasks.get(0).topActivity.getPackageName();
                LogUtil.i(TAG, "isVoiceChatOnTop, packageName:", topPackageName);
                return packageName.equals(topPackageName);
            } else {
                List<ActivityManager.RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
                for (int i = 0; i < 5; i++) {
                    ActivityManager.RunningAppProcessInfo topApp = infoList.get(i);
                    if (topApp == null) {
                        continue;
                    }
                    LogUtil.i(TAG, "isVoiceChatOnTop, topApp ", i, ":", topApp.processName, ", imp:", topApp.importance);
                    if (topApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (packageName.equals(topApp.processName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the device model when the product name property is empty.
     */
    public static String getDeviceName() {
        String productName = DeviceConfig.getProp("persist.sys.product.name");
        return TextUtils.isEmpty(productName) ? BaseUtil.getDeviceModel() : productName;
    }

    /**
     * When an automatic (type 1) save-and-upload is already running, it flips the model to type 0
     * and blocks the calling thread, polling every 500 ms until that job ends. It then reports
     * true and returns the same instance. Otherwise it starts a new TV log zip of type 0 for the
     * logged-in customer id.
     */
    public static ZipModel handleZipLog(Callback<Boolean> callback) {
        ZipModel model = ZipModel.getInstance();
        boolean auto = model.mType == 1 && model.savingAndUploading();
        LogUtil.i(TAG, "handleZipLog:", model.mType, ", auto:", auto);
        if (auto) {
            model.mType = 0;
            while (model.savingAndUploading()) {
                LogUtil.d(TAG, "handleZipLog wait");
                BaseUtil.sleep(500);
            }
            callback.callback(true);
            return model;
        }
        return ZipModel.handleTvZipLog(0, String.valueOf(LoginModule.getInstance().getInfo().customerId),
                callback);
    }

    /**
     * Calls the hidden ActivityManager.forceStopPackage through reflection. Returns true only when
     * the invoke completed, and false for an empty name or any throwable.
     */
    public static boolean killPackage(String pkgName) {
        LogUtil.i(TAG, "killPackage, pkgName:", pkgName);
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                ActivityManager am = (ActivityManager) BaseUtil.sApp.getSystemService(Context.ACTIVITY_SERVICE);
                Method method = am.getClass().getMethod("forceStopPackage",
                        String.class);
                method.invoke(am, pkgName);
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Queries the license provider with the prebuilt selection and returns the license column of
     * the first row. A null cursor, no rows or any error all give the text 0. try-with-resources
     * closes the cursor on every path.
     */
    public static String getLicense() {
        try (Cursor cursor = MeetFactory.api().getApp().getContentResolver().query(Uri.parse(URI_LICENSE),
                null, SELECTION_SIGON, null, "");) {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                String docNo = cursor.getString(cursor.getColumnIndex(KEY_LICENSE));
                return docNo;
            } else {
                LogUtil.e(TAG, "LisenseCursor:null");
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "refreshInfoNormal query(Uri.parse(URI_LICENSE)error:", e);
        }
        return "0";
    }

    /**
     * Cached on first call and can be overridden by setNeedAccountApp. It differs from the
     * uncached useAccountAppUpdate only in requiring isUsedLogin() false rather than true. Because
     * of the cache, a later login change does not alter it unless setNeedAccountApp is called.
     */
    public static boolean useAccountApp() {
        if (sNeedAccountApp == null) {
            sNeedAccountApp = !isXZTW()
                    && !BaseUtil.isMeetingBox() && !isCommercial()
                    && BaseUtil.isInstalled(PKG_ACCOUNT_APP)
                    && BaseUtil.isInstalled(PKG_JUUI)
                    && !SPUtil.getInstance().isUsedLogin();
        }
        return sNeedAccountApp;
    }

    public static void setNeedAccountApp(boolean needAccountApp) {
        sNeedAccountApp = needAccountApp;
    }

    public static boolean useAccountAppUpdate() {
        return !isXZTW()
                && !BaseUtil.isMeetingBox() && !isCommercial()
                && BaseUtil.isInstalled(PKG_ACCOUNT_APP)
                && BaseUtil.isInstalled(PKG_JUUI)
                && SPUtil.getInstance().isUsedLogin();
    }

    /**
     * openEth and closeEth send the same ethernet-enable broadcast and differ only in the enable
     * extra.
     */
    public static void openEth() {
        LogUtil.i(TAG, "openEth");
        Intent intent = new Intent("com.ethernetservice.SET_ETHERNET_ENABLE");
        intent.putExtra("enable", true);
        BaseUtil.sApp.sendBroadcast(intent);
    }

    public static void closeEth() {
        LogUtil.i(TAG, "closeEth");
        Intent intent = new Intent("com.ethernetservice.SET_ETHERNET_ENABLE");
        intent.putExtra("enable", false);
        BaseUtil.sApp.sendBroadcast(intent);
    }

    /**
     * Arms one timer task for 01:00:00 on the following day. When it fires it opens a five-hour
     * reboot window and asks rebootSchedule to queue a reboot. Five hours later, on the main
     * thread, it closes the window, drops any queued reboot and calls itself to arm the next day.
     * Example: firing at 01:00 with no meeting open queues a reboot for 02:00, and the window
     * closes at 06:00.
     */
    public static void vhdScheduleReboot() {
        if (!isVhd()) {
            return;
        }
        // 每隔24小时开机重启一次
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date time = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeNow = formatter.format(time);
        LogUtil.e(TAG, "vhdScheduleReboot on:", timeNow);
        // One Timer is reused across days, so each rescheduled task runs on the same Timer
        // background thread.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.e(TAG, "vhdScheduleReboot start period");
                sInRebootPeriod = true;
                rebootSchedule();
                TaskService.getInstance().postTaskInMain(() -> {
                    LogUtil.e(TAG, "vhdScheduleReboot stop period");
                    sInRebootPeriod = false;
                    // 结束之后取消重启任务
                    TaskService.getInstance().removeTaskInMain(mRebootR);
                    vhdScheduleReboot();
                }, 5 * 60 * 60 * 1000);
            }
        }, time);
    }

    /**
     * Removes any queued reboot first, so repeated calls keep at most one pending. Inside the
     * reboot window it queues a reboot one hour later unless a MeetingActivity or HdmiShowActivity
     * is found, and each call in the window restarts that one-hour wait.
     */
    public static void rebootSchedule() {
        TaskService.getInstance().removeTaskInMain(mRebootR);
        if (!sInRebootPeriod) {
            return;
        }
        if (AppExitManager.getInstance().find(MeetingActivity.class) == null
                && AppExitManager.getInstance().find(HdmiShowActivity.class) == null) {
            LogUtil.e(TAG, "rebootSchedule post");
            TaskService.getInstance().postTaskInMain(mRebootR, 60 * 60 * 1000);
        } else {
            LogUtil.i(TAG, "reboot skip");
        }
    }

    /**
     * A single shared Runnable, so removeTaskInMain can cancel the exact task that postTaskInMain
     * queued.
     */
    private static final Runnable mRebootR = TvUtil::reboot;

    /**
     * On isVhd devices other than isVhdT it sends the system reboot broadcast. Elsewhere it
     * restarts only the app, relaunching it 100 ms later.
     */
    private static void reboot() {
        LogUtil.e(TAG, "reboot");
        Context context = BaseUtil.sApp;
        if (isVhd() && !BaseUtil.isVhdT()) {
            context.sendBroadcast(new Intent("com.zalmezo.system.REBOOT"));
        } else {
            restartApp(100, true);
        }
    }

    /**
     * Schedules EnterActivity through an RTC alarm at now plus delay milliseconds before killing
     * the process if asked, so the relaunch outlives the kill. FLAG_CANCEL_CURRENT with request
     * code 1 replaces any earlier pending restart made here.
     */
    public static void restartApp(long delay, boolean kill) {
        Context context = BaseUtil.sApp;
        PendingIntent pi = PendingIntent.getActivity(context,
                1, new Intent(context, EnterActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, System.currentTimeMillis() + delay, pi);
        if (kill) {
            BaseUtil.killSelf();
        }
    }

    public static boolean hasPanTilt() {
        return BaseUtil.isC8C9() || BaseUtil.isT631() || BaseUtil.isDahua() || BaseUtil.isUT600();
    }

    /**
     * getPreferredActivities fills the two lists in parallel, so index i of intents belongs to
     * activities at i. Every other package preferred for the home filter has its preferences
     * cleared, and then addLauncherPreference registers this app.
     */
    public static void checkLauncherPreference() {
        List<IntentFilter> intents = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        BaseUtil.sApp.getPackageManager().getPreferredActivities(intents, activities, null);
        int num = activities.size();
        for (int i = 0; i < num; i++) {
            IntentFilter filter = intents.get(i);
            if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_HOME)) {
                String launcherPkg = activities.get(i).getPackageName();
                LogUtil.ld(TAG, "checkLauncherPreference launcher:", launcherPkg);
                if (!BaseUtil.sApp.getPackageName().equals(launcherPkg)) {
                    LogUtil.e(TAG, "checkLauncherPreference clear:", launcherPkg);
                    BaseUtil.sApp.getPackageManager().clearPackagePreferredActivities(launcherPkg);
                }
            }
        }
        addLauncherPreference();
    }

    public static void setAutoTime() {
        Context context = BaseUtil.sApp;
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // 如果当前设备时区为 GMT 则强制设置为北京时区
        String tz = TimeZone.getDefault().getDisplayName(false, 0, Locale.US);
        LogUtil.i(TAG, "setAutoTime tz:", tz);
        if ("GMT".equals(tz)) {
            LogUtil.e(TAG, "setAutoTime set +8");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone("Asia/Shanghai");
        }
    }

    /**
     * Runs on meeting boxes only. It sends an empty JSON POST to the private host's confirm path
     * with a 10 s timeout and sets the system clock from the Date response header alone, parsed to
     * epoch milliseconds. A null header map logs and leaves the loop, and a missing or null first
     * Date value returns quietly; the status code plays no part. If Date.parse throws,
     * httpConnection's catch calls this callback again with null, which logs.
     */
    public static void calibrateSystemTime() {
        if (!BaseUtil.isMeetingBox()) {
            return;
        }
        TaskService.getInstance().doBackTask(() -> {
            String httpUrl = HTTPS + PRIVATE_URL + PATH_CONFIRM;
            httpConnection(httpUrl, 10000, (map) -> {
                do {
                    if (map == null) {
                        LogUtil.e(TAG, "setSystemTime error: map is empty");
                        break;
                    }
                    List<String> dateHeaders = map.get("Date");
                    if (dateHeaders == null || dateHeaders.get(0) == null) {
                        return;
                    }
                    String date = dateHeaders.get(0);
                    long ts = Date.parse(date);
                    LogUtil.i(TAG, "setSystemTime ts:", ts);
                    SystemClock.setCurrentTimeMillis(ts);
                } while (false);
            });
        });
    }

    /**
     * Does nothing while a settings screen already shows its network dialog. It never forwards to
     * MeetingActivity, so a running meeting gets no prompt; other BaseTvActivity screens receive
     * the call.
     */
    public static void unavailableNetwork(boolean showDialog) {
        Activity cur = AppExitManager.getInstance().currentActiveActivity();
        if (cur instanceof SettingTvActivity && ((SettingTvActivity) cur).netDialogIsShowing()) {
            return;
        }
        if (cur instanceof BaseTvActivity && !(cur instanceof MeetingActivity)) {
            ((BaseTvActivity) cur).unavailableNetwork(showDialog);
        }
    }

    public static void dismissNetworkRemind() {
        Activity cur = AppExitManager.getInstance().currentActiveActivity();
        if (cur instanceof BaseTvActivity && !(cur instanceof MeetingActivity)) {
            ((BaseTvActivity) cur).dismissNetworkRemind();
        }
    }

    /**
     * Synchronized because the two pings from detectNetwork report from background tasks. Any
     * success clears the count, dismisses the reminder and stops detection. A failure is ignored
     * once sDetectTime is above 1; otherwise the first failure moves sNetResult from 0 to 1, and
     * the second shows the prompt and resets it to 0. If one ping succeeds first, the other's
     * failure finds 0 and only counts.
     */
    public synchronized static void detectNetworkResult(boolean result) {
        LogUtil.i(TAG, "detectNetworkResult sNetResult:", sNetResult, " pass:", result);
        if (result) {
            sNetResult = 0;
            TvUtil.dismissNetworkRemind();
            TvUtil.stopDetectNetwork();
        } else {
            if (TvUtil.sDetectTime > 1) {
                LogUtil.i(TAG, "detectNetworkResult sHasDetectNet is false");
                return;
            }
            if (sNetResult == 0) {
                sNetResult++;
            } else {
                TvUtil.unavailableNetwork(true);
                sNetResult = 0;
            }
        }
    }


    /**
     * Resets the failure count and then pings the public and private hosts through resolveHost;
     * both answers go to detectNetworkResult.
     */
    static void detectNetwork() {
        sNetResult = 0;
        LogUtil.i(TAG, "detectNetwork");
        resolveHost(PUBLIC_URL, reachable -> detectNetworkResult(reachable));
        TvUtil.resolveHost(PRIVATE_URL, reachable -> detectNetworkResult(reachable));
    }

    /**
     * Hands the result of BaseUtil.ping(host, 5000) to the callback from a task posted with
     * ExecutorService.doBackTask.
     */
    public static void resolveHost(String host, Callback<Boolean> callback) {
        ExecutorService.getInstance().doBackTask(() -> callback.callback(BaseUtil.ping(host, 5000)));
    }

    /**
     * Stops and forgets the current TimeTask, then calls shutdownNow on the shared ExecutorService
     * instance that resolveHost posts its pings to.
     */
    public static void stopDetectNetwork() {
        if (mTimeTask != null) {
            mTimeTask.stop();
            mTimeTask = null;
        }
        ExecutorService.getInstance().shutdownNow();
    }

    /**
     * On a background task it POSTs the body {} as JSON, with gzip accepted, a fixed signing
     * header, the given value as both connect and read timeout, and redirects followed. The header
     * map is delivered for any status code, which is only logged. Any throwable, including one
     * from the callback itself, delivers null instead, and finally disconnects on both paths.
     */
    public static void httpConnection(String httpUrl, int timeOut, HttpConnectionCallback callback) {
        TaskService.getInstance().doBackTask(() -> {
            LogUtil.i(TAG, "httpConnection httpUrl:", httpUrl);
            HttpURLConnection httpConn = null;
            try {
                URL url = new URL(httpUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type",
                        "application/json");
                httpConn.setRequestProperty("Accept-Encoding", "gzip");
                httpConn.setRequestProperty("X-Sign-For",
                        "FIaKd7VD+05L5yFB15yjfg==");
                httpConn.setReadTimeout(timeOut);
                httpConn.setConnectTimeout(timeOut);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.connect();
                // try-with-resources closes the writer, which finishes the request body before
                // getResponseCode reads the reply.
                try (OutputStreamWriter osw =
                        new OutputStreamWriter(httpConn.getOutputStream(), StandardCharsets.UTF_8)) {
                    osw.write("{}");
                    osw.flush();
                }
                int code = httpConn.getResponseCode();
                LogUtil.i(TAG, "httpConnection code:", code);
                callback.response(httpConn.getHeaderFields());
            } catch (Throwable e) {
                LogUtil.e(TAG, "httpConnection e:", e);
                callback.response(null);
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
        });
    }

    /**
     * Registers EnterActivity as the preferred handler for MAIN/HOME/DEFAULT, offering every
     * installed home activity as the set it was chosen from. The match value comes from this
     * package's own ResolveInfo; it stays 0 when the package has no home activity, and when it has
     * several, the last one wins.
     */
    public static void addLauncherPreference() {
        Context context = BaseUtil.sApp;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0
        );

        ComponentName[] componentNames = new ComponentName[infoList.size()];

        String packageName = context.getPackageName();

        int match = 0;
        for (int i = 0; i < componentNames.length; i++) {
            ResolveInfo info = infoList.get(i);
            componentNames[i] = new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name);
            if (info.activityInfo.packageName.equals(packageName)) {
                match = info.match;
                LogUtil.i(TAG, "addLauncherPreference:" + Integer.toHexString(match));
            }
        }

        ComponentName mainActivity = new ComponentName(packageName, EnterActivity.class.getName());
        BaseUtil.sApp.getPackageManager().addPreferredActivity(filter,
                match, componentNames, mainActivity);
    }

    /**
     * Checks run in order and the first hit wins, so a device for which both isVhdT() and isVhd()
     * hold gets 5, not 1. rk3588 and UT600 share 8, and unmatched devices get -1.
     */
    @Capture
    public static int getHdmiCapType() {
        if (BaseUtil.isDahua()) {
            return 7;
        } else if (BaseUtil.isVhdT()) {
            return 5;
        } else if (BaseUtil.isVhd()) {
            return 1;
        } else if (BaseUtil.isRk3588()) {
            return 8;
        } else if (BaseUtil.isUT30()) {
            return 9;
        } else if (BaseUtil.isUT600()) {
            return 8;
        }
        return -1;
    }

    public static boolean canHdmiIn() {
        return BaseUtil.isC8Series() || BaseUtil.isC4P() || BaseUtil.isVhdT()
                || BaseUtil.isDahua() || BaseUtil.isRk3588() || BaseUtil.isUT();
    }

    public static boolean isC4Catena() {
        return BaseUtil.isC4() || BaseUtil.isC4P();

    }

    /**
     * A null type falls back to the stored preference. The first matching device family receives
     * it, and the others are left unchanged; setSpeakerType below follows the same order without
     * an rk3588 branch.
     */
    public static void setMicType(@ConferenceManager.MicType Integer micType) {
        if (micType == null) {
            micType = SPUtil.getInstance().getMicType();
        }
        if (BaseUtil.isVhd()) {
            VhdUtil.setMic(micType);
        } else if (BaseUtil.isDahua()) {
            DahuaUtil.setMic(micType);
        } else if (BaseUtil.isUT()) {
            MinrrayUtil.setMic(micType);
        } else if (BaseUtil.isRk3588()) {
            DsdUtil.setMic(micType);
        }
    }

    public static void setSpeakerType(@ConferenceManager.SpeakerType Integer speakerType) {
        if (speakerType == null) {
            speakerType = SPUtil.getInstance().getSpeakerType();
        }
        if (BaseUtil.isVhd()) {
            VhdUtil.setSpeaker(speakerType);
        } else if (BaseUtil.isDahua()) {
            DahuaUtil.setSpeaker(speakerType);
        } else if (BaseUtil.isUT()) {
            MinrrayUtil.setSpeaker(speakerType);
        }
    }

    /**
     * 设置系统音量
     * value 0-100
     * voiceCall 通话状态
     */
    public static void setSystemVolume(int value, boolean voiceCall) {
        android.media.AudioManager am = DeviceStatusManager.getAudioManager();
        int type = voiceCall ? android.media.AudioManager.STREAM_VOICE_CALL : android.media.AudioManager.STREAM_MUSIC;
        int max = am.getStreamMaxVolume(type);
        // getStreamMinVolume exists only from API 28 (P), so on earlier releases the minimum is
        // taken as 0.
        int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? DeviceStatusManager.getAudioManager().getStreamMinVolume(type) : 0;
        // Maps 0-100 linearly onto min-max and rounds: with min 0, max 15 and value 50, 7.5 rounds
        // to 8.
        int target = min + Math.round((max - min) * value / 100.0f);
        LogUtil.i(TAG, "setSystemVolume in ", type, ":", value, "/100 -> ", target, "/", min, "-", max);
        am.setStreamVolume(type, target, android.media.AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 转换系统音量
     * value 系统音量
     */
    public static int transSystemVolume(int streamType, int value) {
        int max = DeviceStatusManager.getAudioManager().getStreamMaxVolume(streamType);
        int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? DeviceStatusManager.getAudioManager().getStreamMinVolume(streamType) : 0;
        // Reverses the setSystemVolume mapping but truncates: with min 0 and max 15, level 8 gives
        // 800/15 = 53, so a round trip from 50 comes back as 53.
        return (int) ((float) ((value - min) * 100) / (max - min));
    }

    public static boolean noPrivateVersion() {
        return useAccountApp()
                || TvUtil.isXZTW()
                || BaseUtil.isRmrb()
                ;
    }


    /**
     * The synchronized check of sFastReporter allows one upload at a time, and a second call only
     * shows the uploading toast. When the upload finishes it shows success or failure and files an
     * automatic feedback report tagged AUTO, with the dump name on success or empty text on
     * failure. It then clears sFastReporter so a new upload may start.
     */
    public synchronized static void autoFeedback() {
        if (sFastReporter != null) {
            ToastUtil.showTV(R.string.feedback_uploading);
            return;
        }
        sFastReporter = new LogUploadHelper();
        ToastUtil.showTV(R.string.feedback_upload_start);
        sFastReporter.uploadLog(3, (finish, success, dumpName) -> {
            if (finish) {
                String user = "AUTO:" + LoginModule.getInstance().getInfo().nickName;
                String phone = SPUtil.getInstance().getPhone();
                ToastUtil.showTV(success ? R.string.feedback_success : R.string.fail_to_submit);
                String desc = success ? dumpName : "";
                ReportExecutor.getInstance().feedbackBadReport(user, "AUTO", desc, phone);
                sFastReporter = null;
            }
        });
    }

    /**
     * Fetches the vendor camera-control service named default by reflection and caches it in
     * mSystemControl. On failure the field stays null and the next call tries again.
     */
    private static void checkHisCameraControl() {
        try {
            if (mSystemControl == null) {
                mSystemControl = Class.forName("vendor.hisense.hardware.cameracontrol.V1_0.ICameraControl").getMethod("getService",
                        String.class).invoke(null, "default");
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "checkHisCameraControl e:", e.getMessage());
        }
    }

    /**
     * Not cached: each call invokes getStandardCameraID reflectively on the cached service. A
     * missing service or any throwable leaves the result at -1.
     */
    public static int commercialBuiltInCameraId() {
        checkHisCameraControl();
        int id = -1;
        try {
            Method getStandardCameraID = Class.forName("vendor.hisense.hardware.cameracontrol.V1_0.ICameraControl$Stub")
                    .getMethod("getStandardCameraID");
            id = (Integer) getStandardCameraID.invoke(mSystemControl);
            LogUtil.i(TAG, "commercialBuiltInCameraId:", id);
        } catch (Throwable e) {
            LogUtil.e(TAG, "commercialBuiltInCameraId e:", e.getMessage());
        }
        return id;
    }

    /**
     * Puts the built-in id first, then each index from 0 to 3, other than that id, whose
     * /dev/videoN node exists. Example: built-in 0 with video0 and video2 present gives [0, 2]. A
     * built-in id of -1 still leads the list, followed by every existing node.
     */
    public static List<Integer> getCommercialExtCameraId() {
        int id = commercialBuiltInCameraId();
        List<Integer> cameraList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (i != id && new File("/dev/video" + i).exists()) {
                cameraList.add(i);
            }
        }
        cameraList.add(0, id);
        LogUtil.i(TAG, "getCommercialExtCameraId:", cameraList);
        return cameraList;
    }

    /**
     * Reverses getWallSpecialDevice: 301 and 302 give 3 and 4, 201 and 202 give 1 and 2, and 200
     * or below gives 0. Above 300 the result is the value modulo 300 plus 2; above 200 it is the
     * value modulo 200.
     */
    public static int getWallCharPos(int specialDevice) {
        if (specialDevice - 300 > 0) {
            return specialDevice % 300 + 2;
        } else if (specialDevice - 200 > 0) {
            return specialDevice % 200;
        }
        return 0;
    }

    /**
     * Positions 1 and 2 map to 201 and 202, a position of 3 or more maps to 300 plus pos minus 2
     * (3 gives 301), and 0 or below gives 0.
     */
    public static int getWallSpecialDevice(int pos) {
        if (pos > 2) {
            return pos - 2 + 300;
        } else if (pos > 0) {
            return pos + 200;
        }
        return 0;
    }

    /**
     * Looks up a dimen resource named px_ plus the value in this package. When none exists,
     * getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getPx(int value) {
        Context context = BaseUtil.sApp;
        int id = context.getResources().getIdentifier("px_" + value, "dimen", context.getPackageName());
        return context.getResources().getDimensionPixelSize(id);
    }

    public static long getCameraCoverDelay() {
        return 3000;
    }

    public static void startDetectNetwork() {

    }

    public static boolean isZigongPolice() {
        return false;
    }

    public static boolean openPanTilt() {
        return false;
    }
}
