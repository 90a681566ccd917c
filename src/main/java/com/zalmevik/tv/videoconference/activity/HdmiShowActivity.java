/*
 * Shows a live HDMI-input preview full screen, choosing the rendering view and capture backend
 * from a capture-type intent extra. Static helpers start the screen and find or finish the
 * instance tracked by AppExitManager. Each capture type's view callbacks start video (and
 * sometimes audio) when the surface appears and stop them when it goes, while setSize places the
 * view in the root layout. A share label is shown for ten seconds and again on each key press, and
 * the paired PC is sent hdmiShare 1 on create and 0 on destroy. Leaving takes two presses within
 * three seconds, and onStop finishes the screen.
 */
package com.zalmevik.tv.videoconference.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.capture.AudioCapture;
import com.zalmevik.tv.videoconference.capture.Camera2CustomCapture;
import com.zalmevik.tv.videoconference.capture.CameraCustomCapture;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.RenraRenCapture;
import com.zalmevik.tv.videoconference.capture.TinyAlsaCapture;
import com.zalmevik.tv.videoconference.capture.VHDAudioCapture;
import com.zalmevik.tv.videoconference.capture.VHDHdmiCapture;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.DahuaUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.mingri.util.AudioPlayback;

public class HdmiShowActivity extends BaseTvActivity {
    /**
     * Intent extra key holding the capture type; onCreate reads it back and falls back to the
     * configured type when it is absent.
     */
    private static final String KEK_CAP_TYPE = "captureType";
    private static final String TAG = "HdmiShowActivity";
    private View mShareLabelView;
    private RelativeLayout parent;
    /**
     * Time in milliseconds of the last exit hint; starting at 0 means the first quitTip call
     * always shows the hint and returns false.
     */
    private long preTime = 0;
    private VHDAudioCapture mAudioCapture;

    /**
     * Uses the device's configured HDMI capture type instead of an explicit one.
     */
    public static void launchHdmi(Context context) {
        int vhdCaptureType = TvUtil.getHdmiCapType();
        launchHdmi(context, vhdCaptureType);
    }
    public static void launchHdmi(Context context, @Capture int captureType) {
        // Hides the HDMI guide on whichever tracked activity is in front; NEW_TASK is needed
        // because the given context may not be an Activity.
        Activity activity = AppExitManager.getInstance().currentActivity();
        if(activity instanceof  BaseTvActivity){
            ((BaseTvActivity) activity).showHdmiGuide(false);
        }
        context.startActivity(new Intent(context, HdmiShowActivity.class).putExtra(KEK_CAP_TYPE, captureType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Does nothing when no instance is tracked.
     */
    public static void exitHdmi() {
        HdmiShowActivity activity = AppExitManager.getInstance().find(HdmiShowActivity.class);
        if (null != activity) {
            activity.finish();
        }
    }

    public static boolean exist() {
        return null != AppExitManager.getInstance().find(HdmiShowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = new RelativeLayout(this);
        parent.setBackgroundResource(R.color.color_2b2b2b);
        setContentView(parent);
        int captureType = getIntent().getIntExtra(KEK_CAP_TYPE, TvUtil.getHdmiCapType());
        LogUtil.i(TAG, "onCreate for:", captureType);
        // For QUICK_SHARE, rendering starts only once the surface exists, and each size the
        // renderer reports goes back through setSize to keep the frame's aspect ratio.
        if (captureType == Capture.QUICK_SHARE) {
            SurfaceView sv = new SurfaceView(this);
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    RenraRenCapture.startRender(sv, point -> setSize(sv, point.x, point.y));
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    RenraRenCapture.stopRender();
                }
            });
            // This starts at the RenraRen default size. The render callback resizes the view
            // once the real frame size is reported.
            setSize(sv, RenraRenCapture.WIDTH, RenraRenCapture.HEIGHT);
        } else if (captureType == Capture.VHD_HDMI) {
            SurfaceView sv = new SurfaceView(this);
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    VHDHdmiCapture.get().startCapture(sv);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    VHDHdmiCapture.get().stopCapture(true);
                    vhdAudioPlay(false);
                }
            });
            // Stopping first releases any VHD audio capture held from before, so only one
            // recording runs; audio starts now, while video waits for surfaceCreated.
            vhdAudioPlay(false);
            vhdAudioPlay(true);
            // Width and height of 0 make setSize fill the whole parent.
            setSize(sv, 0, 0);
        } else if (captureType == Capture.VHD_HDMI_T) {
            TextureView sv = new TextureView(this);
            sv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    CameraCustomCapture.getHdmi().startCapture(surfaceTexture, width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    CameraCustomCapture.getHdmi().stopCapture();
                    VhdUtil.setVhdtHdmiInLoopback(false);
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
            // Loopback is switched on before the view is attached and switched off again in
            // onSurfaceTextureDestroyed.
            VhdUtil.setVhdtHdmiInLoopback(true);
            setSize(sv, 0, 0);
        } else if (captureType == Capture.CAMERA2) {
            TextureView sv = new TextureView(this);
            sv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                // Keeps the Surface wrapping the texture so the destroy callback can release it.
                private Surface mSurface;

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    mSurface = new Surface(surfaceTexture);
                    Camera2CustomCapture.get().startCapture(mSurface);
                    // The same device check picks the audio path at start and at stop, so each
                    // started recorder is the one stopped.
                    if(BaseUtil.isUT600()){
                        AudioCapture.startRecord(null);
                    }else {
                        TinyAlsaCapture.startRecord(true, null);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    Camera2CustomCapture.get().stopCapture();
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    if(BaseUtil.isUT600()){
                        AudioCapture.stopRecord();
                    }else {
                        TinyAlsaCapture.stopRecord();
                    }
                    // Returning true lets TextureView release the SurfaceTexture, which is done
                    // only after the wrapping Surface has been released above.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
            setSize(sv, 0, 0);
        } else if (captureType == Capture.UT30) {
            TextureView sv = new TextureView(this);
            sv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    CameraCustomCapture.getHdmi().startCapture(surfaceTexture, width, height);
                    AudioPlayback.get().setup(null);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    CameraCustomCapture.getHdmi().stopCapture();
                    AudioPlayback.get().stop();
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
            setSize(sv, 0, 0);
        }else if (captureType == Capture.DAHUA_HDMI) {
            SurfaceView sv = new SurfaceView(this);
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    CameraCustomCapture.getHdmi().startCapture(sv);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    CameraCustomCapture.getHdmi().stopCapture();
                    DahuaUtil.stopRecord();
                }
            });
            setSize(sv, 0, 0);
            // Recording starts as soon as the view is added, not in surfaceCreated, and stops in
            // surfaceDestroyed.
            DahuaUtil.startRecord(true, null);
        }

        // Inflating the label after the capture view puts it later in the RelativeLayout, so it
        // draws on top of the video.
        LayoutInflater.from(this).inflate(R.layout.local_share_label, parent, true);
        mShareLabelView = findViewById(R.id.tv_share_label);
        showHdmiLabel();
        showHdmiFloat(true);
        // 打开hdmi 气泡时，发送hdmi-in 已连接给pc
        PairManager.get().sendSet("setting.common", "hdmiShare", 1);
    }

    /**
     * Removing the pending hide first restarts the ten-second timer: a key pressed at 8 s hides
     * the label at 18 s, not 10 s.
     */
    private void showHdmiLabel() {
        mShareLabelView.setVisibility(View.VISIBLE);
        mShareLabelView.removeCallbacks(mHideLabelRunnable);
        mShareLabelView.postDelayed(mHideLabelRunnable, 10 * 1000);
    }

    /**
     * On T831 devices this does nothing at either start or stop; stopping only touches a capture
     * obtained by an earlier start.
     */
    private void vhdAudioPlay(boolean play) {
        LogUtil.i(TAG, "vhdAudioPlay start:", play);
        if (BaseUtil.isT831()) return;
        if (play) {
            mAudioCapture = VHDAudioCapture.get();
            mAudioCapture.startRecord(true, null);
        } else {
            if (mAudioCapture != null) {
                mAudioCapture.stopRecord();
            }
        }
    }
    /**
     * Instance field, so it exists before onCreate first calls showHdmiLabel.
     */
    Runnable mHideLabelRunnable = () -> {
        mShareLabelView.setVisibility(View.GONE);
    };

    // Fits the view into the screen keeping the w:h aspect ratio; 0 means fill the parent
    private void setSize(final View view, int w, int h) {
        // Example with a 1920x1080 screen (ratio 1.78): a 1280x1024 frame (1.25) is narrower, so
        // width becomes 1080/1024*1280 = 1350 with height filling; a 1920x800 frame (2.4) is
        // wider, so height becomes 1920/1920*800 = 800 with width filling.
        LogUtil.d(TAG, "setSize:", w, "x", h);
        if (w == 0 || h == 0) {
            // Detaching first avoids adding a view that already has a parent, which Android
            // rejects.
            ViewUtil.removeParent(view);
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            Point screenSize = ViewUtil.getScreenSize();
            float frameRatio = screenSize.x / (float) screenSize.y;
            float renderRatio = w / (float) h;
            int adjustWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int adjustHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            if (frameRatio >= renderRatio) {
                adjustWidth = (int) (screenSize.y / (float) h * w);
            } else {
                adjustHeight = (int) (screenSize.x / (float) w * h);
            }
            LogUtil.d(TAG, "setSize, frameRatio:", frameRatio, " renderRatio:", renderRatio,
                    ", adjust:", adjustWidth, "x", adjustHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustWidth, adjustHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // An attached view only gets new layout params, so the renderer can resize it
            // repeatedly without it being added twice.
            if (view.isAttachedToWindow()) {
                view.setLayoutParams(lp);
            } else {
                ViewUtil.removeParent(view);
                parent.addView(view, lp);
            }
        }
    }

    @Override
    protected void onStop() {
        // Finishing whenever the screen stops means sending it to the background ends the preview,
        // and the surface destroy callbacks then stop capture.
        super.onStop();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭hdmi 气泡时，发送hdmi-in 未连接给pc
        PairManager.get().sendSet("setting.common", "hdmiShare", 0);
        if (CheckUpdateUtil.sUpdateAfterMeeting) {
            UpdateConfirmDialog.showUpdateDialog(CheckUpdateUtil.INFO, UpdateConfirmDialog.Stage.INSTALL);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events count, and every one re-shows the label, whatever the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            showHdmiLabel();
            if ((TvUtil.isVhd() || BaseUtil.isRk3588() || BaseUtil.isUT())) {
                switch (event.getKeyCode()) {
                    // On VHD, RK3588 or UT devices these key codes are always consumed, whether or
                    // not the screen exits.
                    case 134:
                    case 226:
                    case 277:
                    case 287:
                        // 顺序不能变
                        if (TvConst.HDMI_IN_PLUGGED && quitTip(false)) {
                            onBackPressed();
                        }
                        return true;

                    default:
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false and shows the hint, stamping the time, when more than 3000 ms have passed
     * since the last hint; otherwise returns true without updating preTime. Example: presses at 0
     * s and 2 s exit on the second, while presses at 0 s and 4 s show the hint twice.
     */
    public boolean quitTip(boolean isTv) {
        long current = System.currentTimeMillis();
        if (current - preTime > 3000) {
            ToastUtil.showTV(isTv ? R.string.exit_hdmi_hint : R.string.exit_hdmi_hint_pc);
            preTime = current;
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only on a second press within three seconds of a shown hint.
        if (quitTip(true)) {
            super.onBackPressed();
        }
    }
}
