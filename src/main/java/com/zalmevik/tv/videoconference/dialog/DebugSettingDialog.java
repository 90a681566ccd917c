/*
 * Builds a debug panel that shows device and login info and offers developer actions. Two toggle
 * buttons flip static display flags on MeetingActivity and relabel themselves from those flags.
 * Other buttons open the app list, system settings, a vendor file browser or launcher, kill the
 * app, or clear its data. The HTTPDNS button cycles a tag, persists it, applies it through
 * BaseUtil and schedules BaseUtil.killSelf after 5 seconds. The remaining controls save an RTC
 * area code and run su commands to bring the eth1 interface up or down.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.RuntimeUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.AppInfoActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.service.LoginModule;

public class DebugSettingDialog extends BaseDialog {
    public static String SP_HTTPDNS = "httpdnssp";
    /**
     * Read once when the dialog is built, then overwritten by each HTTPDNS click so that repeated
     * clicks keep advancing the cycle instead of restarting from the stored value.
     */
    String tag = BaseUtil.getHttpDnsTag();
    TextView mQosTv;
    TextView mActivateTv;
    TextView mInfoTv;
    /**
     * Kept as a single field so a later click can cancel the pending run with removeCallbacks.
     * Example: clicks at 0 s and 3 s leave only one run, which fires at 8 s.
     */
    private Runnable httpdnsR = () -> BaseUtil.killSelf();

    public DebugSettingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debug_setting);
        initView();
    }

    private void initView() {
        // The file and home buttons are hidden on devices other than meeting boxes; their
        // listeners are still attached below but cannot be reached.
        if (!BaseUtil.isMeetingBox()) {
            findViewById(R.id.btn_debug_file).setVisibility(View.GONE);
            findViewById(R.id.btn_debug_home).setVisibility(View.GONE);
        }
        mQosTv = findViewById(R.id.btn_debug_qos);
        mActivateTv = findViewById(R.id.btn_debug_activate);
        mInfoTv = findViewById(R.id.tv_info);
        // The info text is a snapshot taken at creation and is not refreshed while the dialog
        // stays open.
        mInfoTv.setText("deviceId:" + BaseUtil.getDeviceId() + "\ncid:" + SPUtil.getInstance().getCustomerId() + "\npriv:" + LoginModule.getInstance().isPrivateLogin());
        // Sets both toggle labels from the current flags before any click, so they match state
        // left over from an earlier opening.
        updateQos();
        updateActivate();
        mQosTv.setOnClickListener(v -> {
            // The flag is static on MeetingActivity, so the toggle outlives this dialog and is
            // seen by anything in that class that reads it.
            MeetingActivity.SHOW_RESOLUTION = !MeetingActivity.SHOW_RESOLUTION;
            updateQos();
        });
        mActivateTv.setOnClickListener(v -> {
            MeetingActivity.SHOW_ACTIVATE = !MeetingActivity.SHOW_ACTIVATE;
            updateActivate();
        });
        findViewById(R.id.btn_debug_apps).setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), AppInfoActivity.class)));
        findViewById(R.id.btn_debug_setting).setOnClickListener(v -> getContext().startActivity(new Intent(Settings.ACTION_SETTINGS)));
        findViewById(R.id.btn_debug_file).setOnClickListener(v -> {
            // NEW_TASK makes the file browser start in its own task.
            Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A start failure, such as the component not being installed, is only printed; the
            // dialog stays open.
            try {
                // The component is chosen by device check; if neither check matches, nothing is
                // started.
                if (BaseUtil.isVhdT()) {
                    getContext().startActivity(intent.setComponent(
                            new ComponentName("com.droidlogic.FileBrower",
                                    "com.droidlogic.FileBrower.FileBrower")));
                } else if (BaseUtil.isVhd()) {
                    getContext().startActivity(intent.setComponent(
                            new ComponentName("com.mediatek.filemanager",
                                    "com.mediatek.filemanager.FileManagerOperationActivity")));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.btn_debug_home).setOnClickListener(v -> {
            // Only isVhd devices launch launcher3; on others the button does nothing.
            if (BaseUtil.isVhd()) {
                getContext().startActivity(new Intent().setComponent(new ComponentName("com.android.launcher3",
                        "com.android.launcher3.Launcher")));
            }
        });
        findViewById(R.id.btn_debug_kill).setOnClickListener(v -> {
            BaseUtil.killSelf();
        });
        findViewById(R.id.btn_debug_clear).setOnClickListener(v -> {
            BaseUtil.cleanAppData();
        });
        TextView httpdsn = findViewById(R.id.btn_httpdns);
        httpdsn.setText("HTTPDNS:" + tag);
        httpdsn.setOnClickListener(v -> {
            // Cycle: SIT goes to UT, UT goes to XS, and any other tag, including XS, goes back to
            // SIT.
            String target = "SIT";
            if ("SIT".equals(tag)) {
                target = "UT";
            } else if ("UT".equals(tag)) {
                target = "XS";
            }
            tag = target;
            // The new tag is stored under SP_HTTPDNS and also set in memory through BaseUtil
            // before the delayed BaseUtil.killSelf runs.
            SpTool.putString(SP_HTTPDNS, target);
            BaseUtil.setHttpDnsTag(target);
            httpdsn.setText("HTTPDNS->" + target + " 5s重启");
            httpdsn.removeCallbacks(httpdnsR);
            httpdsn.postDelayed(httpdnsR, 5000);
        });
        EditText area = findViewById(R.id.et_area_code);
        area.setText(SPUtil.getInstance().getRtcAreaCode());
        // The area code is saved only when the button is pressed; edits without a press are
        // discarded.
        findViewById(R.id.btn_area_code).setOnClickListener(v -> SPUtil.getInstance().setRtcAreaCode(area.getText().toString()));
        // Both interface commands go through RuntimeUtil.runSu.
        findViewById(R.id.btn_eth1_down).setOnClickListener(v -> RuntimeUtil.runSu("ifconfig eth1 down"));
        findViewById(R.id.btn_eth1_up).setOnClickListener(v -> RuntimeUtil.runSu("ifconfig eth1 up"));
    }

    private void updateQos() {
        String state = MeetingActivity.SHOW_RESOLUTION ? "on" : "off";
        mQosTv.setText(getContext().getString(R.string.debug_show_qos, state));
    }

    private void updateActivate() {
        String state = MeetingActivity.SHOW_ACTIVATE ? "on" : "off";
        mActivateTv.setText(getContext().getString(R.string.debug_show_activate, state));
    }

    @Override
    protected boolean showBack() {
        return true;
    }
}
