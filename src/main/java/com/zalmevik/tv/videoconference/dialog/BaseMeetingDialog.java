/*
 * Base class for in-meeting dialogs. The constructor takes the conference manager from RtcWrapper
 * once, and the getters read the model and adder list through it on each call. On VHD devices,
 * when the dialog sits over MeetingActivity, some key-down codes are sent to the activity's finish
 * dialog, mic handler or HDMI input handler and consumed there. All other events go to BaseDialog.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.List;

public class BaseMeetingDialog extends BaseDialog {

    private static final String TAG = "BaseMeetingDialog";

    private ConferenceManager mConferenceManager;

    public BaseMeetingDialog(@NonNull Context context) {
        // The default theme is meetingAnimDialog.
        this(context, R.style.meetingAnimDialog);
    }

    public BaseMeetingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mConferenceManager = RtcWrapper.rtcEngine();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // VHD remote keys forwarded to the meeting screen
            if(TvUtil.isVhd() && mContext instanceof MeetingActivity){
                // Code 6 opens the finish dialog, codes 91, 164 and 276 go to the mic handler, and
                // codes 226, 287 and 277 go to HDMI input. Returning true skips BaseDialog's
                // camera, reboot-schedule and back-helper handling for these keys.
                if(keyCode == 6) {
                    ((MeetingActivity)mContext).showMeetingFinishDialog();
                    return true;
                }
                if(keyCode == 91 || keyCode == 164){
                    ((MeetingActivity)mContext).onClick("mic");
                    return true;
                }
                if(keyCode == 226 || keyCode == 287){
                    ((MeetingActivity)mContext).onHdmiIn();
                    return true;
                }
                if(keyCode == 276){
                    ((MeetingActivity)mContext).onClick("mic");
                    return true;
                }
                if(keyCode == 277) {
                    ((MeetingActivity)mContext).onHdmiIn();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Only delegates to the superclass.
        super.setContentView(layoutResId);
    }

    @NonNull
    protected ConferenceManager getConferenceManager() {
        return mConferenceManager;
    }

    @NonNull
    protected ConferenceModel getConferenceModel() {
        return getConferenceManager().getModel();
    }

    @NonNull
    protected List<Customer> getAdderList() {
        return getConferenceModel().getAdderList();
    }
}
