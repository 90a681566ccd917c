/*
 * Collects a quick thumbs-up or thumbs-down on a meeting. A thumbs-up sends a good-feedback
 * report, shows a success toast and closes; a thumbs-down opens the detailed FeedBackDialog and
 * closes this one.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.ToastUtil;

public class MeetingFeelingDialog extends BaseDialog implements View.OnClickListener {
    private ImageView mFavourIv;
    private ImageView mNotFavourIv;

    public MeetingFeelingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feeling_about);

        mFavourIv = findViewById(R.id.img_favour);
        mNotFavourIv = findViewById(R.id.img_not_favour);

        mFavourIv.setOnClickListener(this);
        mNotFavourIv.setOnClickListener(this);
    }

    /**
     * The icons are looked up in onCreate, so call this only after show() has created the views.
     */
    public void requestFocus() {
        mFavourIv.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_favour) {
            ReportExecutor.getInstance().feedbackGoodReport();
            ToastUtil.showTV(R.string.feedback_success);
            dismiss();
        } else if (id == R.id.img_not_favour) {
            // The detailed feedback dialog is shown before this one is dismissed.
            showFeelingBackDialog();
            dismiss();
        }
    }

    private void showFeelingBackDialog() {
        // A new FeedBackDialog is made on each thumbs-down and given focus straight after it is
        // shown.
        FeedBackDialog feedBackDialog = new FeedBackDialog(getContext());
        feedBackDialog.show();
        feedBackDialog.requestFocus();
    }
}
