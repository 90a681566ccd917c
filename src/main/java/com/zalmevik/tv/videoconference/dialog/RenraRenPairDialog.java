/*
 * Pairs a USB display device handled by UsbDisplayHelper with the network this device is on. A
 * background task checks the connection: on Wi-Fi it fills in the current SSID and password for
 * the user to submit, and on Ethernet it opens a hotspot and submits its credentials at once. With
 * neither connection nothing further happens. A PairCallback installed on RenraRenCapture switches
 * between the input form and a status line as the USB state changes, and it closes the dialog when
 * configuration succeeds. Dismiss puts the default callback back.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.capture.RenraRenCapture;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.WifiUtil;
import com.renraren.usbdisplay.sdk.UsbDisplayHelper;

public class RenraRenPairDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "RenraRenPairDialog";


    private LinearLayout mInputLl;

    private EditText mSsidEt, mPwdEt;

    private FocusButton mSubmitBtn;

    private TextView mStatusTv;

    private boolean mIsWifi;

    public RenraRenPairDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_share_pair);
        initView();
    }

    private void initView() {
        mInputLl = findViewById(R.id.ll_pair_input);
        mSsidEt = findViewById(R.id.et_pair_ssid);
        mPwdEt = findViewById(R.id.et_pair_passwd);
        mSubmitBtn = findViewById(R.id.btn_submit);
        mStatusTv = findViewById(R.id.tv_pair_status);

        mSubmitBtn.setOnClickListener(this);


        // Network checks, reading Wi-Fi credentials and opening the hotspot run off the main
        // thread, so every view change from here goes through postTaskInMain.
        TaskService.getInstance().doBackTask(() -> {
            if (NetworkUtil.isWifiConnected()) {
                // Set before initInput so that refreshUsb, when it later runs on the main thread,
                // reads the right mode.
                mIsWifi = true;
                initInput();
                WifiUtil.Wifi wifiInfo = WifiUtil.readCurrentWifi();
                if (wifiInfo != null) {
                    TaskService.getInstance().postTaskInMain(() -> {
                        mSsidEt.setText(wifiInfo.ssid);
                        mPwdEt.setText(wifiInfo.password);
                    });
                }
            } else if (NetworkUtil.isEthConnected()) {
                mIsWifi = false;
                initInput();
                // In this branch the hotspot supplies the SSID and password and no input form is
                // offered. A null result means nothing is submitted.
                WifiUtil.Wifi hotspot = WifiUtil.openWifiAp(true);
                if (hotspot != null) {
                    TaskService.getInstance().postTaskInMain(() -> {
                        submit(hotspot.ssid, hotspot.password);
                    });
                }
            }
        });

    }

    private void initInput() {
        // Sets the form from the current USB state before the callback takes over later updates.
        refreshUsb(UsbDisplayHelper.getInstance().isUsbReady());
        RenraRenCapture.setPairCallback(new RenraRenCapture.PairCallback() {
            @Override
            public void onUsbAttach(boolean enable) {
                // Any attach event hides the form; only an attach with enable set also shows the
                // waiting text in the status line.
                refreshUsb(false);
                if (enable) {
                    TaskService.getInstance().postTaskInMain(() -> mStatusTv.setText(R.string.pair_wating));
                }
            }

            @Override
            public void onUsbReady() {
                refreshUsb(true);
            }

            @Override
            public void onUsbConfigured() {
                ToastUtil.showTV(R.string.pair_success);
                // The loading indicator and the dialog are closed on the main thread, whatever
                // thread this callback arrives on.
                TaskService.getInstance().postTaskInMain(() -> {
                    dismissLoadingDialog();
                    dismiss();
                });
            }
        });
    }

    /**
     * Posts to the main thread, so it can be called from the background task and from USB
     * callbacks. With true, the form is shown only in Wi-Fi mode; in Ethernet mode nothing changes
     * and the last visibility stays. With false, the form is hidden and the status line is shown.
     */
    private void refreshUsb(boolean enable) {
        TaskService.getInstance().postTaskInMain(() -> {
            LogUtil.i(TAG, "refreshUsb:", enable, ", wifi:", mIsWifi);
            if (enable) {
                if (mIsWifi) {
                    mInputLl.setVisibility(View.VISIBLE);
                    mStatusTv.setVisibility(View.GONE);
                }
            } else {
                mInputLl.setVisibility(View.GONE);
                mStatusTv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        submit(mSsidEt.getText().toString(), mPwdEt.getText().toString());
    }

    private void submit(String ssid, String passwd) {

        // The loading indicator is closed in onUsbConfigured once pairing succeeds.
        showLoadingDialog();

        String ip = BaseUtil.getNetIp();
        LogUtil.i(TAG, "submit:", ssid, ", ip:", ip);
        UsbDisplayHelper.getInstance().requestConfig(ssid, passwd, ip);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores the default callback so USB events after the dialog closes no longer reach its
        // views.
        RenraRenCapture.setPairCallback(RenraRenCapture.defaultPairCallback);
    }


    @Override
    protected boolean showBack() {
        return true;
    }
}
