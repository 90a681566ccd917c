/*
 * Lets the user choose between copy and extend dual-screen modes for a MeetingActivity. mExtend
 * holds the committed mode and drives which option is highlighted and whether the switch-screen
 * button is focusable and fully opaque. Clicks on an option pass the new mode to
 * meetingActivity.switchDualScreenMode. While the meeting is polling, choosing copy first shows a
 * confirmation. Tapping the root view dismisses the dialog.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class DualScreenModeDialog extends BaseMeetingDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "DualScreenModeDialog";

    private boolean mExtend;

    public enum DualScreenMode {
        COPY,
        EXTEND

    }

    private MeetingActivity meetingActivity;

    //～～～～～～～～～～～～～～～～～～～～～～～～～～～双屏模式～～～～～～～～～～～～～～～～～～～～
    private View mVExtend;
    private View mVCopy;
    private TextView mSwitchScreenBtn;

    /**
     * The context must be a MeetingActivity; otherwise the dialog dismisses itself at once and
     * mExtend keeps its default of false.
     */
    public DualScreenModeDialog(@NonNull Context context, boolean extend) {
        super(context, R.style.commonDialog);
        if (context instanceof MeetingActivity) {
            meetingActivity = (MeetingActivity) context;
        } else {
            dismiss();
            return;
        }
        mExtend = extend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dual_screen_mode);
        mVExtend = findViewById(R.id.v_extend);
        mVCopy = findViewById(R.id.v_copy);
        mSwitchScreenBtn = findViewById(R.id.fb_screen_switch);
        findViewById(R.id.fl_root).setOnClickListener(this);
        mVCopy.setOnClickListener(this);
        mVExtend.setOnClickListener(this);
        mVCopy.setOnFocusChangeListener(this);
        mVExtend.setOnFocusChangeListener(this);
        mSwitchScreenBtn.setOnClickListener(this);
        if (mExtend) {
            mVExtend.setSelected(true);
        } else {
            mVCopy.setSelected(true);
        }
        // In copy mode the switch button cannot take focus and is dimmed to 0.6 alpha; extend mode
        // makes it focusable and opaque.
        mSwitchScreenBtn.setFocusable(mExtend);
        mSwitchScreenBtn.setAlpha(mExtend ? 1f : 0.6f);
    }


    /**
     * Puts focus on the option that matches the committed mode, so the remote starts on the active
     * choice; show() calls this after super.show().
     */
    public void refreshOption() {
        View view = mExtend ? mVExtend : mVCopy;
        view.requestFocus();
    }

    @Override
    public void show() {
        super.show();
        LogUtil.i(TAG, "show, extend:", mExtend);
        refreshOption();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtil.i(TAG, "onClick:", v);
        if (id == R.id.fb_screen_switch) {
            meetingActivity.switchReplaceSecond();
        } else if (id == R.id.v_extend || id == R.id.v_copy) {
            // Switching to copy while polling needs confirmation. On confirm, showExtendOption
            // sets mExtend to false before switchDualScreenMode reads it. On cancel the mode is
            // left as it was, and the return skips the normal switch below.
            if (meetingActivity.isPolling() && id == R.id.v_copy) {
                meetingActivity.showRemindDialog(getContext().getString(R.string.change_copy_mode_will_be_finish_meeting), true, sure -> {
                    if (sure) {
                        showExtendOption(false, true);
                        meetingActivity.switchDualScreenMode(mExtend);
                    }
                });
                return;
            }
            // Order matters: showExtendOption commits mExtend first so switchDualScreenMode gets
            // the new mode. Example: clicking v_copy while in extend sets mExtend to false, then
            // calls switchDualScreenMode(false).
            showExtendOption(id == R.id.v_extend, true);
            meetingActivity.switchDualScreenMode(mExtend);
        } else if (id == R.id.fl_root) {
            dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused option and its matching label are resized together.
        ViewUtil.setViewSize2(v, hasFocus);
        int id = v.getId();
        if (id == R.id.v_extend) {
            ViewUtil.setViewSize2(findViewById(R.id.tv_extend), hasFocus);
        } else if (id == R.id.v_copy) {
            ViewUtil.setViewSize2(findViewById(R.id.tv_copy), hasFocus);
        }
    }


    /**
     * With set false only the highlight changes; with set true the mode is also committed to
     * mExtend and the switch button's focusability and alpha follow it.
     */
    public void showExtendOption(boolean extend, boolean set) {
        LogUtil.i(TAG, "showExtendOption:", extend, ", set:", set);
        mVExtend.setSelected(extend);
        mVCopy.setSelected(!extend);
        if (set) {
            mExtend = extend;
            mSwitchScreenBtn.setFocusable(mExtend);
            mSwitchScreenBtn.setAlpha(mExtend ? 1f : 0.6f);
        }

    }
}
