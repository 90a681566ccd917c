/*
 * Asks for a phone number and a six-digit code to bind or change the account phone. The get-code
 * button checks the number and the network, disables itself, and requests a code in the
 * background, passing the button to LoginModule. Submit checks both fields, shows the loading
 * dialog and calls the modify-phone request in the background. On success it stores the phone,
 * shows a toast, and clears and dismisses on the UI thread. Errors go to bindFail.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginErrorHandler;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {
    EditText mPhoneEdit;

    private FocusButton mSubmitBtn, mGetVerBtn;
    EditText mVerEdit;

    private TextView mTitleTv;

    /**
     * Read from LoginModule in initView. It picks the bind or the modify wording for the title and
     * for the result toasts.
     */
    boolean mNeedBindPhone;

    public BindPhoneDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone);
        initView();
    }

    private void initView() {
        mPhoneEdit = findViewById(R.id.edit_phone);
        mTitleTv = findViewById(R.id.tv_title);
        mVerEdit = findViewById(R.id.edit_verification);
        mGetVerBtn = findViewById(R.id.btn_get_verification);
        mSubmitBtn = findViewById(R.id.btn_submit);
        mGetVerBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mNeedBindPhone = LoginModule.getInstance().getNeedBindPhone();
        mTitleTv.setText(mNeedBindPhone ? R.string.bind_phone_num : R.string.modify_phone_num);
    }

    @Override
    public void show() {
        // The phone field is cleared after super.show. On the first show this comes after onCreate
        // has already run, so the field is set by then.
        super.show();
        if (mPhoneEdit != null) {
            mPhoneEdit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification:
                String strPhone = mPhoneEdit.getText().toString().trim();
                if (!checkPhone(strPhone)) {
                    return;
                }
                if (!NetworkUtil.isNetWorkAvailable()) {
                    ToastUtil.showTV(getContext().getString(R.string.net_error_setting));
                    return;
                }

                // The button is disabled and made unfocusable so the code cannot be requested
                // again from here, and focus moves to the code field. This dialog never re-enables
                // the button, which is handed to acquireAuthCode.
                mGetVerBtn.setEnabled(false);
                mGetVerBtn.setFocusable(false);
                mVerEdit.requestFocus();
                TaskService.getInstance().doBackTask(() -> LoginModule.getInstance().acquireAuthCode(strPhone, 0, mGetVerBtn));
                break;
            case R.id.btn_submit:
                String strPhoneSubmit = mPhoneEdit.getText().toString().trim();
                if (!checkPhone(strPhoneSubmit)) {
                    return;
                }
                String strVerification = mVerEdit.getText().toString().trim();
                // The code must be exactly 6 characters after trimming, so "12345" is rejected
                // before any request is made.
                if (strVerification.length() != 6) {
                    ToastUtil.showTV(getContext().getString(R.string.authcode_six));
                    return;
                }
                showLoadingDialog();
                TaskService.getInstance().doBackTask(() ->
                        LoginModule.getInstance().sdkModifyPhoneByAuthCode(strPhoneSubmit, strVerification,
                                new LoginModule.OnResultListener() {
                                    @Override
                                    public void onSuccessResult(CustomerInfo user) {
                                        SPUtil.getInstance().setPhone(strPhoneSubmit);
                                        ToastUtil.showTV(mNeedBindPhone ? R.string.bind_phone_num_success : R.string.modify_phone_num_success);
                                        // The view updates are posted to the UI thread because the
                                        // callback comes from the background request.
                                        TaskService.getInstance().runOnUiThread(() -> {
                                            mPhoneEdit.setText("");
                                            mVerEdit.setText("");
                                            dismiss();
                                        });
                                        dismissLoadingDialog();
                                    }

                                    @Override
                                    public void onErrorResult(ErrorInfo errorInfo) {
                                        bindFail(errorInfo);
                                    }
                                })
                );
                break;
        }
    }

    /**
     * With a null error, the generic bind or modify failure text is shown; otherwise
     * LoginErrorHandler supplies the text. Only the code field is cleared, so the phone number
     * stays for a retry.
     */
    final void bindFail(ErrorInfo errorInfo) {
        dismissLoadingDialog();
        String tip;
        if (errorInfo == null) {
            tip = getContext().getString(mNeedBindPhone ? R.string.bind_phone_num_fail : R.string.modify_phone_num_fail);
        } else {
            tip = LoginErrorHandler.getErrorDesc(getContext(), errorInfo);
        }
        ToastUtil.showTV(tip);

        TaskService.getInstance().runOnUiThread(() -> mVerEdit.setText(""));
    }

    /**
     * An empty number and an invalid number each show their own toast and return false, and the
     * empty case is checked first.
     */
    private boolean checkPhone(String strPhone) {
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.showTV(R.string.input_phone);
            return false;
        }
        if (!CommonUtils.isPhoneValid(strPhone)) {
            ToastUtil.showTV(getContext().getString(R.string.phone_error));
            return false;
        }
        return true;
    }

    @Override
    protected boolean showBack() {
        return true;
    }
}
