/*
 * Shows one full-screen video source chosen by an int extra: a render stream resized to the
 * dimensions it reports, or the HDMI capture filling the screen together with audio capture.
 * onCreate builds a SurfaceView and registers surface callbacks. setSize then attaches the view,
 * and that attachment makes surfaceCreated start the render or capture; surfaceDestroyed stops it.
 * setSize either fills the layout when a dimension is zero or computes a centred size that keeps
 * the source aspect ratio. The activity finishes whenever it stops, and back must be pressed twice
 * within three seconds.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.RenraRenCapture;
import com.zalmevik.tv.videoconference.capture.VHDAudioCapture;
import com.zalmevik.tv.videoconference.capture.VHDHdmiCapture;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

/**
 * Full-screen player that shows either a RenraRen render (type 2) or the VHD HDMI capture (type
 * 1) in a SurfaceView centred in a RelativeLayout.
 */
public class VhdHdmiActivity extends BaseTvActivity {

    private static final String TAG = "VhdHdmiActivity";
    
    /**
     * Extra key written by launchHdmi and read in onCreate.
     */
    private static final String KEK_CAP_TYPE = "captureType";

    private RelativeLayout parent;

    private VHDHdmiCapture mVideoCapture;

    private VHDAudioCapture mAudioCapture;

    /**
     * Time in ms of the last exit hint. Starting at 0 means the first back press always shows the
     * hint, because cur - 0 exceeds 3000.
     */
    private long preTime = 0;
    /**
     * Activity呼起VHD HDMI
     */
    public static void launchHdmi(Context context, @Capture int hdmiType) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity.
        context.startActivity(new Intent(context, VhdHdmiActivity.class).putExtra(KEK_CAP_TYPE, hdmiType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = new RelativeLayout(this);
        setContentView(parent);
        SurfaceView sv = new SurfaceView(this);
        // A missing extra falls back to VHD_HDMI, the HDMI path. Any value other than VHD_HDMI or
        // QUICK_SHARE never adds the SurfaceView, so the screen stays an empty layout.
        int hdmiType = getIntent().getIntExtra(KEK_CAP_TYPE, Capture.VHD_HDMI);
        if (hdmiType == Capture.QUICK_SHARE) {
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The size callback passes a Point, and setSize reshapes the view to that
                    // aspect ratio once it is known.
                    RenraRenCapture.startRender(sv, size -> setSize(sv, size.x, size.y));
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    RenraRenCapture.stopRender();
                }
            });
            // This sizes the view from the default RenraRen dimensions. It also attaches the
            // view, which is what makes surfaceCreated fire and start rendering.
            setSize(sv, RenraRenCapture.WIDTH, RenraRenCapture.HEIGHT);
        } else if (hdmiType == Capture.VHD_HDMI) {
            mVideoCapture = VHDHdmiCapture.get();
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mVideoCapture.startCapture(sv);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The null check guards stopCapture; audio capture is still closed either way.
                    if (mVideoCapture != null) {
                        mVideoCapture.stopCapture(true);
                    }
                    // 关闭VHD的音频采集片源
                    vhdAudioPlay(false);
                }
            });
            // 先释放再重新打开音频采集
            vhdAudioPlay(false);
            vhdAudioPlay(true);
            // Zero dimensions take the fill-parent branch of setSize, because the HDMI frame size
            // is unknown here; attaching the view is what triggers surfaceCreated and
            // startCapture.
            setSize(sv, 0, 0);
        }
    }

    /**
     * true fetches the audio capture and starts recording; false stops the instance last fetched,
     * if any. On T831 both are no-ops, so mAudioCapture stays null.
     */
    private void vhdAudioPlay(boolean isTrue) {
        LogUtil.i(TAG, "vhdAudioPlay start:", isTrue);
        if (BaseUtil.isT831()) {
            // T831 不做音频采集
            return;
        }
        if (isTrue) {
            // 打开VHD的音频采集片源
            mAudioCapture = VHDAudioCapture.get();
            mAudioCapture.startRecord(true, null);
        } else {
            if(mAudioCapture != null) {
                mAudioCapture.stopRecord();
            }
        }
    }

    /**
     * -1 is MATCH_PARENT, so only one axis is fixed. Example on a 1920x1080 screen: a 640x480
     * source (ratio 1.33 ≤ 1.78) gives w = 1080/480*640 = 1440 with full height; a 2560x1080
     * source (ratio 2.37) gives h = 1920/2560*1080 = 810 with full width.
     */
    private void setSize(View v, int width, int height) {
        LogUtil.d(TAG, "setSize:", width, "x", height);
        if (width == 0 || height == 0) { // HDMI时，渲染宽高未知
            ViewUtil.removeParent(v);
            parent.addView(v, -1, -1);
            return;
        }
        int w = -1;
        int h = -1;
        Point point = ViewUtil.getScreenSize();
        float frameRatio = point.x / (float) point.y;
        float renderRatio = width / (float) height;
        if (frameRatio >= renderRatio) { // 按高调整
            w = (int) (point.y / (float) height * width);
        } else { // 按宽调整
            h = (int) (point.x / (float) width * height);
        }
        LogUtil.d(TAG, "setSize, frameRatio:", frameRatio, " renderRatio:", renderRatio, ", adjust:", w, "x", h);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // An attached view only needs new params; otherwise it is detached from any old parent and
        // added here, which is the first attachment.
        if (v.isAttachedToWindow()) {
            v.setLayoutParams(lp);
        } else {
            ViewUtil.removeParent(v);
            parent.addView(v, lp);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen never survives being hidden; the surface is torn down
        // with it.
        finish();
    }

    /* (non-Javadoc)
     * @see androidx.appcompat.app.AppCompatActivity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events on VHD devices are intercepted; all others take the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && TvUtil.isVhd()) {
            int keyCode = event.getKeyCode();
            // On VHD devices these two key codes are always consumed on key-down. They close the
            // activity only while TvConst.HDMI_IN_PLUGGED is set.
            if (keyCode == 226 || keyCode == 277) {
                if (TvConst.HDMI_IN_PLUGGED) {
                    finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false and shows the hint when more than 3000 ms have passed since the last hint.
     * Example: a press at 10000 with preTime 0 shows the hint and sets preTime to 10000; a press
     * at 12000 is 2000 ms later, so it returns true and back proceeds.
     */
    public boolean quitTip() {
        long cur = System.currentTimeMillis();
        if (cur - preTime > 3000) {
            ToastUtil.showTV(R.string.exit_hdmi_hint);
            preTime = cur;
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if(quitTip()){
            super.onBackPressed();
        }
    }
}
