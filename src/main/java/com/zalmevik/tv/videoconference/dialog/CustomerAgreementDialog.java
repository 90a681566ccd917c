/*
 * Shows the service and privacy agreement text and waits for the user to accept or decline it. The
 * content string has the app's label substituted in, and the service and privacy phrases inside it
 * become clickable spans that open AgreementActivity with mode 1 or 2. Confirm stores the
 * agreement in SPUtil and resumes EnterActivity's update check, while cancel quits through
 * EnterActivity.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.AgreementActivity;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.TvUtil;

/**
 * 协议弹框
 */
public class CustomerAgreementDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "CustomerAgreementDialog";

    private EnterActivity mEnterActivity;
    /**
     * 关闭弹框
     */
    private FocusButton cancelButton;

    /**
     * 确定
     */
    private FocusButton confirmButton;

    private TextView mContentTv;


    /**
     * The EnterActivity is kept so the buttons can call back into it and AgreementActivity can be
     * started from it.
     */
    public CustomerAgreementDialog(@NonNull EnterActivity enterActivity) {
        super(enterActivity);
        mEnterActivity = enterActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_agreement);
        initview();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), because the buttons exist only once onCreate has run; initial
        // focus goes to confirm.
        confirmButton.requestFocus();
    }

    /**
     * The empty body ignores the back key, so the dialog can only close through its buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 初始化布局
     */
    private void initview() {
        cancelButton = findViewById(R.id.fb_cancle);
        confirmButton = findViewById(R.id.fb_confirm);
        mContentTv = findViewById(R.id.tv_agreement_content);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // On Vhd devices cancel is hidden, leaving confirm as the only way out.
        if (TvUtil.isVhd()){
            cancelButton.setVisibility(View.GONE);
        }

        mContentTv.setOnFocusChangeListener((v,hasFocus)->{
            LogUtil.i(TAG,"setOnFocusChangeListener hasFocus:",hasFocus);
            // Gaining focus on the text view triggers a simulated DPAD_UP keystroke through
            // TvUtil.
            if(hasFocus){
                TvUtil.simulateKeystroke(KeyEvent.KEYCODE_DPAD_UP);
            }
        });

        Resources resources = getContext().getResources();
        // The ju_meet text is replaced by the installed app's label, so the span offsets below are
        // searched in the substituted text.
        String content = resources.getString(R.string.contract_content).replace(resources.getString(R.string.ju_meet),
                getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));

        String serviceText = resources.getString(R.string.contract_service);
        String privacyText = resources.getString(R.string.contract_privacy);

        // indexOf finds only the first occurrence, so only that occurrence of each phrase becomes
        // a link.
        int serviceStart = content.indexOf(serviceText);
        int serviceEnd = serviceText.length() + serviceStart;

        int privacyStart = content.indexOf(privacyText);
        int privacyEnd = privacyText.length() + privacyStart;

        SpannableString spannableString = new SpannableString(content);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showAgreement(true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Both links share the same color and drop the default underline.
                ds.setColor(getColor(R.color.color_057c8a));
                ds.setUnderlineText(false);
            }
        }, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showAgreement(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.color_057c8a));
                ds.setUnderlineText(false);
            }
        }, privacyStart,privacyEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContentTv.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive clicks.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showAgreement(boolean mode){
        Intent intent = new Intent(getContext(),AgreementActivity.class);
        // true maps to mode 1 (service agreement), false to mode 2 (privacy).
        intent.putExtra("mode",mode?1:2);
        mEnterActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fb_confirm) {
            LogUtil.i(TAG, "onClick confirm");
            // The dialog closes before the agreement flag is stored and the update check starts.
            dismiss();
            SPUtil.getInstance().setLicenceAgreed(true);
            mEnterActivity.checkUpdate();
        } else if (v.getId() == R.id.fb_cancle) {
            LogUtil.i(TAG, "onClick cancle");
            dismiss();
            // Declining quits through EnterActivity rather than just closing the dialog.
            mEnterActivity.quitMeeting();
        }
    }
}
