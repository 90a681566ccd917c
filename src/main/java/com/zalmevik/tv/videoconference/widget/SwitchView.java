/*
 * Implements a two-state toggle from an inflated track image and thumb image, measured at a fixed
 * size. select() records the requested state at once, then posts a runnable that applies it: it
 * sets the applied state, recolours the track (and, in the laser gray theme, the thumb) for the
 * active theme, and slides the thumb. The requested state and the applied state are kept apart, so
 * duplicate calls are filtered before the posted work runs.
 */
package com.zalmevik.tv.videoconference.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class SwitchView extends RelativeLayout {
    private ImageView mTrack;
    private ImageView mThumb;
    /**
     * The state last applied by the posted runnable and returned by ismSelected(), so it can lag
     * one queue pass behind a select() call.
     */
    private boolean mSelected;
    /**
     * The state updated synchronously in select(), used only to skip repeated explicit requests.
     */
    private boolean mRequested;
    /**
     * Thumb travel distance, computed lazily from the laid-out track; e.g. a track 94 px wide and
     * 48 px high gives 46 px.
     */
    private int mTranslateX;
    private boolean isFirst = true;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_switch_view, this, true);
        mTrack = findViewById(R.id.iv_switch_track);
        mThumb = findViewById(R.id.iv_switch_thumb);
        // The cast requires the track drawable to be a GradientDrawable; this theme starts it
        // white.
        if (TvUtil.useLaserGrayTheme()) {
            ((GradientDrawable) mTrack.getDrawable()).setColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super still measures the children against the parent's specs; the switch itself always
        // reports the px_94 by px_48 dimensions.
        setMeasuredDimension(getContext().getResources().getDimensionPixelOffset(R.dimen.px_94),
                getContext().getResources().getDimensionPixelOffset(R.dimen.px_48));
    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void select(Boolean selected) {

        // An explicit value equal to the last requested state is skipped. The first call is never
        // skipped, so the initial colours and thumb position are always applied. Null always goes
        // through.
        if (selected != null && selected == mRequested && !isFirst) {
            return;
        }
        // Null flips the requested state; e.g. requested false plus select(null) gives true.
        mRequested = selected == null ? !mRequested : selected;
        isFirst = false;

        // Posting defers the work until after layout, so the track's width and height are usually
        // known when the offset is derived.
        post(() -> {
            int duration = 0;
            // Zero means not yet derived; if the track is still unmeasured, width minus height is
            // 0 and it is retried on the next call.
            if (mTranslateX == 0) {
                mTranslateX = mTrack.getWidth() - mTrack.getHeight();
            }

            // null toggles the state with an animation; an explicit value applies immediately
            if (selected == null) {
                mSelected = !mSelected;
                duration = 200;
            } else {
                mSelected = selected;
            }
            Activity activity = AppExitManager.getInstance().find(MeetingActivity.class);
            if (TvUtil.isXZTW() && activity == null) {
                // Each animator runs from the opposite state's colour to the new state's colour;
                // with duration 0 it jumps straight to the end colour.
                ObjectAnimator.ofArgb(((GradientDrawable) mTrack.getDrawable()), "color",
                        getResources().getColor(mSelected ? R.color.color_30_2b0001 : R.color.color_ba0005),
                        getResources().getColor(mSelected ? R.color.color_ba0005 : R.color.color_30_2b0001)).setDuration(duration).start();
            } else if (TvUtil.useLaserGrayTheme()) {
                ObjectAnimator.ofArgb(((GradientDrawable) mThumb.getDrawable()), "color",
                        getResources().getColor(mSelected ? R.color.white : R.color.color_c84550),
                        getResources().getColor(mSelected ? R.color.color_c84550 : R.color.white)).setDuration(duration).start();
                ObjectAnimator.ofArgb(((GradientDrawable) mTrack.getDrawable()), "color",
                        getResources().getColor(mSelected ? R.color.color_5a5a5a : R.color.white),
                        getResources().getColor(mSelected ? R.color.white : R.color.color_5a5a5a)).setDuration(duration).start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ObjectAnimator.ofArgb(((GradientDrawable) mTrack.getDrawable()), "color",
                        getResources().getColor(mSelected ? R.color.color_5a5a5a : R.color.color_047e8d),
                        getResources().getColor(mSelected ? R.color.color_047e8d : R.color.color_5a5a5a)).setDuration(duration).start();
            } else {
                // ObjectAnimator.ofArgb needs API 21, so older devices tint the track with a
                // colour filter and no animation.
                mTrack.getDrawable().setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(mSelected ? R.color.color_047e8d : R.color.color_5a5a5a),
                        PorterDuff.Mode.SRC_IN));
            }
            // Selected puts the thumb at the far end of the track, unselected at the start.
            ViewCompat.animate(mThumb).translationX(mSelected ? mTranslateX : 0).setDuration(duration).start();
        });
    }
}
