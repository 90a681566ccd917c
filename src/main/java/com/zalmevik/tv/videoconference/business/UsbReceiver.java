/*
 * Reacts to the Home key on VHD devices and to USB attach and detach broadcasts. A
 * close-system-dialogs intent whose reason is homeKey either warns that keys are blocked during a
 * meeting or brings the entry screen forward, and then returns. Every other action is handled as a
 * USB event: the device state goes to DeviceStatusManager and UsbHidUtil, and the integrated-audio
 * plug state is then pushed to the paired side as 1 or 0.
 */
package com.zalmevik.tv.videoconference.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;

@SuppressWarnings("all")
public class UsbReceiver extends BroadcastReceiver {

    private static final String TAG = "UsbReceiver";

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homeKey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG,"onReceive:", action);
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String key = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            LogUtil.i(TAG, "receive home key:",key);
            if (TvUtil.isVhd() && SYSTEM_DIALOG_REASON_HOME_KEY.equalsIgnoreCase(key)) {
                LogUtil.i(TAG, "vhd receive home");
                // A tracked meeting screen takes priority, so Home only shows a toast and opens
                // nothing.
                MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
                if (meetingActivity != null) {
                    ToastUtil.showTV(R.string.prohibit_keys_tips);
                } else {
                    EnterActivity enterActivity = AppExitManager.getInstance().find(EnterActivity.class);
                    if (enterActivity != null) {
                        // Starting from the existing entry activity with REORDER_TO_FRONT moves
                        // that instance forward instead of creating another.
                        enterActivity.startActivity(new Intent(context, EnterActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else {
                        // The receiver context is not an Activity, so NEW_TASK is needed to start
                        // an activity from it.
                        context.startActivity(new Intent(context, EnterActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
            return;
        }
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Any action other than the two attached actions, including detach, counts as not
        // attached.
        boolean attached = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action);
        DeviceStatusManager.get().onUsb(attached, usbDevice);
        if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
        	 UsbHidUtil.get().onConnectUsb(usbDevice);
        } else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
        	UsbHidUtil.get().onDisconnectUsb(usbDevice);
        }
        // This is recomputed after every USB-path broadcast rather than taken from the intent, so
        // it reflects the current connection check.
        PairManager.get().sendSet("setting.common","integAudioPlug",
        		DeviceStatusManager.checkConnectingUsbIntegratedAudio() ? 1 : 0);
    }
}
