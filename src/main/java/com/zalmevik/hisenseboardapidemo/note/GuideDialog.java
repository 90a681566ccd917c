/*
 * Shows a guide layout in a dialog. Tapping its guide view, or pressing Back, dismisses the dialog
 * and calls SharedPreferencesUtil.putData with key "wb_guide" and value "1".
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.hisenseboardapidemo.R;

class GuideDialog extends Dialog {
    private View mBtn;

    public GuideDialog(@NonNull Context context) {
        super(context, R.style.commonDialog);
        // The content is set in the constructor, so mBtn is found before the dialog is shown.
        setContentView(R.layout.toobox_guide);
        mBtn = findViewById(R.id.tv_guide_2);
        mBtn.setClickable(true);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideDialog.this.dismiss();
                SharedPreferencesUtil.putData("wb_guide", "1");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same click handler instead of a plain cancel, so putData is called
        // on this path too.
        mBtn.performClick();
    }
}
