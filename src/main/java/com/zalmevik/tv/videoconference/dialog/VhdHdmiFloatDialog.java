/*
 * Shows a translucent HDMI share overlay above an activity and passes certain device keys on to
 * it. On VHD or RK3588 devices, a key press with one of three codes is forwarded and closes the
 * overlay, but only while HDMI input is plugged. Every key event still goes on to the dialog's
 * normal handling.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class VhdHdmiFloatDialog extends BaseDialog {

  private static final String TAG = VhdHdmiFloatDialog.class.getSimpleName();

  private Activity mAct;

  public VhdHdmiFloatDialog(@NonNull Activity context) {
    super(context, R.style.translucent);
    mAct = context;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_hdmi_share_float);
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN && (TvUtil.isVhd() || BaseUtil.isRk3588())) {
      int keyCode = event.getKeyCode();
      // Device share keys are forwarded to the activity only while HDMI input is plugged
      if ((keyCode == 277 || keyCode == 226 || keyCode == 287) && TvConst.HDMI_IN_PLUGGED) {
        if (mAct != null) {
          mAct.dispatchKeyEvent(event);
        }
        dismiss();
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override public void dismiss() {
    // Clearing the reference stops later forwarding and stops the dialog from holding the
    // activity.
    mAct = null;
    super.dismiss();
  }
}
