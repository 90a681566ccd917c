/*
 * Shows a confirm/cancel prompt, optionally with a title line, and reports the answer through a
 * Boolean callback. After show(), setRemind fills the text, callback and button labels from a
 * Button style, and setRemindBtnText can override the labels. Button clicks and the back key both
 * report to the callback and, when cType is positive, send a commonDialog action through
 * PairManager.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class RemindDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "RemindDialog";
    private Context mContext;
    TextView mRemindTv;
    TextView mContentTv;
    FocusButton cancelButton;
    FocusButton confirmButton;

    /**
     * Stays -1 unless a caller sets it; sendCommonPop only acts on values above zero.
     */
    @BaseTvActivity.CommonDialogType
    public int cType = -1;

    public Callback<Boolean> mCallback;

    public RemindDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);
        mRemindTv = findViewById(R.id.tv_remind);
        mContentTv = findViewById(R.id.tv_title);
        cancelButton = findViewById(R.id.fb_cancel);
        confirmButton = findViewById(R.id.fb_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (TvUtil.isXZTW()) {
            ColorStateList buttonColor = getContext().getResources().getColorStateList(mContext instanceof MeetingActivity ? R.color.btn_text : R.color.btn_text_pt);
            cancelButton.setTextColor(buttonColor);
            confirmButton.setTextColor(buttonColor);
        }

        // BREAK_STRATEGY_SIMPLE needs API 23 (M), so older systems keep the default line breaking
        // for the content text.
        if (TvUtil.isCommercial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mContentTv.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }
        }
    }

    /**
     * Shows a prompt with no callback and the default confirm/cancel labels.
     */
    public void setRemind(String hint, boolean cancelFocus) {
        setRemind(hint, null, cancelFocus, Button.DEFAULT);
    }

    /**
     * Returns early unless the dialog is showing, since the views only exist after onCreate. Here
     * cancelFocus only decides whether the cancel button is visible: true keeps it, false hides it
     * and leaves confirm alone.
     */
    public void setRemind(String hint, Callback<Boolean> callback, boolean cancelFocus, @Button int buttonStyle) {
        if (!isShowing()) {
            return;
        }
        LogUtil.i(TAG, "setRemind:", hint);
        ViewUtil.setEmojiCompatText(mContentTv, hint);
        mCallback = callback;
        cancelButton.setVisibility(cancelFocus ? View.VISIBLE : View.GONE);
        // Unknown styles fall through to the DEFAULT labels.
        switch (buttonStyle) {
            case Button.AGREE:
                confirmButton.setText(R.string.agree);
                cancelButton.setText(R.string.disagree);
                break;
            case Button.APPLY:
                confirmButton.setText(R.string.apply);
                cancelButton.setText(R.string.select_cancel);
                break;
            case Button.MUSIC:
                confirmButton.setText(R.string.to_close);
                cancelButton.setText(R.string.select_cancel);
                break;
            default:
                confirmButton.setText(R.string.confirm);
                cancelButton.setText(R.string.select_cancel);
                break;
        }
    }

    /**
     * Call after setRemind, which would otherwise overwrite these labels; null or empty arguments
     * keep the current text.
     */
    public void setRemindBtnText(String confirm, String cancel) {
        if (!isShowing()) {
            return;
        }
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }

        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }
    }

    /**
     * Switches to the titled layout: reveals the title view, shrinks the content text to the px_30
     * dimension and recolours it.
     */
    public void showRemind(){
        mRemindTv.setVisibility(View.VISIBLE);
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.px_30));
        mContentTv.setTextColor(getColor(R.color.color_d8d8d8));
    }

    public void setTitle(String title) {
        mRemindTv.setText(title);
        showRemind();
    }

    public void setContentText(String content){
        LogUtil.i(TAG, "setContentText:", content);
        ViewUtil.setEmojiCompatText(mContentTv, content);
    }

    @Override
    public void onClick(View v) {
        // The callback gets true only for the confirm button.
        if (mCallback != null) {
            mCallback.callback(v.getId() == R.id.fb_confirm);
        }
        sendCommonPop();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() dismisses the dialog when it is cancelable; the callback then
        // receives false, as for cancel.
        super.onBackPressed();
        sendCommonPop();
        if (mCallback != null) {
            mCallback.callback(false);
        }
    }

    private void sendCommonPop() {
        // For example cType 3 sends the action string 3_1; the default -1 sends nothing.
        if (cType > 0) {
            PairManager.get().sendAction("commonDialog", cType + "_1");
        }
    }

    /**
     * Label sets accepted by setRemind's buttonStyle argument.
     */
    @IntDef({
            Button.DEFAULT,
            Button.AGREE,
            Button.APPLY,
            Button.MUSIC
    })
    public @interface Button {
        int DEFAULT = 0;
        int AGREE = 1;
        int APPLY = 2;
        int MUSIC = 3;
    }
}
