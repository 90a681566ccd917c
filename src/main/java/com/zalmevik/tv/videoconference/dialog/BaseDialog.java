/*
 * Base class for the app's dialogs. It adds a show that catches errors, a dismiss that catches
 * errors, hooks for remote keys and touches, an optional back view, and a loading dialog built on
 * first use. The constructor picks the theme from the context type and attaches BackViewHelper to
 * the decor view when showBack returns true. Key-down events drive the pan-tilt camera manager and
 * reset the reboot schedule. A touch-down to the right of getBoundRight closes the dialog through
 * onBack.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.touch.BackViewHelper;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCameraSettingManager;

import java.lang.reflect.Method;

public abstract class BaseDialog extends Dialog implements BackViewHelper.OnBack {

    private static final String TAG = "BaseDialog";

    protected Context mContext;
    private BackViewHelper mBackHelper;
    private LoadingDialog mLoadingDialog;

    public BaseDialog(@NonNull Context context) {
        // A context that is an Application gets the window dialog style, and any other context
        // gets the common style.
        this(context, (context instanceof Application) ? R.style.commonWindowDialog : R.style.commonDialog);
    }


    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if(BaseUtil.isRk3588()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        mContext = context;
        mBackHelper = new BackViewHelper(context);
        // showBack runs inside this constructor, before any subclass field is assigned. An
        // override must therefore return a value that does not depend on subclass fields.
        if (showBack() && getWindow() != null) {
            mBackHelper.init((ViewGroup) getWindow().getDecorView(), this);
        }
        LogUtil.i(TAG, getClass().getSimpleName(), " create from ", context.getClass().getSimpleName());
    }

    /**
     * On API 21 and above this just calls create(). On older versions it runs Dialog's
     * dispatchOnCreate through reflection, but only when compatible is true, and it logs any
     * failure. With compatible false on an older version, nothing happens.
     */
    public void create(boolean compatible) {
        if (Build.VERSION.SDK_INT >= 21) {
            create();
        } else {
            if (compatible) {
                try {
                    Method dispatchOnCreate = Dialog.class.getDeclaredMethod("dispatchOnCreate", Bundle.class);
                    dispatchOnCreate.setAccessible(true);
                    dispatchOnCreate.invoke(this, (Object) null);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "create, e:", t);
                }
            }
        }
    }

    public void setWindowType(boolean needVoice) {
        // needVoice picks between two window types depending on whether the SDK is at least 26,
        // and false always gives type 2.
        getWindow().setType(needVoice ? Build.VERSION.SDK_INT >= 26 ? 2038 : 2003 : 2);
    }

    @Override
    public void show() {
        try {
            // A finishing or destroyed activity skips the show entirely. Any exception thrown
            // while showing is logged rather than passed to the caller.
            if (mContext instanceof Activity) {
                Activity activity;
                if ((activity = (Activity) mContext).isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            if (mContext instanceof Application) {
                // A dialog on an Application context has no activity window, so it is given a
                // voice-capable window type before it is shown.
                setWindowType(true);
            }
            TvUtil.rebootSchedule();
            super.show();
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "show error:", throwable);
        }
    }

    public int getColor(@ColorRes int color) {
        return getContext().getResources().getColor(color);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if(TvUtil.hasPanTilt()) {
                // Keys are not forwarded to the camera manager while an EditText has focus, so
                // typing is not treated as camera control.
                if (!(focusView instanceof EditText)) {
                    VhdCameraSettingManager.getInstance().onKeyDown(event.getKeyCode());
                }
            }
            TvUtil.rebootSchedule();
            // On UT devices, a back key-down is handled here and consumed, so it never reaches the
            // framework.
            if (BaseUtil.isUT() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
        }
        // The back helper is told of every key, both down and up, except DEL and, on the
        // isC4Catena device, the headset hook.
        if (event.getKeyCode() != KeyEvent.KEYCODE_DEL && !(event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && TvUtil.isC4Catena())) {
            mBackHelper.dispatchKey();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If touch handling throws, the error is logged and the event is reported as consumed.
        try {
            mBackHelper.dispatchTouch();
            checkInBounds(ev);
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            LogUtil.e(TAG, "dispatchTouchEvent message:", e.getMessage(), " cause:", e.getCause(), " stack:", BaseUtil.getCallStack());
        }
        return true;
    }

    /**
     * Acts only on ACTION_DOWN, and a negative limit turns the check off. With a limit of 600, a
     * touch at x 700 calls onBack and dismisses the dialog, while a touch at x 600 does not.
     */
    private void checkInBounds(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        int limitX = getBoundRight();
        if (limitX < 0) {
            return;
        }
        if (ev.getX() <= limitX) {
            return;
        }
        onBack();
    }

    /**
     * 查询越界位置，与使用类相关，cancel on outside touch or back touch ev x.
     * @return cancel limit bound in window x pos, when ev x > limit, cancel dialog.
     */
    protected int getBoundRight() {
        return -1;
    }

    protected boolean showBack() {
        return false;
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            // Created on first use and reused for later calls.
            mLoadingDialog = new LoadingDialog(getContext());
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Posted to the UI thread so that background callbacks can call it.
        TaskService.getInstance().runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onBack() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Clears the camera manager's key state before dismissing. A failed dismiss is logged
        // instead of thrown.
        VhdCameraSettingManager.getInstance().clearKey();
        try {
            super.dismiss();
        } catch (Throwable th) {
            LogUtil.e(TAG, "dismiss err:", th);
        }
    }
}
