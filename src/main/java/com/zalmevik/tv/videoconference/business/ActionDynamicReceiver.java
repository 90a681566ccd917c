/*
 * Registers two runtime broadcast receivers on the application and turns hardware, network, volume
 * and control broadcasts into app actions. HDMI-in changes go through ActionReceiver's shared
 * onHdmiConnect debounce, and other HDMI changes become HdmiChangeEvent posts on EventBus. Network
 * changes post NetChangeEvent and may clear DNS or make Wi-Fi reassociate. Volume, pad-control and
 * poll-test broadcasts are forwarded to PairManager, PadController or the open MeetingActivity.
 * register also seeds TvConst.HDMI_IN_PLUGGED from the current hardware state, so later plug
 * events compare against it.
 */
package com.zalmevik.tv.videoconference.business;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.DsdUtil;
import com.zalmevik.tv.videoconference.util.HdmiChangeEvent;
import com.zalmevik.tv.videoconference.util.MinrrayUtil;
import com.zalmevik.tv.videoconference.util.NetChangeEvent;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.WifiAdmin;

import org.greenrobot.eventbus.EventBus;

public class ActionDynamicReceiver extends ActionReceiver {

    public static final String TAG = "ActionDynamicReceiver";
    public static final String PERMISSION_PAD_CONTROL = "com.zalmevik.tv.videoconference.permission.PAD_CONTROL";

    /**
     * The first matching BaseUtil device check picks the extra actions and how the initial HDMI-in
     * state is read. On a device that matches none, only the common actions are added and
     * TvConst.HDMI_IN_PLUGGED keeps its prior value.
     */
    public static void register(Application app) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionReceiver.ACTION_VHDT_HDMI_IN);
        filter.addAction(ActionReceiver.ACTION_UT30_HDMIIN);
        filter.addAction(ActionReceiver.ACTION_UT30_HDMIOUT);
        filter.addAction(ActionReceiver.ACTION_ETHERNET_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ActionReceiver.ACTION_PLUGGED);
        filter.addAction(ActionReceiver.ACTION_VOLUME_CHANGE);
        if (BaseUtil.isVhdT()) {
            filter.addAction(ActionReceiver.ACTION_VHDT_LINE_IN);
            filter.addAction(ActionReceiver.ACTION_VHDT_LINE_OUT);
            filter.addAction(ActionReceiver.ACTION_VHDT_HDMI2_OUT);
            TvConst.HDMI_IN_PLUGGED = TvUtil.getProp("vhd.hdmiin.pluged", false);
        } else if (BaseUtil.isVhd()) {
            TvConst.HDMI_IN_PLUGGED = "connect".equals(TvUtil.getProp("vhd.hdmin.connect"));
        } else if (BaseUtil.isUT30()) {
            TvConst.HDMI_IN_PLUGGED = MinrrayUtil.isHdmiInPlug();
        } else if (BaseUtil.isRk3588()) {
            TvConst.HDMI_IN_PLUGGED = DsdUtil.isHdmiInPlug();
            filter.addAction(ActionReceiver.ACTION_DSD_HDMI_IN);
        }
        // Each registration gets its own receiver instance, so each keeps a separate mContext.
        app.registerReceiver(new ActionDynamicReceiver(), filter);
        // Pad control and poll test are taken only from senders that hold the signature permission.
        IntentFilter padFilter = new IntentFilter(ActionReceiver.ACTION_PAD_CONTROL);
        padFilter.addAction(ActionReceiver.ACTION_POLL_TEST);
        app.registerReceiver(new ActionDynamicReceiver(), padFilter, PERMISSION_PAD_CONTROL, null);
    }

    /**
     * Replaces the base onReceive without calling super, so only the actions tested here are
     * handled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        mContext = context;
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive:", action, ", b:", intent.getExtras());
        if (ACTION_VHDT_HDMI_IN.equals(action)) {
            // HDMI in插入
            boolean state = intent.getBooleanExtra("state", true);
            LogUtil.i(TAG, "on vhdt hdmi in state:", state);
            onHdmiConnect(state);
        } else if(ACTION_UT30_HDMIIN.equals(action)) {
            // The extras are ignored; the plug state is read fresh from the device.
            boolean state = MinrrayUtil.isHdmiInPlug();
            LogUtil.i(TAG, "on ut30 hdmi in state:", state);
            onHdmiConnect(state);
        } else if(ACTION_UT30_HDMIOUT.equals(action)) {
            TaskService.getInstance().postTaskInMain(
                    () -> EventBus.getDefault().post(new HdmiChangeEvent()), 1000);
        } else if(ACTION_ETHERNET_CHANGED.equals(action)) {
            // Wi-Fi is asked to reassociate only while Ethernet is down; with Ethernet up, nothing
            // happens.
            if(!NetworkUtil.isEthConnected()) {
                WifiAdmin.get().reassociate();
            }
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // NetChangeEvent is posted on every connectivity broadcast, but the signal client's
            // DNS is cleared only when no network is connected.
            EventBus.getDefault().post(new NetChangeEvent());
            if(NetworkUtil.notConnected()) {
                LogUtil.i(TAG, "network disconnect clear dns");
                BaseUtil.getSignal().clearDns();
            }
        } else if (ACTION_PLUGGED.equals(action)) {
            // The state extra is only logged and is not put in the event. The event is posted at
            // once where isVhd() is true, and after 1000 ms elsewhere.
            LogUtil.i(TAG, "on HDMI_PLUGED:", intent.getBooleanExtra("state", false));
            TaskService.getInstance().postTaskInMain(
                    () -> EventBus.getDefault().post(new HdmiChangeEvent()), BaseUtil.isVhd() ? 0 : 1000);
        } else if (ACTION_VHDT_HDMI2_OUT.equals(action)) {
            boolean state = intent.getBooleanExtra("state", false);
            LogUtil.i(TAG, "on vhdt hdmi2 state:", state);
            if (BaseUtil.isVhdT()) {
                // The flag is stored before the event is posted, so subscribers that read
                // HdmiUtil.VHDT_HDMI2_PLUG see the new value.
                HdmiUtil.VHDT_HDMI2_PLUG = state;
                EventBus.getDefault().post(new HdmiChangeEvent());
            }
        } else if (ACTION_VHDT_LINE_IN.equals(action)) {
            // Line-in and line-out both default to unplugged when the extra is missing. The fixed
            // first arguments 2 and 3 are passed on unchanged.
            boolean state = intent.getBooleanExtra("state", false);
            LogUtil.i(TAG, "on vhdt line in state:", state);
            DeviceStatusManager.autoChangeMic(2, state);
        } else if (ACTION_VHDT_LINE_OUT.equals(action)) {
            boolean state = intent.getBooleanExtra("state", false);
            LogUtil.i(TAG, "on vhdt line out state:", state);
            DeviceStatusManager.autoChangeSpeaker(3, state);
        } else if (ACTION_DSD_HDMI_IN.equals(action)) {
            String state = intent.getStringExtra("dsd.hdmi.in.mipi");
            LogUtil.i(TAG, "on dsd hdmi in state:", state, ", prop state:", TvUtil.getProp("dsd.hdmi.in.mipi"));
            // Only the exact string "1" counts as plugged; any other value, including a missing
            // extra, is handled as an unplug.
            onHdmiConnect("1".equals(state));
        } else if(ACTION_PAD_CONTROL.equals(action)) {
            String json = intent.getStringExtra("json");
            LogUtil.i(TAG, "test pad control:", json);
            // Always forwarded as a "set" action; the method and json extras may be null if the
            // sender left them out.
            PadController.get().onReceiveAction("set",
                    intent.getStringExtra("method"), json);
        } else if(ACTION_VOLUME_CHANGE.equals(action)) {
            // Both extras default to -1, so a broadcast missing either one fails the check below
            // and is dropped.
            int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            int value = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            LogUtil.i(TAG, "on system volume:", type, "->", value);
            // Only AudioManager stream types 0 (voice call) and 3 (music) are mirrored, to
            // "meeting.setting" and "setting.common" respectively. Example: type 3 with value 7
            // sends systemVolume = TvUtil.transSystemVolume(3, 7) under "setting.common".
            if(value >= 0 && (type == 0 || type == 3)) {
                PairManager.get().sendSet(
                        type == 0 ? "meeting.setting" : "setting.common",
                        "systemVolume", TvUtil.transSystemVolume(type, value));
            }
        } else if(ACTION_POLL_TEST.equals(action)) {
            // The k extra reaches the meeting screen only while AppExitManager tracks a
            // MeetingActivity; otherwise it is dropped.
            MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
            if (activity != null) {
                activity.onPollCtrl(intent.getStringExtra("k"));
            }
        }
    }
}
