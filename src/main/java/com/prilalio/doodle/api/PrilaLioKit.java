/*
 * Process-wide entry point that stores the application, device guid, sign-mode flags and the scale
 * setting in one eagerly created instance. init writes global Constant fields, sets up HTTP,
 * config and preferences on first use, and resets preferences when the guid changes. Most other
 * static setters write Constant fields or native state directly. create builds the board delegate
 * using the PUBLIC flag that init set, and a weakly held companion view can mirror board scaling.
 */
package com.prilalio.doodle.api;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zalmevik.meetingboard.JniLib;
import com.prilalio.doodle.R;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.net.PrilaLioHttpApi;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ConfigUtils;
import com.prilalio.doodle.utils.DeviceUuidFactory;
import com.prilalio.doodle.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class PrilaLioKit {

    /**
     * Step directions for pptMove.
     */
    @IntDef({PptMove.PRE_MOVE, PptMove.NEXT_MOVE})
    public @interface PptMove {
        int PRE_MOVE = 1;
        int NEXT_MOVE = 2;
    }

    public boolean inSignMod;
    public boolean isSignPad;
    public boolean isPartyA;
    private final static String TAG = "PrilaLioKit";
    private static final PrilaLioKit sInstance = new PrilaLioKit();

    /**
     * Boxed, so isAllowScale returns null until setAllowScale has been called.
     */
    private Boolean allowScale;
    private String sGuid;
    private Application sApp;


    private PrilaLioKit() {
    }

    public static PrilaLioKit get() {
        return sInstance;
    }

    public static String getGuid() {
        return get().sGuid;
    }

    public static Application getApp() {
        return get().sApp;
    }

    public static void setApp(Application app) {
        if (app != null) get().sApp = app;
    }

    /**
     * The Constant fields are overwritten on every call, but setup of app, guid, HTTP, config and
     * preferences runs only when no app is stored or no user preference is loaded.
     */
    public static void init(Application application, String guid, String deviceId, int type, boolean publicMsg) {
        BoardLog.i(TAG, "init:" + application + "|" + guid + "|" + get().sApp);
        Constant.PUBLIC = publicMsg;
        Constant.DEVICE_TYPE = type;
        Constant.DEVICEID = deviceId;
        // first init
        if (get().sApp == null || Preference.getInstance().getUserPref() == null) {
            BoardLog.i(TAG, "init app");
            get().sApp = application;
            get().sGuid = guid;
            PrilaLioHttpApi.init(application);
            ConfigUtils.getInstance().init(application, R.raw.app_config);
            Preference.getInstance().init(application);
        }
        String guidSttored = DeviceUuidFactory.getGuid();
        // Runs before setGuid so the comparison sees the previously stored value: with "A" stored
        // and "B" passed, preferences are reset.
        if (!TextUtils.isEmpty(guidSttored) && !TextUtils.equals(guidSttored, guid)) {
            BoardLog.e(TAG, "init another guid, reset");
            Preference.getInstance().reset();
        }
        DeviceUuidFactory.setGuid(guid);
        // Screen size is taken from ScreenUtil here; setSize can replace it afterwards.
        Point size = ScreenUtil.getScreenSize();
        Constant.SCREEN_W = size.x;
        Constant.SCREEN_H = size.y;
    }

    public static void setServiceParam(String server, String port) {
        PrilaLioHttpApi.setServiceParam(server, port);
    }

    public static void setSize(int w, int h) {
        Constant.SCREEN_W = w;
        Constant.SCREEN_H = h;
    }


    public Boolean isAllowScale() {
        return allowScale;
    }

    public void setAllowScale(boolean allowScale) {
        this.allowScale = allowScale;
    }

    public static void setPrivateIp(String ip) {
        Constant.PRIVATE_IP = ip;
    }

    public static void forbidFrameBuffer() {
        JniLib.enable(false);
    }

    public static void forbidTextEdit(boolean isForbiden) {
        Constant.FORBID_TEXT_EDIT = isForbiden;
    }

    public static IPrilaLioDelegate create(@NonNull Context context,
                                           @NonNull IPrilaLioUI ui) {
        // Constant.PUBLIC is whatever the last init set, so init should run first for the flag to
        // apply.
        return new PrilaLioImpl(context, ui, Constant.PUBLIC);
    }

    public void setSignData(boolean inSignMod, boolean isPartyA, boolean isSignPad) {
        this.inSignMod = inSignMod;
        this.isPartyA = isPartyA;
        this.isSignPad = isSignPad;
    }

    /**
     * A weak reference keeps this static field from holding the view alive.
     */
    static WeakReference<View> mScaleCompanionRef;

    public static void setScaleCompanion(View companion) {
        mScaleCompanionRef = companion == null ? null : new WeakReference<>(companion);
    }

    /**
     * Copies pivot, uniform scale and translation onto the companion view; does nothing when none
     * is set or it has been collected.
     */
    public static void companionScale(float px, float py, float tx, float ty, float scale){
        if(mScaleCompanionRef == null || mScaleCompanionRef.get() == null)
            return;
        View view = mScaleCompanionRef.get();
        view.setPivotX(px);
        view.setPivotY(py);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(tx);
        view.setTranslationY(ty);
    }
}
