/*
 * Shows a title with confirm and cancel buttons and reports the pressed button to a listener given
 * by the caller. The title and listener are stored at construction and only applied once the view
 * is created.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;

public class SimpleConfirmDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "SimpleConfirmDialog";
    private String title;

    public SimpleConfirmDialog(@NonNull Context context, String title, OnBtnClickListener btnClickListener) {
        super(context);
        this.title = title;
        this.btnClickListener = btnClickListener;
    }

    private OnBtnClickListener btnClickListener;

    /**
     * Only onConfirmClick must be implemented. Cancel defaults to doing nothing.
     */
    public interface OnBtnClickListener {
        void onConfirmClick();

        default void onCancelClick() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback, even when no listener was given. Any clicked view
        // other than the confirm button is treated as cancel.
        dismiss();
        if (btnClickListener != null) {
            if (v.getId() == R.id.btn_confirm) {
                btnClickListener.onConfirmClick();
            } else {
                btnClickListener.onCancelClick();
            }
        }
    }
}
