/*
 * Static entry point for the whiteboard stack. init stores the application once, hands it to
 * several managers, switches the device guid and clears the saved session when the guid changes,
 * then sets the board size. It tracks one current board fragment: registering a new one closes the
 * previous one without saving. Service parameters, the log path and log flushing go to the base
 * utilities and also to PrilaLioKit when sUseV2 is true. init reads sUseV2 and sIsHiChat, so they
 * must be set before it is called.
 */
package com.zalmevik.miaboard;

import android.app.Application;
import android.graphics.Point;
import android.util.Log;

import androidx.annotation.Keep;

import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.manager.im.IMInterface;
import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.manager.TimUtils;
import com.solnevia.doodleview.net.MiaHttpApi;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ConfigUtils;
import com.solnevia.doodleview.utils.DeviceUuidFactory;
import com.solnevia.doodleview.utils.NotchUtils;
import com.solnevia.doodleview.utils.Param;
import com.solnevia.doodleview.utils.ScreenUtil;
import com.solnevia.doodleview.utils.SettingUtils;
import com.tencent.imsdk.TIMManager;

/**
 * 画板初始化 画板逻辑操作 入口在这里进行
 */

public class BoardMain {
    private static final String TAG = "BoardMain";
    private static WbBaseFragment sFragment = null;

    public static Application sApp;
    public static boolean sJlClass;
    public static boolean sUseV2;
    public static boolean sTv;
    public static boolean sIsHiChat = false;
    private static String sGuid;

    public static void init(Application app, String guid, int appid, String acckey, boolean is_debug) {
        // PrilaLioKit.init runs on every call while sUseV2 is true, unlike the one-time setup
        // below.
        if (sUseV2) {
            PrilaLioKit.init(app, guid, acckey, appid, is_debug);
        }

        // Only the first call stores the application and derives sJlClass and sTv from its package
        // name; later calls keep those values.
        if (sApp == null) {
            sApp = app;
            sGuid = guid;
            sJlClass = sApp.getPackageName().contains("jlclass");
            sTv = sApp.getPackageName().contains(".tv.");
            BoardManagerControl.getInstance().initApplication(app);
            MiaHttpApi.init(app);
            ConfigUtils.getInstance().init(app, R.raw.app_config);
            SettingUtils.getInstance().init(app);
        }
        String last_uid = DeviceUuidFactory.getGuid();
        DeviceUuidFactory.setGuid(guid);
        sGuid = guid;
        BoardLog.d(TAG, "init last uid:" + last_uid + " -> " + guid);
        // The session is reset only for a non-null guid that differs from the stored one: "a" then
        // "b" resets, but "a" then "a" keeps the token, and a null guid skips the reset.
        if (guid != null && !guid.equals(last_uid)) {
            // 1: logged in
            if (TIMManager.getInstance().getLoginStatus() == 1) {
                // Each IM layer is reset only when it reports that it can log out.
                if (sUseV2 && IMInterface.canLogout()) {
                    IMInterface.reset();
                    BoardLog.w(TAG, "init reset IMInterface");
                }
                if (TimUtils.getInstance().canLogout()) {
                    TimUtils.getInstance().reset(null);
                    BoardLog.w(TAG, "init reset TimUtils");
                }
            }
            // The stored token and user id belong to the previous guid, so they are emptied.
            SettingUtils.getInstance().setKeyToken("");
            SettingUtils.getInstance().setKeyUserId("");
        }

        // Uses the sTv flag set during the first init call.
        initSize(sUseV2);
        PrilaLioKit.forbidTextEdit(sTv);
        if (sIsHiChat) {
            BoardLog.i(TAG, "HiChatSdk version:240009,BUILD_TIME:2023-03-01 12:08:00");
        }
    }

    public static void initSize(boolean update) {
        Point point = ScreenUtil.getScreenRealSize();
        // The longer side is always the width, whatever the orientation: 1080x2340 gives w=2340
        // and h=1080.
        int w = Math.max(point.x, point.y);
        int h = Math.min(point.x, point.y);
        if (!sTv) {
            boolean has_notch = NotchUtils.hasNotchInScreen();
            boolean landscape = ScreenUtil.isLandScape();
            // A TV skips this step. On other devices, a notched screen in landscape loses the
            // status bar height from its long side.
            if (has_notch && landscape) {
                w -= ScreenUtil.getStatusBarHeight(sApp);
            }
            BoardLog.i(TAG, "init board size:" + w + "x" + h + ", hasNotch:" + has_notch + ",landScape:" + landscape);
        } else {
            BoardLog.i(TAG, "init board size:" + w + "x" + h);
        }
        initSize(update, w, h);
    }

    /**
     * Param is always updated, but PrilaLioKit gets the size only when update is true; init passes
     * sUseV2.
     */
    public static void initSize(boolean update, int w, int h) {
        Param.SCREEN_W = w;
        Param.SCREEN_H = h;
        if (update) {
            PrilaLioKit.setSize(w, h);
        }
    }

    /**
     * The current fragment is cleared only if it is the same instance, so releasing an old
     * fragment leaves a newer board in place.
     */
    public static void checkBoardRelease(WbBaseFragment wbBaseFragment) {
        if (wbBaseFragment == sFragment) {
            BoardLog.i(TAG, "checkBoardRelease:" + wbBaseFragment);
            sFragment = null;
        }
    }

    public static WbBaseFragment getFragment() {
        return sFragment;
    }

    /**
     * The previous fragment is closed without saving first, even when the same fragment is passed
     * in again.
     */
    public static void setCurrentBoardFragment(WbBaseFragment fragment) {
        if (getFragment() != null) {
            close(false);
        }
        sFragment = fragment;
    }

    /**
     * The reference is cleared even when no fragment is set.
     */
    public static void close(Boolean withSave) {
        BoardLog.i(TAG, "close fragment is " + sFragment);
        if (sFragment != null) {
            sFragment.close(withSave);
        }
        sFragment = null;
    }

    @Keep
    public static String getGuid() {
        return sGuid;
    }

    @Keep
    public static void setServiceParam(String key, String value) {
        Log.d(TAG, "setServiceParam:" + key + " " + value);
        // The base HTTP API always receives the parameter; PrilaLioKit receives it only in v2
        // mode.
        MiaHttpApi.setServiceParam(key, value);
        if (sUseV2) {
            PrilaLioKit.setServiceParam(key, value);
        }
    }

    @Keep
    public static void setLogPath(String path) {
        BoardLog.sharedInstance().setLogDirPath(path);
        if (sUseV2) {
            com.prilalio.doodle.utils.BoardLog.sharedInstance().setLogDirPath(path);
        }
    }

    @Keep
    public static void flushLog() {
        Log.e(TAG, "flushLog");
        BoardLog.sharedInstance().flushSaveBuffer(true);
        if (sUseV2) {
            com.prilalio.doodle.utils.BoardLog.flushSaveBuffer(true);
        }
    }
}
