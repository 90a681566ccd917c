/*
 * Drives the TV sign-in screen, where three tabs (verification code, password, OA account) share
 * one phone field and one password field. When a tab gains focus, onFocusChange sets mLoginType
 * and changes the fields' hints, filters and input types and the buttons. onClick checks the input
 * and starts the request on a background task. The login listener then closes the screen or shows
 * the error. onKey moves D-pad focus between fields and tabs, and the "mode" intent extra decides
 * which tabs show and which one gets focus first.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.dialog.LoadingDialog;
import com.zalmevik.tv.videoconference.dialog.LoginFailExceedDialog;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginErrorHandler;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseTvActivity implements View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "LoginActivity";

    private TextView mPwsLoginBtn;
    TextView mVerLoginBtn;
    private TextView mOaLoginBtn;
    EditText mPhoneEdit;
    private EditText mPwsEdit;
    private FocusButton mGetVerBtn;
    private FocusButton mLoginBtn;
    private FocusButton mAgreementBtn;
    /**
     * Starts at NONE, so the first tab to gain focus always passes the same-type check in
     * onFocusChange and applies its field setup.
     */
    private int mLoginType = LoginType.NONE;
    private TextView mTitleTv;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mPwsLoginBtn = findViewById(R.id.btn_pws_login);
        mVerLoginBtn = findViewById(R.id.btn_verifica_login);
        mOaLoginBtn = findViewById(R.id.btn_oa_login);

        mPhoneEdit = findViewById(R.id.edit_phone);
        mPwsEdit = findViewById(R.id.edit_password);
        mGetVerBtn = findViewById(R.id.btn_get_verification);
        mLoginBtn = findViewById(R.id.btn_login);
        mAgreementBtn = findViewById(R.id.btn_agreement);
        mTitleTv = findViewById(R.id.tv_title);

        mPwsLoginBtn.setOnFocusChangeListener(this);
        // When TvUtil.isZigongPolice() is true, the verification and OA tabs are hidden and get no
        // focus listener, so the OA setup is applied by calling onFocusChange directly.
        if (TvUtil.isZigongPolice()) {
            mVerLoginBtn.setVisibility(View.INVISIBLE);
            mOaLoginBtn.setVisibility(View.INVISIBLE);
            onFocusChange(mOaLoginBtn, true);
        } else {
            mVerLoginBtn.setOnFocusChangeListener(this);
            mOaLoginBtn.setOnFocusChangeListener(this);
        }

        mGetVerBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mAgreementBtn.setOnClickListener(this);

        mPhoneEdit.setOnKeyListener(this);
        mPwsEdit.setOnKeyListener(this);
        mLoginBtn.setOnKeyListener(this);
        mAgreementBtn.setOnKeyListener(this);
        mGetVerBtn.setOnKeyListener(this);

        // When either text field gains focus, the soft keyboard is requested implicitly.
        View.OnFocusChangeListener fucusListener = (view, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //显示输入法
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        mPhoneEdit.setOnFocusChangeListener(fucusListener);
        mPwsEdit.setOnFocusChangeListener(fucusListener);

        Intent intent = getIntent();
        // A missing intent or a missing "mode" extra behaves like Mode.ALL.
        if (intent == null || intent.getSerializableExtra("mode") == null) {
            mVerLoginBtn.requestFocus();
            mTitleTv.setText(R.string.login_or_register);
            return;
        }
        // The extra is read back as a Serializable and unboxed to int.
        @Mode int mode = (int) intent.getSerializableExtra("mode");
        switch (mode) {
            case Mode.ALL:
            default:
                mVerLoginBtn.requestFocus();
                mTitleTv.setText(R.string.login_or_register);
                break;
            // The OA tab is focused before all tabs are hidden. This leaves the form in OA mode,
            // with no visible tab to switch away from it.
            case Mode.ONLY_OA:
                mOaLoginBtn.requestFocus();
                mVerLoginBtn.setVisibility(View.GONE);
                mPwsLoginBtn.setVisibility(View.GONE);
                mOaLoginBtn.setVisibility(View.GONE);
                mTitleTv.setText(R.string.oa_account_login_2);
                break;
            // ONLY_PUBLIC hides only the OA tab; the verification tab gets first focus, as in ALL.
            case Mode.ONLY_PUBLIC:
                mOaLoginBtn.setVisibility(View.GONE);
                mVerLoginBtn.requestFocus();
                mTitleTv.setText(R.string.login_or_register);
                break;
        }
    }

    /**
     * Highlights tabs on both focus gain and focus loss, but switches mode only on gain. Focusing
     * the tab of the current mode again returns early, so typed text is not cleared.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        LogUtil.i(TAG, "onFocusChange:", view, ", focus:", hasFocus);
        int id = view.getId();
        if (id == R.id.btn_pws_login) {
            setTabButtonFocus(mPwsLoginBtn, hasFocus);
        } else if (id == R.id.btn_verifica_login) {
            setTabButtonFocus(mVerLoginBtn, hasFocus);
        } else if (id == R.id.btn_oa_login) {
            setTabButtonFocus(mOaLoginBtn, hasFocus);
        }
        if (hasFocus) {
            if (id == R.id.btn_pws_login) {
                if (mLoginType == LoginType.PASSWORD) {
                    return;
                }
                mLoginType = LoginType.PASSWORD;
                mPhoneEdit.setHint(R.string.input_phone_number_hint);
                mPhoneEdit.setText("");
            } else if (id == R.id.btn_verifica_login) {
                if (mLoginType == LoginType.VERIFICATION) {
                    return;
                }
                mLoginType = LoginType.VERIFICATION;
                mPhoneEdit.setHint(R.string.input_phone);
                mPhoneEdit.setText("");
            } else if (id == R.id.btn_oa_login) {
                if (mLoginType == LoginType.OA) {
                    return;
                }
                mLoginType = LoginType.OA;
                // The saved OA account is filled in through post. It therefore runs after this
                // call returns, once the 40-character filter and plain-text input type below are
                // set on the phone field. The cursor is then placed at the end of the text.
                mPhoneEdit.post(() -> {
                    String oaAccount = SPUtil.getInstance().getOAAccount();
                    mPhoneEdit.setText(oaAccount);
                    mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                    mPhoneEdit.setHint(TvUtil.isZigongPolice() ? getString(R.string.account_login_hint, getString(R.string.ju_meet_zigong)) : getString(R.string.oa_account_login_hint));
                });
            }
            // Every mode switch clears the password field. Verification and password modes also
            // clear the phone field, while the OA tab refills it with the stored account.
            mPwsEdit.setText("");
            boolean verLogin = id == R.id.btn_verifica_login;
            mPwsEdit.setHint(verLogin ? R.string.input_verification_code : R.string.input_password);
            // Verification mode allows a 6-digit numeric code and an 11-digit numeric phone
            // number. Password and OA modes allow 40 characters of text, with the second field
            // masked as a password.
            mPwsEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(verLogin ? 6 : 40)});
            mPwsEdit.setInputType(verLogin ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mGetVerBtn.setVisibility(verLogin ? View.VISIBLE : View.GONE);
            mPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(verLogin ? 11 : 40)});
            mPhoneEdit.setInputType(verLogin ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            mLoginBtn.setText(verLogin ? R.string.login_or_register : R.string.login);
        }
    }

    /**
     * On focus gain, every tab is deselected and reset to white, then the given tab is selected
     * and tinted. On focus loss the tab stays selected with white text, so the current mode stays
     * marked while focus is in the form.
     */
    private void setTabButtonFocus(TextView button, boolean hasFocus) {
        if (hasFocus) { //先清除所有选项的选中状态
            mPwsLoginBtn.setSelected(false);
            mVerLoginBtn.setSelected(false);
            mOaLoginBtn.setSelected(false);

            mPwsLoginBtn.setTextColor(getResources().getColor(R.color.white));
            mVerLoginBtn.setTextColor(getResources().getColor(R.color.white));
            mOaLoginBtn.setTextColor(getResources().getColor(R.color.white));
        }

        button.setSelected(true);
        button.setTextColor(getResources().getColor(hasFocus ? R.color.color_00697e : R.color.white));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_get_verification) {
            String phone = mPhoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTV(R.string.input_phone);
                return;
            }
            if (!CommonUtils.isPhoneValid(phone)) {
                ToastUtil.showTV(R.string.phone_error);
                return;
            }
            // While the request runs, the button is disabled and made unfocusable, and focus moves
            // to the code field so it does not rest on a disabled button. setVerBtnEnabled undoes
            // this on failure.
            mGetVerBtn.setEnabled(false);
            mPwsEdit.requestFocus();
            mGetVerBtn.setFocusable(false);
            TaskService.getInstance().doBackTask(() -> getVerification(phone));
        } else if (view.getId() == R.id.btn_login) {
            String name = mPhoneEdit.getText().toString();
            String pws = mPwsEdit.getText().toString();

            // The empty-field checks differ only in the toast text. With TvUtil.isZigongPolice()
            // the account prompt includes the organisation string; otherwise the prompt follows
            // the current mode.
            if (TvUtil.isZigongPolice()) {
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showTV(getString(R.string.please_enter_org_account, getString(R.string.ju_meet_zigong)));
                    return;
                } else if (TextUtils.isEmpty(pws)) {
                    ToastUtil.showTV(R.string.please_enter_password);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showTV(isVerLogin() ? R.string.input_phone : isPasswordLogin() ? R.string.input_phone_number_hint : R.string.oa_account_login_hint);
                    return;
                } else if (TextUtils.isEmpty(pws)) {
                    ToastUtil.showTV(isVerLogin() ? R.string.input_verification_code : R.string.input_password);
                    return;
                }
            }

            // The length filter already caps the code at 6 digits, so this check rejects shorter
            // codes such as "1234".
            if (mLoginType == LoginType.VERIFICATION && pws.length() != 6) {
                ToastUtil.showTV(getString(R.string.authcode_six));
                return;
            }

            // The loading dialog stays up until a login listener callback dismisses it.
            showLoadingDialog();
            TaskService.getInstance().doBackTask(() -> login(name, pws));
        } else if (view.getId() == R.id.btn_agreement) {
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("mode", 0);
            startActivity(intent);
        }
    }

    /**
     * Does an anonymous sign-in first, and only if it succeeds requests the code for the phone
     * number, passing mGetVerBtn along. Both failure paths re-enable the button.
     */
    private void getVerification(String phone) {
        LoginModule.getInstance().sdkSignInAnonymous(true, new LoginModule.OnResultListener() {
                    @Override
                    public void onSuccessResult(CustomerInfo customerInfo) {
                        LoginModule.getInstance().acquireAuthCode(phone, 0, mGetVerBtn);
                    }

                    @Override
                    public void onErrorResult(ErrorInfo errorInfo) {
                        setVerBtnEnabled();
                        getVerCodeFail(errorInfo);
                    }

                    @Override
                    public void onExceptionResult() {
                        setVerBtnEnabled();
                        ToastUtil.showTV(R.string.net_error_setting);
                    }
                }
        );
    }

    private void getVerCodeFail(ErrorInfo errorInfo) {
        // A null ErrorInfo gives a generic failure text; otherwise LoginErrorHandler turns the
        // error into a description.
        String desc = errorInfo == null ? getString(R.string.get_verification_code_fail) : LoginErrorHandler.getErrorDesc(this, errorInfo);
        ToastUtil.showTV(desc);
    }

    /**
     * Posted to the button, so the change runs on the UI thread whichever thread the callback
     * arrives on.
     */
    private void setVerBtnEnabled() {
        mGetVerBtn.post(() -> {
            mGetVerBtn.setEnabled(true);
            mGetVerBtn.setFocusable(true);
        });
    }

    private void login(String account, String password) {
        // When TvUtil.useAccountApp() is true, the stored token is copied to the account-app token
        // before signing in.
        if (TvUtil.useAccountApp()) {
            SPUtil.getInstance().setAccountAppToken(SPUtil.getInstance().getToken());
        }
        // Verification mode calls sdkRegisterAuthCode with the phone number and code. The other
        // modes call sdkSignIn with type 1 for password and 2 for OA, and TvUtil.isZigongPolice()
        // forces type 2. For example, the password tab gives 1, but becomes 2 when isZigongPolice
        // is true.
        if (mLoginType == LoginType.VERIFICATION) {
            LoginModule.getInstance().sdkRegisterAuthCode(account, password, "", mLoginListener);
        } else {
            int loginType = mLoginType == LoginType.PASSWORD ? 1 : 2;
            if (TvUtil.isZigongPolice()) {
                loginType = 2;
            }
            LoginModule.getInstance().sdkSignIn(account, password, loginType, mLoginListener);
        }
    }

    LoginModule.OnResultListener mLoginListener = new LoginModule.OnResultListener() {
        @Override
        public void onSuccessResult(CustomerInfo customerInfo) {
            // On success the status is reset to LOGIN and the login is recorded. The CustomerInfo is
            // broadcast on EventBus before the screen closes.
            customerInfo.loginStatus = CustomerInfo.LoginStatus.LOGIN;

            // The saved OA account is what onFocusChange reads back through SPUtil.getOAAccount to
            // prefill the OA tab next time.
            SPUtil.getInstance().setUsedLogin(true);
            TvUtil.setNeedAccountApp(false);
            if (LoginActivity.this.mLoginType == LoginType.OA) {
                String oaAccount = LoginActivity.this.mPhoneEdit.getText().toString();
                SPUtil.getInstance().setOAAccount(oaAccount);
            }
            EventBus.getDefault().post(customerInfo);
            dismissLoadingDialog();
            finish();
        }

        @Override
        public void onErrorResult(ErrorInfo errorInfo) {
            LoginActivity.this.loginFail(errorInfo);
        }

        @Override
        public void onExceptionResult() {
            // A network exception only closes the dialog and shows the network-settings toast; the
            // screen stays open for another try.
            dismissLoadingDialog();
            ToastUtil.showTV(R.string.net_error_setting);
        }
    };

    private void loginFail(ErrorInfo errorInfo) {
        dismissLoadingDialog();
        String desc;
        if (errorInfo == null) {
            desc = getString(R.string.login_fail);
        } else {
            // Error code 202080 shows a LoginFailExceedDialog instead of a toast. Its ok() focuses
            // the verification tab, which clears the phone field through onFocusChange when
            // switching from another mode. It then posts the typed account back into the field.
            if ("202080".equals(errorInfo.getErrorCode())) {
                runOnUiThread(() -> new LoginFailExceedDialog(LoginActivity.this) {
                    @Override
                    public void ok() {
                        String account = mPhoneEdit.getText().toString();
                        mVerLoginBtn.requestFocus();
                        mPhoneEdit.post(() -> {
                            mPhoneEdit.setText(account);
                        });
                    }
                }.show());

                return;
            }
            desc = LoginErrorHandler.getErrorDesc(LoginActivity.this, errorInfo);
        }
        ToastUtil.showTV(desc);
    }

    /**
     * Does not show the dialog while the activity is finishing or destroyed, since its window is
     * going away. The dialog is created once and reused.
     */
    private void showLoadingDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(LoginActivity.this);
        }
        mLoadingDialog.show();
    }

    /**
     * Runs on the UI thread, so listener callbacks can call it from any thread. Does nothing when
     * the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    public boolean isPasswordLogin() {
        return mLoginType == LoginType.PASSWORD;
    }

    public boolean isVerLogin() {
        return mLoginType == LoginType.VERIFICATION;
    }

    /**
     * Handles only key-down events. Returning true consumes the key; returning false lets the
     * default focus search and cursor movement run.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // In verification mode, Down from the phone field jumps to the get-code button,
                // which is visible only in that mode.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int id = v.getId();
                    if (id == R.id.edit_phone) {
                        if (mLoginType == LoginType.VERIFICATION) {
                            mGetVerBtn.requestFocus();
                            return true;
                        }
                    }
                    break;
                // Left on the login or agreement button is blocked with a shake.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (v.getId() == R.id.btn_login || v.getId() == R.id.btn_agreement) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v.getId() == R.id.rl_camera_switch) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }

                    // In a text field, Right is allowed while the cursor can still move, and
                    // blocked with a shake once the cursor is at the end. For example, with "138"
                    // typed and the cursor after "8", the key is consumed. The password field gets
                    // this check only outside verification mode.
                    if (v.getId() == R.id.edit_phone) {
                        if (mPhoneEdit.getSelectionEnd() == mPhoneEdit.getText().length()) {
                            ViewUtil.shakeHorizontal(v);
                            return true;
                        }
                        break;
                    }
                    if (v.getId() == R.id.edit_password && mLoginType != LoginType.VERIFICATION) {
                        if (mPwsEdit.getSelectionEnd() == mPwsEdit.getText().length()) {
                            ViewUtil.shakeHorizontal(v);
                            return true;
                        }
                        break;
                    }
                    // These buttons have nothing to their right, so Right is blocked with a shake.
                    if (v.getId() == R.id.btn_login || v.getId() == R.id.btn_agreement || v.getId() == R.id.btn_get_verification) {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    id = v.getId();
                    // Up from the phone field returns focus to the tab of the current mode. In
                    // NONE mode the key is still consumed, with no focus change.
                    if (id == R.id.edit_phone) {
                        if (mLoginType == LoginType.VERIFICATION) {
                            mVerLoginBtn.requestFocus();
                        } else if (mLoginType == LoginType.PASSWORD) {
                            mPwsLoginBtn.requestFocus();
                        } else if (mLoginType == LoginType.OA) {
                            mOaLoginBtn.requestFocus();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * Values for mLoginType. PASSWORD is 0 but is sent to sdkSignIn as type 1 in login.
     */
    public @interface LoginType {
        int NONE = -1;
        int VERIFICATION = 1;
        int PASSWORD = 0;
        int OA = 2;
    }

    /**
     * Values of the "mode" intent extra read in initView; unknown values fall back to ALL.
     */
    public @interface Mode {
        int ALL = 0;
        int ONLY_OA = 1;
        int ONLY_PUBLIC = 2;
    }

}
