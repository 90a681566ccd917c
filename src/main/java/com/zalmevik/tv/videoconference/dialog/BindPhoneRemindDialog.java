/*
 * Shows a two-button reminder dialog. Cancel only closes it. Confirm asks an optional
 * LoginMessageDialog to show its bind-phone step and then closes this dialog half a second later.
 * Views and listeners are bound in onCreate, and setMessageDialog has to be called before confirm
 * is pressed for the bind step to run.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class BindPhoneRemindDialog extends BaseDialog implements View.OnClickListener {

    private FocusButton mCancleBtn;
    private FocusButton mConfirmBtn;
    /**
     * Optional; when it is null, confirm only schedules the dismiss.
     */
    private LoginMessageDialog mMessageDialog;

    public BindPhoneRemindDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_remind);
        initView();
    }

    private void initView() {
        mCancleBtn = findViewById(R.id.fb_cancle);
        mConfirmBtn = findViewById(R.id.fb_confirm);

        mCancleBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_cancle) {
            dismiss();
        } else if (id == R.id.fb_confirm) {
            if(null != mMessageDialog) {
                mMessageDialog.showBindPhone();
            }
            // The dismiss runs 500 ms after the bind-phone request, posted on the confirm button's
            // message queue instead of being called directly.
            mConfirmBtn.postDelayed(() -> {
                dismiss();
            }, 500);
        }
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    public void setMessageDialog(LoginMessageDialog dialog) {
        this.mMessageDialog = dialog;
    }
}
