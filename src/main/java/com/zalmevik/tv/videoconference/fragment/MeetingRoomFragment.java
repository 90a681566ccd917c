/*
 * Supplies the meeting-room rows to the shared settings base class and chooses whether the page
 * shows that list or the login button. The rows are built once in a static initializer, which
 * leaves out the meeting URL, share-permission and chat-record rows when TvUtil.isXZTW() is true.
 * The same list is handed to every instance. Tapping the meeting-URL row opens a QR dialog for the
 * URL stored in SPUtil.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.QrCodeDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议室设置
 */
public class MeetingRoomFragment extends BaseSettingFragment {

    private static final String TAG = "MeetingRoomFragment";

    private static final String LOGIN_TAG = "login_tag";

    /**
     * Filled once at class load, so isXZTW() is read only then and later changes never add or
     * remove rows.
     */
    private static final List<SettingModel> sModelList = new ArrayList<>();

    static {
        sModelList.add(new SettingModel(R.string.setting_meeting_hint, 5));
        sModelList.add(new SettingModel(R.string.meeting_code_title, 1, "meetingRoomId"));
        if (!TvUtil.isXZTW()) {
            sModelList.add(new SettingModel(R.string.meeting_url, 1, "meetingUrl"));
        }
        sModelList.add(new SettingModel(R.string.participant_auto_mute, true, 3, "muteEnteringMeeting"));
        if (!TvUtil.isXZTW()) {
            sModelList.add(new SettingModel(R.string.share_permission, true, 3, "allShareDeskTop", R.string.share_permission_decribe));
        }
        sModelList.add(new SettingModel(R.string.reminder_in_out_metting, true, 3, "hintEnterExitMeeting"));
        sModelList.add(new SettingModel(R.string.participant_can_relieve_mute, true, 0, "allowMuteForJoiner"));
        if (!TvUtil.isXZTW()) {
            sModelList.add(new SettingModel(R.string.save_chat_meeting_record, false, 0, "saveChatMeetingRecord"));
        }
        // Unlike the other switch rows, this boolean follows isXZTW() instead of a constant.
        sModelList.add(new SettingModel(R.string.auto_fill_password, TvUtil.isXZTW(), 0, "autoFillPassword"));
    }

    /**
     * The flag is stored under LOGIN_TAG and read back in initBundle to choose between the list
     * and the login button.
     */
    public static MeetingRoomFragment newInstance(boolean showLogin) {
        MeetingRoomFragment fragment = new MeetingRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_TAG, showLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    private QrCodeDialog mQrCodeDialog;

    /**
     * The cast assumes the list's parent gives it MarginLayoutParams; any other parent type throws
     * ClassCastException here.
     */
    @Override
    protected void initView() {
        super.initView();
        ((ViewGroup.MarginLayoutParams) mCommonRv.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.px_150);
    }

    @Override
    public void initBundle(Bundle data) {
        super.initBundle(data);
        // A missing key reads as false, so the login button is shown and the list hidden.
        if (data.getBoolean(LOGIN_TAG)) {
            mCommonRv.setVisibility(View.VISIBLE);
            mLoginFb.setVisibility(View.GONE);
        } else {
            mCommonRv.setVisibility(View.GONE);
            mLoginFb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextClick(SettingModel settingModel) {
        // Only the meetingUrl row reacts to a text click; other rows are ignored here.
        if (TextUtils.equals(settingModel.key, "meetingUrl")) {
            showQRDialog(SPUtil.getInstance().getMeetingUrl());
        }
    }

    private void showQRDialog(String url) {
        // Created on first use and then reused for later clicks.
        if (mQrCodeDialog == null) {
            mQrCodeDialog = new QrCodeDialog(getContext());
        }
        // The URL is set on every call, so each opening shows the value currently stored in
        // SPUtil.
        mQrCodeDialog.show();
        mQrCodeDialog.setUrl(getContext().getString(R.string.qrcode_share_enter_meeting_url), url);
    }

    /**
     * Safe to call before the view or adapter exists; it then does nothing.
     */
    public void refreshData() {
        if (mCommonRv != null && mCommonRv.getAdapter() != null) {
            mCommonRv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Does not call super, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the shared static list itself, so a change made through it affects every instance.
     */
    @Override
    public List<SettingModel> getSettingModels() {
        return sModelList;
    }
}
