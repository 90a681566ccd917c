/*
 * Declares the broadcast action names used by both receivers and handles the meeting-jump, HDMI-in
 * on/off, push, package-replace and boot broadcasts. The static onHdmiConnect and
 * mConnectHdmiRunnable hold the HDMI-in plug logic that both receivers share. Plug events are
 * debounced on the main thread through TaskService. TvConst.HDMI_IN_PLUGGED is the shared flag
 * that lets a plug or unplug take effect only on a real change of state, which is then reported
 * through PairManager.
 */
package com.zalmevik.tv.videoconference.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.message.AppointmentMsg;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.JuWidgetBusiness;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmezo.library.audio.VhdAudioConfig;

import org.json.JSONObject;

public class ActionReceiver extends BroadcastReceiver {

    public static final String TAG = "ActionReceiver";
    public static final String ACTION_VHDT_HDMI_IN = "com.zalmezo.intent.HDMIIN_PLUGGED";
    public static final String ACTION_VHDT_LINE_IN = "com.zalmezo.intent.LINEIN_PLUGGED";
    public static final String ACTION_VHDT_LINE_OUT = "com.zalmezo.intent.LINEOUT_PLUGGED";
    public static final String ACTION_VHDT_HDMI2_OUT = "com.zalmezo.intent.HDMI2_PLUGGED";
    public static final String ACTION_VHD_HDMIIN_ON = "com.zalmezo.state.hdmiin.connect";
    public static final String ACTION_VHD_HDMIIN_OFF = "com.zalmezo.state.hdmiin.disconnect";
    public static final String ACTION_UT30_HDMIIN = "android.intent.action.HDMI_CAMERA_STATUS";
    public static final String ACTION_UT30_HDMIOUT = "android.intent.action.HDMI_OUT_STATUS";
    public static final String ACTION_ETHERNET_CHANGED = "android.net.ethernet.ETHERNET_STATE_CHANGED";
    public static final String ACTION_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    public static final String ACTION_MEETING = "com.zalmevik.videoconference.enterMeeting";
    public static final String ACTION_HISENSE_PUSH = "messageservice.applicationchannel.broadcast";
    public static final String ACTION_PAD_CONTROL = "com.zalmevik.videoconference.padControl";
    public static final String ACTION_PKG_REPLACE = "android.intent.action.PACKAGE_REPLACED";
    public static final String ACTION_VOLUME_CHANGE = "android.media.VOLUME_CHANGED_ACTION";
    public static final String ACTION_POLL_TEST = "com.zalmevik.videoconference.polltest";
    public static final String ACTION_DSD_HDMI_IN = "com.dsd.brocast.msg";

    /**
     * Set at the start of each onReceive call; only the package-replace and boot branches read it.
     */
    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        mContext = context;
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive:", action, ", b:", intent.getExtras());
        if (ACTION_MEETING.equals(action)) {
            // 跳转到会议
            String json = intent.getStringExtra("key_jump_meeting_json");
            // An empty or missing JSON extra ends handling without any join attempt.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            ConferenceConfig config = JsonUtil.fromJson(json, ConferenceConfig.class);
            // Joins at once when TvUtil.useAccountApp() is true or the stored login is valid.
            // Otherwise an automatic login runs first, and the same silent join follows on both
            // success and error, so a failed login still leads to a join attempt.
            if(TvUtil.useAccountApp() || LoginModule.getInstance().getInfo().isUserValid()) {
                MeetingUtil.silentJoinMeeting(config, false);
            } else {
                LoginModule.OnResultListener listener = new LoginModule.OnResultListener() {
                    @Override
                    public void onSuccessResult(CustomerInfo info) {
                        MeetingUtil.silentJoinMeeting(config, false);
                    }

                    @Override
                    public void onErrorResult(ErrorInfo info) {
                        MeetingUtil.silentJoinMeeting(config, false);
                    }
                };
                // An env of 1 passes false as sdkAutoLogin's first argument; any other value
                // passes true. The same listener serves as both the success and the error
                // callback.
                PadController.getPairEnv(env -> LoginModule.getInstance().sdkAutoLogin(
                        env.intValue() != 1, listener, listener));
            }
        } else if (ACTION_VHD_HDMIIN_ON.equals(action)) {
            // HDMI in插入
            onHdmiConnect(true);
        } else if (ACTION_VHD_HDMIIN_OFF.equals(action)) {
            // HDMI in拔出
            onHdmiConnect(false);
        } else if (ACTION_HISENSE_PUSH.equals(action)) {
            // 海信推送更新桌面会议预约信息
            String pushContent = intent.getStringExtra("msgContent");
            LogUtil.i(TAG, "hisense push parse:", pushContent);
            try {
                // Only messages whose businessTag is "001" go further, and malformed content is
                // only logged by the catch below. The widget is notified only when
                // TvUtil.isHisense() is true.
                if ("001".equals(new JSONObject(pushContent).optString("businessTag"))) {
                    AppointmentMsg appointmentMsg = JsonUtil.fromJson(pushContent, AppointmentMsg.class);
                    if( TvUtil.isHisense() ) {
                        JuWidgetBusiness.notify(BaseUtil.sApp);
                    }
                }
            } catch (Exception exception) {
                LogUtil.e(TAG, "hisense push parse err:", exception);
            }
        } else if (ACTION_PKG_REPLACE.equals(action)) {
            if ( TvUtil.isCommercial() ) {
                return;
            }
            String pkg = intent.getData().getSchemeSpecificPart();
            LogUtil.i(TAG, "pkg replace:", pkg);
            // Only a replacement of this app's own package restarts it. FLAG_ACTIVITY_NEW_TASK is
            // needed because a receiver's context is not an Activity.
            if (mContext.getPackageName().equals(pkg)) {
                mContext.startActivity(new Intent(mContext, EnterActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // The relaunch at boot happens only where BaseUtil.isUnicomBox() is true. It uses the
            // app's default launch intent, which the platform returns with FLAG_ACTIVITY_NEW_TASK
            // already set.
            if ( BaseUtil.isUnicomBox() ) {
                Intent ni = mContext.getPackageManager().getLaunchIntentForPackage(
                        mContext.getPackageName());
                mContext.startActivity(ni);
            }
        }
    }

    /**
     * Any pending connect runnable is cancelled first, so a plug re-posts it 50 ms later and an
     * unplug simply cancels it. Example: a plug followed by an unplug within 50 ms leaves the flag
     * false, so the unplug branch does nothing and no change is reported. An unplug acts only
     * while the flag is true, so repeated unplugs report just once.
     */
    public static void onHdmiConnect(boolean insert) {
        LogUtil.i(TAG, "onHdmiConnect:", insert, ", state:", TvConst.HDMI_IN_PLUGGED);
        TaskService.getInstance().removeTaskInMain(mConnectHdmiRunnable);
        if (insert) {
            TaskService.getInstance().postTaskInMain(mConnectHdmiRunnable, 50);
        } else {
            if (TvConst.HDMI_IN_PLUGGED) {
                TvConst.HDMI_IN_PLUGGED = false;
                TaskService.getInstance().removeTaskInMain(mConnectHdmiRunnable);
                PairManager.get().sendSet("setting.common", "hdmiIn", 0);
                ToastUtil.showTV(R.string.vhd_hdmi_unplugged);
                HdmiShowActivity.exitHdmi();
                MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                if( activity != null ) {
                    // The meeting screen, if open, is called with the current HDMI capture type
                    // and false.
                    activity.openLocalShare(TvUtil.getHdmiCapType(), false);
                }
            }
        }
    }

    /**
     * Static and shared by every receiver instance, so cancelling it in onHdmiConnect cancels
     * whichever plug was posted last. It acts only while the flag is false, and it sets the flag
     * first.
     */
    static Runnable mConnectHdmiRunnable = () -> {
        if (!TvConst.HDMI_IN_PLUGGED) {
            TvConst.HDMI_IN_PLUGGED = true;
            PairManager.get().sendSet("setting.common", "hdmiIn", 1);
            if (BaseUtil.isVhdT()) {
                VhdAudioConfig.getInstance(BaseUtil.sApp).setAudioInMute("HDMI-IN", true);
            }
            // When hasRemindHDMI() is false, the plug is still recorded and reported, but no
            // notice or HDMI screen follows. Because the flag is already true, later plug events
            // stay silent until an unplug clears it.
            if (!SPUtil.getInstance().hasRemindHDMI()) {
                return;
            }
            MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
            // With a meeting open, the meeting screen shows the HDMI notice; otherwise a toast
            // appears and the HDMI display activity is launched.
            if (activity != null) {
                activity.noticeHdmiShare();
            } else {
                ToastUtil.showTV(R.string.vhd_hdmi_plugged_out);
                HdmiShowActivity.launchHdmi(BaseUtil.sApp);
            }
        }
    };
}
