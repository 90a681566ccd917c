/*
 * Loads a list of image URLs with Glide and plays them as a frame animation in list order.
 * setAnimSource starts one request per URL, and every callback counts down a shared counter. When
 * the counter reaches zero, onFrameLoaded builds an AnimationDrawable from the collected frames on
 * the UI thread and starts it. A generation counter makes callbacks from an earlier setAnimSource
 * call do nothing. With a positive shotInterval the animation plays once and is replayed every
 * shotInterval ms, and attaching or detaching the view starts or stops it.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameAnimView extends AppCompatImageView {

    private static final String TAG = "FrameAnimView";

    /**
     * Frames are keyed by list position so playback order follows the list, not the order in which
     * loads finish. A failed frame is simply absent from the map.
     */
    private final TreeMap<Integer, Drawable> mDrawables = new TreeMap<>((o1, o2) -> o1 - o2);
    /**
     * Duration of each frame in ms, passed to addFrame.
     */
    private int mInterval;
    /**
     * Delay in ms between one-shot replays. Zero or less makes the animation loop continuously
     * instead.
     */
    private int mShotInterval;
    private final Runnable mShotRunnable;
    /**
     * Incremented by each setAnimSource call, and load callbacks carrying an older value are
     * ignored.
     */
    private final AtomicInteger mGeneration = new AtomicInteger();

    public FrameAnimView(Context context) {
        this(context, null);
    }

    public FrameAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShotRunnable = this::startAnim;
    }

    public void setAnimSource(List<String> picUrls, int interval, int shotInterval) {
        // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the bitmaps load at their
        // original size.
        setAnimSource(picUrls, interval, shotInterval, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public void setAnimSource(List<String> picUrls, int interval, int shotInterval, int width, int height) {
        LogUtil.i(TAG, "setAnimSource:", picUrls.size(), ", interval:", interval, "|", shotInterval, ", size:", width, "x", height);
        mInterval = interval;
        mShotInterval = shotInterval;

        mDrawables.clear();
        // An empty list starts no requests, so onFrameLoaded never runs and the currently shown
        // drawable stays.
        final int generation = mGeneration.incrementAndGet();
        final int size = picUrls.size();
        // Successes and failures both count down, so the animation is built once every request has
        // finished, whatever the outcome.
        final AtomicInteger count = new AtomicInteger(size);
        for (int i = 0; i < size; i++) {
            String picUrl = picUrls.get(i);
            final int pos = i;
            Glide.with(this)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtil.i(TAG, "onLoadFailed:", picUrl, ", e:", e);
                            // A stale generation neither counts down nor stores a frame, so it
                            // cannot trigger a build for the newer list.
                            if (generation != mGeneration.get()) {
                                return false;
                            }
                            if (count.decrementAndGet() <= 0) {
                                onFrameLoaded();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (generation != mGeneration.get()) {
                                return false;
                            }
                            mDrawables.put(pos, new BitmapDrawable(getResources(), bitmap));
                            // The first frame is shown at once as a still image while the rest
                            // load. post runs setImageDrawable on the view's UI thread.
                            if (pos == 0) {
                                post(() -> setImageDrawable(mDrawables.get(pos)));
                            }
                            LogUtil.d(TAG, "onResourceReady:", count.get(), " -> ", pos);
                            if (count.decrementAndGet() <= 0) {
                                onFrameLoaded();
                            }
                            return false;
                        }
                    })
                    .load(Uri.parse(picUrl))
                    .submit(width, height);
        }
    }

    private void onFrameLoaded() {
        // Built inside post so that the drawable swap and the start happen on the UI thread.
        post(() -> {
            AnimationDrawable animationDrawable = new AnimationDrawable();
            for (Drawable value : mDrawables.values()) {
                animationDrawable.addFrame(value, mInterval);
            }
            // The frames now belong to the AnimationDrawable, so the map is emptied for the next
            // load.
            mDrawables.clear();
            animationDrawable.setOneShot(mShotInterval > 0);
            setImageDrawable(animationDrawable);
            startAnim();
        });
    }

    /**
     * Restarts the current AnimationDrawable from its first frame, and does nothing for any other
     * drawable. For one-shot mode it reposts itself after mShotInterval. For example, 5 frames at
     * 100 ms with shotInterval 3000 play for 500 ms, hold the last frame, then restart 3000 ms
     * after the previous start.
     */
    private void startAnim() {
        final Drawable drawable = getDrawable();
        LogUtil.i(TAG, "startAnim:", drawable);
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
            animationDrawable.start();
            if (mShotInterval > 0) {
                // Removing first keeps at most one replay pending, even when startAnim is called
                // again from attach or from a new load.
                removeCallbacks(mShotRunnable);
                postDelayed(mShotRunnable, mShotInterval);
            }
        }
    }

    /**
     * Cancels any pending replay before stopping, otherwise the runnable would start the animation
     * again.
     */
    public void stopAnim() {
        removeCallbacks(mShotRunnable);
        if (getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes playback when the view is attached again, for example after a detach stopped it.
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    public void release() {
        stopAnim();
        setImageDrawable(null);
    }
}
