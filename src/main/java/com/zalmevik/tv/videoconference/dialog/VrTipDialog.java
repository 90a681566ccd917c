package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;

/**
 * Tip shown once when a virtual-scene meeting starts on a camera without pan-tilt: how to stand in
 * front of the camera. The button closes it.
 */
public class VrTipDialog extends BaseDialog {

    public VrTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vr_tip);
        findViewById(R.id.fb_confirm).setOnClickListener(v -> dismiss());
    }
}
