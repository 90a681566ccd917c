/*
 * Wraps AlertDialog so that show() and dismiss() never throw to the caller, and it logs each
 * lifecycle step. A flag records whether dismiss() has run since the last show(): show() clears it
 * and dismiss() sets it. If the window detaches while the flag is still false,
 * onDetachedFromWindow() calls safeDismiss() itself. The dialog therefore always passes through
 * dismiss() once its window is gone.
 */
package com.ju.lib.utils.releaseable;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseAlertDialog extends AlertDialog {

    private static final String TAG = "BaseAlertDialog";

    /**
     * False after construction and after each show(), and true from the start of dismiss(). Only
     * onDetachedFromWindow() reads it.
     */
    private boolean dismissHasCalled = false;

    public BaseAlertDialog(@NonNull Context context) {
        super(context);
    }

    public BaseAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseAlertDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate = " + this);
    }

    /**
     * Clears the flag before super.show(), so a dialog shown again after a dismiss is watched
     * afresh. An exception from super.show() is logged and swallowed, and the caller gets no
     * signal that showing failed.
     */
    @Deprecated
    @Override
    public void show() {
        dismissHasCalled = false;
        try {
            super.show();
        } catch (Exception e) {
            Log.d(TAG, "super.show() error = " + e);
            e.printStackTrace();
        }
        Log.d(TAG, "show = " + this);
    }

    /**
     * Delegates to show() and logs anything it throws at error level.
     */
    public void safeShow() {
        Log.d(TAG, "safeShow = " + this);
        try {
            show();
        } catch (Exception e) {
            Log.e(TAG, "show error = " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow = " + this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart = " + this);
    }

    /**
     * The flag is set before super.dismiss() runs. An onDetachedFromWindow() reached while the
     * window is being removed therefore sees true and does not dismiss a second time.
     */
    @Deprecated
    @Override
    public void dismiss() {
        /**
         * Any exception thrown by {@link android.app.Dialog#dismiss()} is swallowed here.
         */
        dismissHasCalled = true;
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.d(TAG, "super.dismiss() error = " + e);
            e.printStackTrace();
        }
        Log.d(TAG, "dismiss = " + this);
    }

    public void safeDismiss() {
        Log.d(TAG, "safeDismiss = " + this);
        try {
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "dismiss error = " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow = " + this);
        /**
         * If {@link android.app.Dialog#dismiss()} wasn't called before the window was detached,
         * the dialog is treated as leaked and dismissed here.
         */
        if (!dismissHasCalled) {
            Log.e(TAG, "onDetachedFromWindow() called , but dialog doesn't call dismiss() before , leaked here, we fix it --> " + this);
            // safeDismiss() reaches dismiss(), which sets the flag first, so this branch runs at
            // most once per show().
            safeDismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop = " + this);
    }
}
