/*
 * Plays a 75-frame success animation on an image view by posting a self-repeating message to a
 * main-thread Handler every 50 ms. startAnim resets the frame position and starts the chain, each
 * message shows one drawable from pics and schedules the next, and running past the last frame
 * hides the view and restores the first frame. Hiding or detaching the view cancels queued frames
 * through stopAnim.
 */
package com.zalmevik.conference.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.conferencebase.R;

public class SignSuccessAnimView extends AppCompatImageView {
    private static final String TAG = "SignSuccessAnimView";
    private static final int MSG_CODE_PLAY = 200;
    /**
     * Each instance of this view keeps its own frame position.
     */
    private int frameIndex;
    /**
     * Bound to the main looper, so setImageResource and setVisibility run on the UI thread
     * whichever thread posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Any frameIndex outside 0..74 ends the run: frame 74 shows at 3.70 s, the index
            // becomes 75, and the message at 3.75 s takes the else branch.
            if (msg.what == MSG_CODE_PLAY && frameIndex >= 0 && frameIndex < pics.length) {
                setImageResource(pics[frameIndex]);
                frameIndex++;
                sendEmptyMessageDelayed(MSG_CODE_PLAY, 50);
            } else {
                // Goes through the overridden setVisibility, which calls stopAnim, so frameIndex
                // becomes -1 and queued messages are dropped before the image is reset.
                setVisibility(GONE);
                setImageResource(pics[0]);
            }
        }
    };

    /**
     * Frames in playback order; the handler uses the length as its end bound and index 0 as the
     * resting image.
     */
    private final int[] pics = {R.drawable.sign_000, R.drawable.sign_001, R.drawable.sign_002,
            R.drawable.sign_003, R.drawable.sign_004, R.drawable.sign_005,
            R.drawable.sign_006, R.drawable.sign_007, R.drawable.sign_008, R.drawable.sign_009, R.drawable.sign_010,
            R.drawable.sign_011, R.drawable.sign_012, R.drawable.sign_013, R.drawable.sign_014, R.drawable.sign_015,
            R.drawable.sign_016, R.drawable.sign_017, R.drawable.sign_018, R.drawable.sign_019, R.drawable.sign_020,
            R.drawable.sign_021, R.drawable.sign_022, R.drawable.sign_023, R.drawable.sign_024, R.drawable.sign_025,
            R.drawable.sign_026, R.drawable.sign_027, R.drawable.sign_028, R.drawable.sign_029, R.drawable.sign_030,
            R.drawable.sign_031, R.drawable.sign_032, R.drawable.sign_033, R.drawable.sign_034, R.drawable.sign_035,
            R.drawable.sign_036, R.drawable.sign_037, R.drawable.sign_038, R.drawable.sign_039, R.drawable.sign_040,
            R.drawable.sign_041, R.drawable.sign_042, R.drawable.sign_043, R.drawable.sign_044, R.drawable.sign_045,
            R.drawable.sign_046, R.drawable.sign_047, R.drawable.sign_048, R.drawable.sign_049, R.drawable.sign_050,
            R.drawable.sign_051, R.drawable.sign_052, R.drawable.sign_053, R.drawable.sign_054, R.drawable.sign_055,
            R.drawable.sign_056, R.drawable.sign_057, R.drawable.sign_058, R.drawable.sign_059, R.drawable.sign_060,
            R.drawable.sign_061, R.drawable.sign_062, R.drawable.sign_063, R.drawable.sign_064, R.drawable.sign_065,
            R.drawable.sign_066, R.drawable.sign_067, R.drawable.sign_068, R.drawable.sign_069, R.drawable.sign_070,
            R.drawable.sign_071, R.drawable.sign_072, R.drawable.sign_073, R.drawable.sign_074
    };

    public SignSuccessAnimView(@NonNull Context context) {
        this(context, null);
    }

    public SignSuccessAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignSuccessAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        setImageResource(pics[0]);
    }

    /**
     * 开始播放动画
     */
    public void startAnim() {
        // Does nothing unless the view is attached and shown, so callers must make it visible
        // first.
        if (isAttachedToWindow() && isShown()) {
            frameIndex = 0;
            // Drops any pending frame so a restart does not run two chains at once, which would
            // double the frame rate.
            handler.removeMessages(MSG_CODE_PLAY);
            handler.sendEmptyMessage(MSG_CODE_PLAY);
        }
    }

    /**
     * 停止播放动画
     */
    public void stopAnim() {
        // Leaves the current frame on screen and the view visible; it only stops further frames.
        frameIndex = -1;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the handler from updating a view that has left the window.
        stopAnim();
    }
}
