/*
 * Plays a short shake animation on the focused view when a directional focus move finds no target
 * inside this container. dispatchUnhandledMove first lets the framework try the move and only
 * shakes when that fails, passing the work to the static unhandledMove, which the linear layout
 * variant also calls. Tags on the focused view can disable the shake or send it to an inner child,
 * and an AdapterView shakes its selected item instead of itself. unhandledMove returns false on
 * every path, so the move is always still reported as unhandled.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.tv.videoconference.R;

public class FocusShakeFrameLayout extends FrameLayout {
    public FocusShakeFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FocusShakeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusShakeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // The shake only runs when the framework could not move focus itself and there is a
        // focused view to animate.
        if (!super.dispatchUnhandledMove(focused, direction) && null != focused) {
            return unhandledMove(focused, direction);
        }
        return false;
    }

    /**
     * 1、needShak
     * 2、inner need shak
     */
    public static boolean unhandledMove(View vw, int direction) {
        // The shake is on by default: only a Boolean false tag turns it off, and a missing tag or
        // a tag of any other type leaves it enabled.
        Object enable = vw.getTag(R.id.tag_edge_shake_enable);
        if (enable instanceof Boolean && !(Boolean)enable) {
            return false;
        }
        if (vw instanceof AdapterView) {
            View selectedView = ((AdapterView<?>) vw).getSelectedView();
            if (null != selectedView) {
                vw = selectedView;
            }
        }
        // A tag of -1 means no redirect. findViewById can return null for an id not found under
        // the view, and the null check below handles that.
        Object innerTargetId = vw.getTag(R.id.tag_edge_shake_inner_view);
        if (null != innerTargetId && (int)innerTargetId != -1) {
            vw = vw.findViewById((int) innerTargetId);
        }
        if (null == vw) {
            return false;
        }
        Animation exist = vw.getAnimation();
        // While a shake is still running, further presses are ignored so the animation is not
        // restarted on every key repeat.
        if (null != exist && exist.hasStarted() && !exist.hasEnded()) {
            return false;
        }

        // Vertical moves shake along Y and horizontal moves along X, by up to 4 px.
        // CycleInterpolator(2) swings the offset between +4 and -4 twice over 500 ms, and other
        // directions such as FOCUS_FORWARD animate nothing.
        if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
            Animation translateAnimation = new TranslateAnimation(0, 0, 0, 4);
            translateAnimation.setInterpolator(new CycleInterpolator(2));
            translateAnimation.setDuration(500);
            vw.startAnimation(translateAnimation);
        } else if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT) {
            Animation translateAnimation = new TranslateAnimation(0, 4, 0, 0);
            translateAnimation.setInterpolator(new CycleInterpolator(2));
            translateAnimation.setDuration(500);
            vw.startAnimation(translateAnimation);
        }
        // This returns false even after a shake, so ancestors still receive the unhandled move.
        return false;
    }
}
