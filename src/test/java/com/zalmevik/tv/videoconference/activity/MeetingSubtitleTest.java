package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * With subtitles turned on in the settings, what a member says (sent with its translation) is
 * listed beside the grid in the display language, which the settings switch to English.
 */
public class MeetingSubtitleTest extends MeetingTestBase {

    @Test
    public void subtitlesAreListedInTheChosenLanguage() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("setting");
        Dialog settings = ShadowDialog.getLatestDialog();
        ViewGroup options = settings.findViewById(R.id.rv_option);
        pick(options, "会议字幕");

        Parameter.MessageInfo[] said = {new Parameter.MessageInfo(0, 0, "我们开始吧"), new Parameter.MessageInfo(0, 1, "let us start")};
        guest.signal.sendCustomerMessage(new Parameter.CustomerMessage("subtitle-1", System.currentTimeMillis(), 1, said));
        ViewGroup list = meeting.findViewById(R.id.rv_subtitle);
        until(() -> texts(list).contains("访客|我们开始吧"));

        pick(options, "字幕显示语言");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "English");
        until(() -> texts(list).contains("访客|let us start"));
    }
}
