package com.zalmevik.tv.videoconference.activity;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;

/**
 * Runs after the mic check for a privilege request. The request is granted only when the mic is
 * reported available, and the local mic is opened then; mMicDisconnect records the check result.
 */
class PrivilegeMicListener extends DeviceStatusManager.MicListener {
    final MeetingActivity activity;
    final Parameter.CustomerPrivilegeBroadcast broadcast;
    final Parameter.ComCustomerInfo applyInfo;

    PrivilegeMicListener(MeetingActivity activity, Parameter.CustomerPrivilegeBroadcast customerPrivilegeBroadcast, Parameter.ComCustomerInfo comCustomerInfo) {
        super();
        this.activity = activity;
        this.broadcast = customerPrivilegeBroadcast;
        this.applyInfo = comCustomerInfo;
    }

    @Override
    protected void onStatus(boolean status) {
        LogUtil.i("MeetingActivity", "onCheckedPermission after checkMic");
        activity.mMicDisconnect = !status;
        if (status) {
            activity.openOrCloseLocalMic(true);
        }
        activity.getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyInfo.customerId, applyInfo.deviceId, applyInfo.deviceType, status);
    }
}
