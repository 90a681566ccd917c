/*
 * Collects a password from an on-screen KeyboardGridView and returns it through ConfirmCallback.
 * Key presses arrive in callBack and rebuild the EditText text. The confirm button checks the
 * length before calling confirm, and a back press calls cancel. dismiss empties the field so the
 * next show starts blank.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.keyboard.KeyBoardAdapter;
import com.zalmevik.tv.videoconference.widget.keyboard.KeyData;
import com.zalmevik.tv.videoconference.widget.keyboard.KeyType;
import com.zalmevik.tv.videoconference.widget.keyboard.KeyboardGridView;

public class PasswordInputDialog extends BaseDialog implements View.OnClickListener, KeyBoardAdapter.InputCallBack {

    EditText mPasswordEdit;
    KeyboardGridView mKeyboardView;
    FocusButton mConfirm;
    private ConfirmCallback mConfirmCallback;
    View mRootView;

    public PasswordInputDialog(@NonNull Context context, ConfirmCallback callback) {
        super(context);
        mConfirmCallback = callback;
        // Views are bound in the constructor, so every field is ready as soon as the dialog object
        // exists.
        setContentView(R.layout.password_input_dialog);
        mRootView = findViewById(R.id.root_view);
        mPasswordEdit = findViewById(R.id.password_edit);
        mKeyboardView = findViewById(R.id.keyboard);
        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mKeyboardView.setInputCallback(this);

        if(TvUtil.isXZTW()) {
            mRootView.setBackgroundResource(R.drawable.bg_default_blur);
        }
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        String password = mPasswordEdit.getText().toString();
        // Fewer than four characters is refused with a toast and nothing is reported: "123" fails,
        // "1234" passes. No upper bound is checked here.
        if (TextUtils.isEmpty(password) || password.length() < 4) {
            ToastUtil.showTV(R.string.input_password_tip_4_6);
            return;
        }
        // confirm does not dismiss the dialog itself.
        if (mConfirmCallback != null) {
            mConfirmCallback.confirm(password);
        }
    }

    @Override
    public void callBack(KeyData data) {
        // Each key rebuilds the whole string from the field and writes it back.
        String password = mPasswordEdit.getText().toString();
        switch (data.type) {
            default:
                // any other key type appends its text
                password += data.text;
                mPasswordEdit.setText(password);
                break;
            case KeyType.DELETE:
                if (!TextUtils.isEmpty(password)) {
                    // Deleting from "12" gives "1" and from "1" gives ""; on an empty field, "" is
                    // written again.
                    if (password.length() == 1) {
                        password = "";
                    } else {
                        password = password.substring(0, password.length() - 1);
                    }
                }
                mPasswordEdit.setText(password);
                break;
            case KeyType.CLEAR:
                password = "";
                mPasswordEdit.setText(password);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancel fires only on a back press, not on dismiss.
        if (mConfirmCallback != null) {
            mConfirmCallback.cancel();
        }
    }

    public void clearPassword(){
        mPasswordEdit.setText("");
    }

    @Override
    public void dismiss() {
        // Clearing before dismissing keeps the typed password from showing on the next show.
        mPasswordEdit.setText("");
        super.dismiss();
    }

    public interface ConfirmCallback {
        void confirm(String password);
        void cancel();
    }
}
