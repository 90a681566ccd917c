/*
 * Shows a share guide over a blurred snapshot of the calling activity and closes on a tap or a
 * share key. On VHD or RK3588 devices, a press of one of three device codes or the D-pad center
 * closes the guide. That press is also passed to the activity while HDMI input is plugged.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class VhdHdmiGuideDialog extends BaseDialog {
    private static final String TAG = VhdHdmiGuideDialog.class.getSimpleName();
    private Activity mAct;
    private ImageView mBackgroundIv;

    public VhdHdmiGuideDialog(@NonNull Activity context) {
        super(context);
        mAct = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hdmi_share_guide);
        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_guide_title);
        TextView guideTv = findViewById(R.id.tv_guide_desc_3);
        mBackgroundIv = findViewById(R.id.iv_bg);

        // A MeetingActivity gets the hdmi_share title and the guide_desc_vhd_hdmi_4 text. Any
        // other activity gets local_share and guide_desc_vhd_hdmi_3.
        if (mAct instanceof MeetingActivity) {
            guideTv.setText(R.string.guide_desc_vhd_hdmi_4);
            titleTv.setText(R.string.hdmi_share);
        } else {
            guideTv.setText(R.string.guide_desc_vhd_hdmi_3);
            titleTv.setText(R.string.local_share);
        }

        // The activity's content view is captured at 0.3 scale with color_30_050a18 and run
        // through blurRsBitmap with 10. The same bitmap is then shown. When the capture returns
        // null, the layout's own background stays.
        Bitmap bitmap = ViewUtil.getBitmapForView(
                mAct.getWindow().getDecorView().findViewById(android.R.id.content), 0.3f, R.color.color_30_050a18);
        if (bitmap != null) {
            ViewUtil.blurRsBitmap(bitmap, 10);
            mBackgroundIv.setImageBitmap(bitmap);
        }
        // Tapping the background closes the guide.
        mBackgroundIv.setOnClickListener(v -> dismiss());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (TvUtil.isVhd() || BaseUtil.isRk3588())) {
            int keyCode = event.getKeyCode();
            if (keyCode == 277 || keyCode == 226
                    || keyCode == 287 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Forward to the activity only while HDMI input is plugged; the guide closes either way
                if (TvConst.HDMI_IN_PLUGGED) {
                    if (mAct != null) {
                        mAct.dispatchKeyEvent(event);
                    }
                }
                dismiss();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        // Clearing the reference lets the activity be released and stops later forwarding.
        mAct = null;
        super.dismiss();
    }
}
