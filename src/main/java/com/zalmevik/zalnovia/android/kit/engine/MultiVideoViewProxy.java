/*
 * Fans one video source out to a list of video views: each HiCloudVideoView call received here,
 * from init and frames to scaling, fps, mirror and clearing, is repeated on every registered view.
 * init stores the context and creates a Handler on the calling thread, and views added afterwards
 * are initialised on that Handler's thread while the adding thread waits. release forwards to
 * every view and drops the context and handler, so views added later are only recorded and get
 * onInit at the next init. The list, context and handler are read and changed only while holding
 * this object's monitor.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.webrtc.ThreadUtils;

/**
 * for multi HiCloudTextureView or HiCloudSurfaceView use together on the same video source
 */
public class MultiVideoViewProxy implements HiCloudVideoView {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Registered views in insertion order; addVideoView checks contains first, so a view appears
     * at most once.
     */
    private final List<HiCloudVideoView> multiViews = new ArrayList<>();
    /**
     * Non-null between init and release; while set, added views are initialised and removed views
     * are released against it.
     */
    private IHiCloudVideoViewContext viewContext = null;
    /**
     * new Handler() in init binds to the calling thread's Looper, so init must run on a thread
     * that has one.
     */
    private Handler handler = null;

    public void addTextureView(@NonNull HiCloudTextureView textureView) {
        HiCloudLog.d(TAG, "addTextureView:" + StringUtil.simplify(textureView));
        addVideoView(textureView);
    }

    public void addSurfaceView(@NonNull HiCloudSurfaceView surfaceView) {
        HiCloudLog.d(TAG, "addSurfaceView:" + StringUtil.simplify(surfaceView));
        addVideoView(surfaceView);
    }

    public void removeTextureView(@NonNull HiCloudTextureView textureView) {
        HiCloudLog.d(TAG, "removeTextureView:" + StringUtil.simplify(textureView));
        removeVideoView(textureView);
    }

    public void removeSurfaceView(@NonNull HiCloudSurfaceView surfaceView) {
        HiCloudLog.d(TAG, "removeSurfaceView:" + StringUtil.simplify(surfaceView));
        removeVideoView(surfaceView);
    }

    /**
     * Releases the views only if a context is live, then empties the list; the context and handler
     * stay, so later additions are initialised at once.
     */
    public void clearVideoView() {
        synchronized (this) {
            HiCloudLog.d(TAG, "clearVideoView:" + multiViews.size());
            if (null != viewContext) {
                for (HiCloudVideoView item : multiViews) {
                    item.release(viewContext);
                }
            }
            multiViews.clear();
        }
    }

    private void addVideoView(@NonNull HiCloudVideoView videoView) {
        HiCloudLog.d(TAG, "addVideoView:" + StringUtil.simplify(videoView));
        CountDownLatch countDownLatch = null;
        synchronized (this) {
            HiCloudLog.d(TAG, "addVideoView:"
                + multiViews.contains(videoView) + ","
                + "list size:" + multiViews.size());
            // A view that is already registered is neither added again nor initialised again.
            if (!multiViews.contains(videoView)) {
                multiViews.add(videoView);
                HiCloudLog.d(TAG, "addVideoView, viewContext:"
                    + StringUtil.simplify(viewContext) + ",this:" + StringUtil.simplify(this));
                if (null != viewContext && null != handler) {
                    // On the handler's own thread onInit runs directly, because posting and then
                    // waiting would block that thread on its own queue.
                    if (handler.getLooper().getThread() != Thread.currentThread()) {
                        countDownLatch = new CountDownLatch(1);
                        final CountDownLatch finalLatch = countDownLatch;
                        handler.post(() -> {
                            HiCloudLog.d(TAG, "addVideoView and"
                                + " init on thread:" + StringUtil.simplify(videoView));
                            // Rechecks the context because release may run between the post and
                            // this runnable; the latch is still counted down, so the waiting adder
                            // never hangs.
                            synchronized (this) {
                                if (viewContext != null) {
                                    viewContext.onInit(videoView);
                                }
                            }
                            finalLatch.countDown();
                        });
                    } else {
                        HiCloudLog.d(TAG, "addVideoView and init:"
                            + StringUtil.simplify(videoView));
                        viewContext.onInit(videoView);
                    }
                }
            }
        }
        // The wait happens outside the synchronized block, because the posted runnable needs the
        // same monitor and would otherwise deadlock.
        if (null != countDownLatch) {
            ThreadUtils.awaitUninterruptibly(countDownLatch);
            HiCloudLog.d(TAG, "addVideoView and init done");
        }
    }

    /**
     * Removing an unregistered view does nothing; a registered view is released only while a
     * context is live.
     */
    private void removeVideoView(@NonNull HiCloudVideoView videoView) {
        HiCloudLog.d(TAG, "removeVideoView:" + StringUtil.simplify(videoView));
        synchronized (this) {
            if (multiViews.contains(videoView)) {
                multiViews.remove(videoView);
                if (null != viewContext) {
                    videoView.release(viewContext);
                }
            }
        }
    }

    /**
     * Overwrites any earlier context without releasing views against it, then initialises every
     * registered view with the new one.
     */
    @Override
    public void init(@NonNull IHiCloudVideoViewContext videoViewContext) {
        HiCloudLog.d(TAG, "init:" + StringUtil.simplify(videoViewContext));
        synchronized (this) {
            viewContext = videoViewContext;
            handler = new Handler();
            for (HiCloudVideoView item : multiViews) {
                videoViewContext.onInit(item);
                HiCloudLog.d(TAG, "init:" + StringUtil.simplify(item));
            }
        }
    }

    /**
     * Holding the monitor means an add or remove from another thread waits until this frame has
     * reached all views.
     */
    @Override
    public void onFrame(@NonNull IHiCloudVideoViewContext videoViewContext) {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                videoViewContext.onVideoFrame(item);
            }
        }
    }

    /**
     * Views stay registered after release, so the next init initialises them again.
     */
    @Override
    public void release(@NonNull IHiCloudVideoViewContext videoViewContext) {
        synchronized (this) {
            HiCloudLog.d(TAG, "release, view size:"
                + multiViews.size() + ",this:" + StringUtil.simplify(this));
            for (HiCloudVideoView item : multiViews) {
                item.release(videoViewContext);
            }
            viewContext = null;
            handler = null;
        }
    }

    @Override
    public void setScalingMode(@NonNull HiCloudRTCBase.VideoFillMode scalingMode) {
        synchronized (this) {
            HiCloudLog.d(TAG, "setScalingMode:" + scalingMode
                + ",view size:" + multiViews.size() + ",this:" + StringUtil.simplify(this));
            for (HiCloudVideoView item : multiViews) {
                item.setScalingMode(scalingMode);
            }
        }
    }

    @Override
    public void setFpsReduction(float fps) {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.setFpsReduction(fps);
            }
        }
    }

    @Override
    public void disableFpsReduction() {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.disableFpsReduction();
            }
        }
    }

    @Override
    public void pauseVideo() {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.pauseVideo();
            }
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.setMirror(mirror);
            }
        }
    }

    @Override
    public void clearImage() {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.clearImage();
            }
        }
    }

    @Override
    public void clearImage(float red, float green, float blue, float alpha) {
        synchronized (this) {
            for (HiCloudVideoView item : multiViews) {
                item.clearImage(red, green, blue, alpha);
            }
        }
    }

}
