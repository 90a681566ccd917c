package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    private Fragment mWBFragment;
    private String mRtcUserId;

    private void updateMbCloseBoard(boolean draw) {
        // Posted to the UI thread because fragment views may only be touched there; mWBFragment is
        // cast to WbBaseFragment only while isMiaWBSharing() is true.
        runOnUiThread(() -> {
            if (isMiaWBSharing()) {
                ((WbBaseFragment)mWBFragment).refreshCloseTv(draw);
            }
        });
    }

    // Disables the share button while someone else is sharing.
    private void updateShareBtnNoAuth() {
        runOnUiThread(() -> {
            if ((isSharing() || isWBShareMode()) && !getConferenceModel().isShareBy(mRtcUserId)) {
                // This only ever disables the button; nothing here enables it again when sharing
                // ends.
                refreshShareBtnStatus(false);
            }
        });
    }

}
