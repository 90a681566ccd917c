/*
 * Lets the user edit a nickname whose input passes through a LengthFilter built with 16 and a
 * nickname-too-long message. On confirm, RtcErrorHandler validates the name, and an accepted name
 * goes to the Callback before the dialog closes. setName fills the field, then after 100 ms
 * focuses it, moves the cursor to the end and opens the soft keyboard. dismiss hides the keyboard
 * first. All of this relies on onCreate having bound the views, and setmCallback must be called
 * before confirm is pressed.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.LengthFilter;
import com.zalmevik.tv.videoconference.util.ToastUtil;

public class ChangeNameDialog extends BaseDialog implements View.OnClickListener {

    EditText mNameEdit;
    FocusButton mConfirm;
    private Callback<String> mCallback;
    InputMethodManager mInputMethodManager;

    public ChangeNameDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_name);
        mNameEdit = findViewById(R.id.edit_name);
        mConfirm = findViewById(R.id.fb_confirm);
        mNameEdit.setFilters(new InputFilter[]{new LengthFilter(16, R.string.meeting_nickname_long)});
        mConfirm.setOnClickListener(this);
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        String name = mNameEdit.getText().toString();
        // An invalid name keeps the dialog open; checkDataValid has already toasted the reason.
        if (!checkDataValid(name)) {
            return;
        }
        mCallback.callback(name);
        dismiss();
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    public void setmCallback(Callback<String> callback) {
        this.mCallback = callback;
    }

    protected boolean checkDataValid(String name) {
        // The result is treated as a message resource id. Any positive value is toasted and
        // rejects the name, while zero or less accepts it.
        int msg = RtcErrorHandler.checkNameValid(name);
        if (msg > 0) {
            ToastUtil.showTV(msg);
            return false;
        }
        return true;
    }

    /**
     * 把名称显示在输入框中
     *
     * @param name
     */
    public void setName(String name) {
        mNameEdit.setText(name);
        // Focus, cursor placement and the keyboard request run 100 ms after the text is set,
        // posted on the edit's message queue.
        mNameEdit.postDelayed(this::activeInputMethod, 100);
    }

    private void activeInputMethod() {
        mNameEdit.requestFocus();
        mNameEdit.requestFocusFromTouch();
        String text = mNameEdit.getText().toString();
        // Puts the cursor after the last character; for example "abc" gives position 3 and empty
        // text gives 0.
        int endPos = (TextUtils.isEmpty(text) ? 0 : text.length());
        mNameEdit.setSelection(endPos);
        mInputMethodManager.showSoftInput(mNameEdit, 0);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden with the edit's window token while the window still exists,
        // before super.dismiss removes it.
        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
        super.dismiss();
    }

}
