/*
 * Shows a large prompt with up to two buttons and reports which one was pressed through a Boolean
 * callback. onCreate builds the views, one of the setRemind overloads fills them while the dialog
 * is showing, and onClick calls the callback before dismissing.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class RemindBigDialog extends BaseDialog implements View.OnClickListener {
    public Callback<Boolean> mCallback;
    TextView mRemindTv;
    FocusButton cancelButton;
    FocusButton confirmButton;
    private Context mContext;
    private View mRootView;

    public RemindBigDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind_big);
        mRootView = findViewById(R.id.root_view);
        mRemindTv = findViewById(R.id.tv_title);
        cancelButton = findViewById(R.id.fb_cancel);
        confirmButton = findViewById(R.id.fb_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        // On devices where TvUtil.isXZTW is true, the button text colour depends on whether the
        // host is a MeetingActivity.
        if (TvUtil.isXZTW()) {
            ColorStateList buttonColor = getContext().getResources().getColorStateList(mContext instanceof MeetingActivity ? R.color.btn_text : R.color.btn_text_pt);
            cancelButton.setTextColor(buttonColor);
            confirmButton.setTextColor(buttonColor);
        }
    }

    /**
     * hint, confirmString and cancelString are string resource ids. The isShowing guard skips the
     * call when the dialog is not showing, so call it after show(), once onCreate has built the
     * views. When cancelFocus is true the confirm button takes focus, otherwise the cancel button
     * does.
     */
    public void setRemind(int hint, int confirmString, int cancelString, boolean cancelFocus, Callback<Boolean> callback) {
        if (!isShowing()) {
            return;
        }
        ViewUtil.setEmojiCompatText(mRemindTv, getContext().getString(hint));
        mCallback = callback;
        confirmButton.setText(confirmString);
        cancelButton.setText(cancelString);
        if (cancelFocus) {
            confirmButton.requestFocus();
        } else {
            cancelButton.requestFocus();
        }
    }

    /**
     * Same as the resource-id version, but a null or empty button label hides that button instead
     * of setting its text, e.g. an empty cancelString leaves only the confirm button.
     */
    public void setRemind(String hint , String confirmString, String cancelString, boolean cancelFocus, Callback<Boolean> callback) {
        if (!isShowing()) {
            return;
        }

        ViewUtil.setEmojiCompatText(mRemindTv, hint);
        mCallback = callback;

        if (TextUtils.isEmpty(confirmString)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmString);
        }

        if (TextUtils.isEmpty(cancelString)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelString);
        }

        if (cancelFocus) {
            confirmButton.requestFocus();
        } else {
            cancelButton.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the root view closes the dialog without calling the callback; either button
        // passes true for confirm and false for cancel, then dismisses.
        if (v.getId() == R.id.root_view) {
            dismiss();
        } else {
            if (mCallback != null) {
                mCallback.callback(v.getId() == R.id.fb_confirm);
            }
            dismiss();
        }
    }
}
