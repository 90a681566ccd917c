/*
 * Captures a single frame of the screen through a MediaProjection and shows it as a picture that
 * shrinks away. The frame goes from a virtual display into an ImageReader and is read on a
 * background task 100 ms later. It is turned into a Bitmap, laid over mParent at full size and
 * handed to SaveImageDialog. After 500 ms it shrinks to nothing over 1.5 s and is hidden. The
 * reader, virtual display and projection are torn down after every attempt, so each call needs a
 * fresh MediaProjection. ivScreenPic and saveImageDialog are created on first use and reused for
 * later captures.
 */
package com.zalmevik.tv.videoconference.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.SaveImageDialog;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ScreenCaptureManager {
    private static final String TAG = ScreenCaptureManager.class.getSimpleName();

    public static final String SCREEN_CAPTURE = "CaptureScreen";
    /**
     * A JSON object string whose eventParam field holds SCREEN_CAPTURE.
     */
    public static final String PARAM_SCREEN_CAPTURE = "{\"eventParam\":\"" + SCREEN_CAPTURE + "\"}";

    private ViewGroup mParent;
    /**
     * Read once when the object is built; it sets the capture size and the zoom pivot.
     */
    private Point screen = ViewUtil.getScreenSize();
    ImageView ivScreenPic;
    /**
     * One shared Runnable instance, so removeTaskInMain can cancel the pending close before a new
     * 15 s timer is posted.
     */
    private final Runnable closePicRunnable = this::closeScreenPicDialog;
    private SaveImageDialog saveImageDialog;

    public ScreenCaptureManager(ViewGroup parent) {
        this.mParent = parent;
    }

    public void screenCapture(MediaProjection mediaProjection) {
        if (mediaProjection == null) {
            LogUtil.e(TAG, "screenCapture error null");
            return;
        }
        WindowManager windowManager = (WindowManager) BaseUtil.sApp.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // RGBA_8888 uses 4 bytes per pixel, the same size as the ARGB_8888 bitmap that the raw
        // buffer is later copied into. Up to 2 images can be held at once.
        ImageReader imageReader = ImageReader.newInstance(screen.x, screen.y, PixelFormat.RGBA_8888, 2);
        // Mirrors the default display into the reader's surface at the screen size, using the real
        // display density.
        final VirtualDisplay display = mediaProjection.createVirtualDisplay("screen-mirror",
                screen.x, screen.y, displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);

        // The 100 ms delay gives the virtual display time to render a frame before
        // acquireLatestImage runs. If no frame is ready, the task returns early and the finally
        // block still tears everything down.
        TaskService.getInstance().doBackTask(() -> {
            // A one-element holder, so the finally block can close whatever image was acquired.
            final Image[] images = new Image[1];

            try {
                images[0] = imageReader.acquireLatestImage();
                if (images[0] == null) {
                    return;
                }
                Image.Plane[] planes = images[0].getPlanes();
                ByteBuffer byBuffer = planes[0].getBuffer();

                int imageWidth = images[0].getWidth();
                int imageHeight = images[0].getHeight();
                int pixelStride = planes[0].getPixelStride();
                // The row stride can exceed width times pixelStride. For example, width 1920,
                // pixelStride 4 and rowStride 7744 give rowPadding 64 bytes and tw 1920 + 16 =
                // 1936 pixels.
                int rowPadding = planes[0].getRowStride() - pixelStride * imageWidth;
                int tw=imageWidth+rowPadding/pixelStride;
                // The bitmap is padded to tw pixels wide so each buffer row fills exactly one
                // bitmap row. It is then cropped back to imageWidth.
                Bitmap bitmap = Bitmap.createBitmap(tw, imageHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byBuffer);
                Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
                if (dstbmp != null) {
                    showScreenPic(dstbmp);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "screenCapture error:", e);
            } finally {
                // Runs after success, an exception or a missing frame. It releases the image,
                // reader and virtual display and stops the projection, which makes each capture
                // one-shot.
                if (images[0] != null) {
                    images[0].close();
                }
                imageReader.close();
                imageReader.setOnImageAvailableListener(null, null);
                if (display != null) {
                    display.release();
                }
                mediaProjection.stop();
            }
        }, 100);
    }

    /**
     * Returns false when the scene is not dynamic or the save dialog is uploading. Otherwise it
     * dismisses any showing QR code dialog and returns true.
     */
    public boolean checkScreenCapture() {
        if (!VirtualSceneManager.get().isDynamic()) {
            return false;
        }
        if (saveImageDialog != null && saveImageDialog.ismUploading()) {
            return false;
        }
        closeScreenPicDialog();
        return true;
    }

    /**
     * Only dismisses the QR code dialog held by saveImageDialog; the overlay image is hidden by
     * its animation listener, not here.
     */
    public void closeScreenPicDialog() {
        if (saveImageDialog != null && saveImageDialog.getmQrCodeDialog() != null
                && saveImageDialog.getmQrCodeDialog().isShowing()) {
            saveImageDialog.getmQrCodeDialog().dismiss();
        }
    }

    public void showScreenPic(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Restarts the 15 s auto-close, so only the most recent picture's timer remains pending.
        TaskService.getInstance().removeTaskInMain(closePicRunnable);
        TaskService.getInstance().postTaskInMain(closePicRunnable, 15000);

        // The view work runs on the UI thread because this method is called from the background
        // capture task.
        TaskService.getInstance().runOnUiThread(() -> {
            if (ivScreenPic == null) {
                ivScreenPic = new ImageView(mParent.getContext());
                int padding = mParent.getResources().getDimensionPixelSize(R.dimen.px_6);
                ivScreenPic.setPadding(padding, padding, padding, padding);
                ivScreenPic.setBackgroundResource(R.color.white);
                ivScreenPic.setScaleType(ImageView.ScaleType.FIT_XY);
                // Scaling happens around the point (screen.x, screen.y), which is the bottom-right
                // corner when the parent fills the screen, so the picture shrinks toward that
                // corner.
                ivScreenPic.setPivotX(screen.x);
                ivScreenPic.setPivotY(screen.y);
            }

            // The reused view may still be attached from an earlier capture. addView throws if the
            // child already has a parent.
            ViewUtil.removeParent(ivScreenPic);
            ivScreenPic.setImageBitmap(bitmap);
            ivScreenPic.setVisibility(View.VISIBLE);
            // The previous animation left the scale at 0, so it is reset to full size before the
            // view is shown again.
            ivScreenPic.setScaleX(1.0f);
            ivScreenPic.setScaleY(1.0f);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mParent.addView(ivScreenPic, lp);

            // Created once with the dynamic flag as it stands at that moment; later changes to the
            // flag do not reach the existing dialog.
            if (saveImageDialog == null) {
                saveImageDialog = new SaveImageDialog(mParent.getContext(), VirtualSceneManager.get().isDynamic());
            }

            saveImageDialog.saveOneImage(bitmap);

            // After 500 ms, scales both axes from 1 to 0 over 1500 ms. Ending and cancelling both
            // hide the view, so it never stays shown at a partial scale.
            TaskService.getInstance().postTaskInMain(() -> {
                AnimatorSet set = new AnimatorSet();
                set.setDuration(1500);
                set.playTogether(Arrays.asList(ObjectAnimator.ofFloat(ivScreenPic, "scaleX", 0.0f), ObjectAnimator.ofFloat(ivScreenPic, "scaleY", 0.0f)));
                AnimatorListenerAdapter stepsEndListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        ivScreenPic.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ivScreenPic.setVisibility(View.GONE);
                    }
                };
                set.addListener(stepsEndListener);
                set.start();
            }, 500);

        });
    }
}
