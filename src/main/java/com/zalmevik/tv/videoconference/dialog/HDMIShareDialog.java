/*
 * Shows an HDMI sharing notice whose only control is an exit button that gets focus at creation
 * and dismisses the dialog when clicked.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class HDMIShareDialog extends BaseDialog implements View.OnClickListener {
    FocusButton mExitFb;
    public HDMIShareDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hdmi_stare);
        mExitFb = findViewById(R.id.fb_exit);
        // Focus is set at creation so the remote's confirm key works on the button without any
        // navigation.
        mExitFb.requestFocus();
        findViewById(R.id.fb_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
