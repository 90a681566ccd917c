/*
 * Controls one floating overlay view in the WindowManager: show() attaches it or makes it visible
 * again, hide() only makes it invisible while keeping it attached, and remove() detaches it. When
 * the view implements IFloatingView, hide and remove play its exit animation first and finish 200
 * ms later through posted runnables, which show() cancels so a quick hide-then-show is not undone.
 * mShowing records whether the view is attached and mLp holds the last layout params, which the
 * drag listener edits. In focus-back mode, a touch outside the view removes it.
 */
package com.zalmevik.tv.videoconference.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.ju.lib.utils.log.LogUtil;

public class FloatWindowController {

    private static final String TAG = FloatWindowController.class.getSimpleName();
    protected Context mContext;

    private View mView;
    private boolean mShowing;
    private boolean mFocusBack;

    private WindowManager mWindowManger;
    private WindowManager.LayoutParams mLp;
    /**
     * Delay in milliseconds between starting the exit animation and hiding or detaching the view.
     */
    private static final long DELAY_REMOVE_ANIMATION_VIEW = 200;

    /**
     * Posted by hide() so the view disappears only after its exit animation; it stays attached, so
     * mShowing is left true.
     */
    private final Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            mView.setVisibility(View.INVISIBLE);
            LogUtil.i(TAG, "hide, postDelayed, mView invisible");
        }
    };

    /**
     * Posted by remove() after the exit animation; failures are logged because the view may
     * already be detached.
     */
    private final Runnable mRemoveViewRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                LogUtil.i(TAG, "removeAll, postDelayed");
                mWindowManger.removeView(mView);
            } catch (Throwable e) {
                Log.e(TAG, "removeAll, error:", e);
            }
        }
    };

    public FloatWindowController(Context context) {
        this(context, false);
    }

    /**
     * focusBack turns on outside-touch watching in getDefaultLayoutParams and the touch-to-remove
     * listener in setView.
     */
    public FloatWindowController(Context context, boolean focusBack) {
        mContext = context;
        mWindowManger = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mFocusBack = focusBack;
    }

    public void setView(View view) {
        mView = view;
        if (mFocusBack) {
            // The listener returns false on every path, so the view still handles its own touches;
            // remove() runs only when the touch point falls outside the view's visible rectangle.
            mView.setOnTouchListener((v, event) -> {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                remove();
                return false;
            });
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * True only when attached and visible; a hidden but attached view counts as not showing, and
     * with no view at all mShowing alone decides.
     */
    public boolean isShowing(){
        boolean hidden = mView != null && mView.getVisibility() != View.VISIBLE;
        return mShowing && !hidden;
    }

    public void show(){
        LogUtil.i(TAG, "show, mShowing:", mShowing);
        if (mView == null) {
            return;
        }

        LogUtil.i(TAG, "show, visibility:", mView.getVisibility());
        // Cancels a pending delayed hide or remove so it cannot undo this show.
        mView.removeCallbacks(mHideViewRunnable);
        mView.removeCallbacks(mRemoveViewRunnable);

        if(mShowing) {
            if (mView.getVisibility() == View.VISIBLE) {
                return;
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        } else {
            mView.setVisibility(View.VISIBLE);

            try{
                // A view still attached to some parent is detached first, since adding an already
                // attached view to the window manager fails.
                ViewParent parent = mView.getParent();
                if (parent != null) {
                    mWindowManger.removeView(mView);
                    LogUtil.i(TAG, "show, parent:", parent,",mView=", mView);
                }

                mLp = getDefaultLayoutParams();
                mWindowManger.addView(mView, mLp);
                // Set only once addView succeeds, so a failed add leaves the controller treating
                // the view as not shown.
                mShowing = true;
            } catch (Exception e) {
                Log.e(TAG, "show, error:", e);
            }
        }

        // The enter animation runs after every show that does not return early, whether the view
        // was just attached or only made visible again.
        if (mView instanceof IFloatingView) {
            ((IFloatingView) mView).onEnterAnim();
        }
    }

    /**
     * Attaches a separate view of the given size without touching mView or mShowing, but it
     * replaces mLp, which the drag listener then edits.
     */
    public void addView(View view, int width, int height){
        mLp = getDefaultLayoutParams();
        mLp.width = width;
        mLp.height = height;
        mWindowManger.addView(view, mLp);
    }

    public void hide() {
        LogUtil.i(TAG, "hide, mShowing:", mShowing);
        if (mView == null) {
            return;
        }

        if (mView instanceof IFloatingView) {
            ((IFloatingView) mView).onExitAnim();
            mView.postDelayed(mHideViewRunnable, DELAY_REMOVE_ANIMATION_VIEW);
        } else {
            mView.setVisibility(View.INVISIBLE);
            LogUtil.i(TAG, "hide, mView invisible");
        }
    }

    public void remove() {
        remove(true);
    }

    /**
     * Returns at once unless the view is attached; with animation, mShowing is cleared before the
     * delayed detach, so repeated calls during those 200 ms do nothing, while without animation it
     * is cleared only if removeView succeeds.
     */
    public void remove(boolean exitAnim){
        LogUtil.d(TAG, "remove, mShowing:", mShowing);
        if (mView == null || !mShowing) {
            return;
        }

        if (mView instanceof IFloatingView && exitAnim) {
            IFloatingView UV = (IFloatingView) mView;
            mShowing = false;
            UV.onExitAnim();
            mView.postDelayed(mRemoveViewRunnable, DELAY_REMOVE_ANIMATION_VIEW);
        } else {
            try{
                LogUtil.i(TAG, "remove, mView");
                mWindowManger.removeView(mView);
                mShowing = false;
            } catch(Throwable e){
                Log.e(TAG, "remove, error:", e);
            }
        }
    }

    /**
     * Drags the overlay by applying each move's raw screen delta to mLp; the invert flags reverse
     * an axis for windows measured from the opposite edge. Example: a move from raw x 100 to 130
     * gives movedX 30, so mLp.x rises by 30, or falls by 30 with invertX. It returns false so
     * clicks still reach the view.
     */
    protected class FloatOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private final boolean invertX;
        private final boolean invertY;

        public FloatOnTouchListener(boolean invertX, boolean invertY) {
            this.invertX = invertX;
            this.invertY = invertY;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    mLp.x = mLp.x + (invertX ? -movedX : movedX);
                    mLp.y = mLp.y + (invertY ? -movedY : movedY);
                    mWindowManger.updateViewLayout(view, mLp);  //刷新显示
                    break;
            }
            return false;
        }
    }

    /**
     * API 26 and later use the application-overlay window type and older releases the system-alert
     * type; the window is anchored to the top and wraps its content. Outside touches are watched
     * only in focus-back mode, and otherwise flags stay 0.
     */
    protected WindowManager.LayoutParams getDefaultLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(mFocusBack) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        return layoutParams;
    }

    /**
     * Implemented by overlay views that animate themselves; the controller delays hiding or
     * detaching by DELAY_REMOVE_ANIMATION_VIEW after calling onExitAnim.
     */
    public interface IFloatingView {
        void onEnterAnim();

        void onExitAnim();
    }
}
