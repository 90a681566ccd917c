/*
 * Shows a one-button notice dialog whose OK button runs the ok() hook and then closes the dialog.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class LoginFailExceedDialog extends BaseDialog implements View.OnClickListener {
    private FocusButton mOkFb;

    public LoginFailExceedDialog(@NonNull Activity context) {
        super(context);
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_fail_exceed);
        mOkFb = findViewById(R.id.fb_ok);
        mOkFb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button runs the hook, but any click routed here still falls through to
        // dismiss().
        if (v.getId() == R.id.fb_ok) {
            ok();
        }
        dismiss();
    }

    /**
     * Does nothing here; a subclass or anonymous override supplies the action, which runs before
     * the dialog is dismissed.
     */
    public void ok() {}
}
