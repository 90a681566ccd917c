/*
 * Dialog asking for the password of a secured Wi-Fi network. setScanResult shows the network's
 * name and signal level. The submit button is enabled only once the password has at least 8
 * characters, and submitting passes the text and ScanResult to onSubmit. setScanResult uses the
 * views built in onCreate, so it must be called after that.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.WifiLevelLayout;

public class SettingWifiPasswordDialog extends BaseDialog {

    private static final String TAG = SettingWifiPasswordDialog.class.getSimpleName();

    private EditText mPasswdEt;
    private TextView  mWifiNameTv, mCancelBtn, mSubmitBtn;
    private CheckBox mShowPasswordCb;
    private WifiLevelLayout mWifiLevel;
    private ScanResult mScanResult;

    public SettingWifiPasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_password);
        initView();
    }

    private void initView() {

        mPasswdEt = findViewById(R.id.et_password);
        mWifiLevel = findViewById(R.id.layout_wifi_level);
        mWifiNameTv = findViewById(R.id.tv_wifi_name);
        mCancelBtn = findViewById(R.id.fb_cancel);
        mSubmitBtn = findViewById(R.id.fb_submit);
        mShowPasswordCb = findViewById(R.id.cb_show_password);

        mCancelBtn.setOnClickListener(v -> {
            dismiss();
        });

        mSubmitBtn.setOnClickListener(v -> {
            onSubmit(mPasswdEt.getText().toString(), mScanResult);
        });

        mPasswdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a threshold of 8, seven characters leave submit disabled and unfocusable,
                // and eight enable it.
                boolean enable = s.toString().length() >= 8;
                mSubmitBtn.setEnabled(enable);
                mSubmitBtn.setFocusable(enable);
            }
        });
        // Checked shows the password as plain text; unchecked masks it again.
        mShowPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPasswdEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Clearing the password also runs the watcher, which disables submit until 8 characters are
     * typed again.
     */
    public void setScanResult(ScanResult result) {
        mScanResult = result;
        mWifiLevel.setWifi(result);
        mWifiNameTv.setText(result.SSID);
        mPasswdEt.setText("");
    }

    public void clear () {
        mPasswdEt.setText("");
    }

    /**
     * Empty here, and submitting does not dismiss the dialog, so any handling comes from an
     * override.
     */
    public void onSubmit(String passwd, ScanResult result) {

    }
}
