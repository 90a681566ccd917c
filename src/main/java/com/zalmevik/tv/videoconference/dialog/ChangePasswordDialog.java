/*
 * Resets the account password with an SMS verification code sent to the phone number stored in
 * SPUtil. show fills the phone label and clears the three inputs. The get-code button checks the
 * number and the network, disables itself, and asks LoginModule for a code on a background task.
 * Submit checks the code length, then that a password is present, that both entries match, the
 * 6–15 length, and CommonUtils.isPassword, in that order, before calling LoginModule behind a
 * loading dialog. Success toasts, clears the fields and dismisses on the UI thread; failure toasts
 * an error and clears only the code field.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordDialog extends BaseDialog implements View.OnClickListener {
    private TextView mPhoneTv;
    private EditText mVerEdit;
    private EditText mPwdEdit;
    private EditText mPwdAgainEdit;
    private FocusButton mGetVerBtn;
    private FocusButton mSubmitBtn;

    public ChangePasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_password);
        initView();
    }

    private void initView() {
        mPhoneTv = findViewById(R.id.tv_phone);
        mVerEdit = findViewById(R.id.edit_verification);
        mPwdEdit = findViewById(R.id.edit_password);
        mPwdAgainEdit = findViewById(R.id.edit_password_again);

        mGetVerBtn = findViewById(R.id.btn_get_verification);
        mSubmitBtn = findViewById(R.id.btn_submit);

        mGetVerBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);


        // On both password fields, D-pad up or down on key-down moves focus to the nearest view in
        // that direction. The event is consumed only when such a view exists and accepts focus;
        // otherwise normal key handling continues.
        View.OnKeyListener onKeyListener = (v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                View view = v.focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP);
                return view != null && view.requestFocus();
            }
            return false;
        };
        mPwdEdit.setOnKeyListener(onKeyListener);
        mPwdAgainEdit.setOnKeyListener(onKeyListener);

        // 禁止输入汉字
        InputFilter pwdFilter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the inserted text and returning null keeps it unchanged. Any
            // inserted chunk with a character outside '!'–'~', such as a space or a Chinese
            // character, is rejected whole. For a deletion the source is empty, and returning ""
            // leaves the deletion as it is.
            if (!matchesInput(source)) {
                return "";
            }
            return null;
        };
        mPwdEdit.setFilters(new InputFilter[]{pwdFilter});
        mPwdAgainEdit.setFilters(new InputFilter[]{pwdFilter});
    }

    public boolean matchesInput(CharSequence s) {
        // Needs one or more characters from '!' to '~', which is printable ASCII without the
        // space; for example "abc1!" matches, while "a b" and "" do not.
        Pattern regex = Pattern.compile("^[!-~]+$");
        Matcher matcher = regex.matcher(s);
        return matcher.matches();
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Reloaded on every show, so a reopened dialog starts blank with the currently stored
        // phone.
        String number = SPUtil.getInstance().getPhone();
        mPhoneTv.setText(number);
        mVerEdit.setText("");
        mPwdEdit.setText("");
        mPwdAgainEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_verification) {
            String phone = mPhoneTv.getText().toString();
            if (!checkPhone(phone)) {
                return;
            }
            if (!NetworkUtil.isNetWorkAvailable()) {
                ToastUtil.showTV(getContext().getString(R.string.net_error_setting));
                return;
            }
            // The button is disabled and made unfocusable before the request, and the button
            // itself is passed to acquireAuthCode along with the phone and 1.
            mGetVerBtn.setEnabled(false);
            mGetVerBtn.setFocusable(false);
            // Focus moves to the code field because the button can no longer hold it.
            mVerEdit.requestFocus();
            TaskService.getInstance().doBackTask(() -> {
                LoginModule.getInstance().acquireAuthCode(phone, 1, mGetVerBtn);
            });
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        String code = mVerEdit.getText().toString();
        // Passwords are trimmed but the code is not, so surrounding spaces count toward the
        // six-character code check.
        String password = mPwdEdit.getText().toString().trim();
        String passwordAgain = mPwdAgainEdit.getText().toString().trim();
        String phone = SPUtil.getInstance().getPhone();

        // Checks stop at the first failure, each with its own toast. For example, code "12345"
        // fails here before the passwords are looked at, and matching 5-character passwords fail
        // the 6–15 length check.
        if (6 != code.length()) {
            ToastUtil.showTV(getContext().getString(R.string.authcode_six));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showTV(R.string.pwd_check_null);
            return;
        } else if (!password.equals(passwordAgain)) {
            ToastUtil.showTV(R.string.pwd_check_not_equal);
            return;
        } else if (password.length() < 6 || password.length() > 15) {
            ToastUtil.showTV(R.string.pwd_rule_hint_short);
            return;
        } else if (!CommonUtils.isPassword(password)) {
            ToastUtil.showTV(R.string.pwd_incorrect);
            return;
        }
        // The phone is read from SPUtil again rather than from the label, though show filled the
        // label from the same source.
        modifyPwd(phone, code, password);
    }

    /**
     * 修改密码
     *
     * @param phoneNumber
     * @param msgCode
     * @param password
     */
    private void modifyPwd(String phoneNumber, String msgCode, String password) {
        showLoadingDialog();
        LoginModule.getInstance().sdkModifyPasswordByAuthCode(phoneNumber, msgCode, password, new LoginModule.OnResultListener() {

            @Override
            public void onSuccessResult(CustomerInfo customerInfo) {
                ToastUtil.showTV(R.string.modify_password_success);
                // Field clearing and dismiss are posted to the UI thread, while
                // dismissLoadingDialog is called directly on the thread that runs this callback.
                TaskService.getInstance().runOnUiThread(() -> {
                    mVerEdit.setText("");
                    mPwdAgainEdit.setText("");
                    mPwdEdit.setText("");
                    dismiss();
                });
                dismissLoadingDialog();
            }

            @Override
            public void onErrorResult(ErrorInfo error) {
                changePwdFail(error);
            }
        });
    }

    /**
     * 校验手机号
     *
     * @param phoneNumber
     * @return
     */
    private boolean checkPhone(String phoneNumber) {
        // Empty and malformed numbers get different toasts; the result is true only when
        // CommonUtils.isPhoneValid accepts the number.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showTV(R.string.input_phone);
            return false;
        } else if (!CommonUtils.isPhoneValid(phoneNumber)) {
            ToastUtil.showTV(getContext().getString(R.string.phone_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 修改密码异常
     *
     * @param errorInfo
     */
    private void changePwdFail(ErrorInfo errorInfo) {
        dismissLoadingDialog();
        // A null error gets the generic failure text; otherwise LoginErrorHandler turns the error
        // into a description.
        ToastUtil.showTV(null == errorInfo ? getContext().getString(R.string.modify_password_fail) : LoginErrorHandler.getErrorDesc(getContext(), errorInfo));
        // 修改失败时，重置验证码输入框文本
        TaskService.getInstance().runOnUiThread(() -> mVerEdit.setText(""));
    }
}
