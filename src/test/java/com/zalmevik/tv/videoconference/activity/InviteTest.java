package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalmevik.tv.videoconference.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The invite button shows the meeting's number and password and a QR code of a short link; a
 * phone scanning it is sent on to the meeting's join page.
 */
public class InviteTest extends MeetingTestBase {

    @Test
    public void inviteShowsAShortLinkToTheMeeting() throws Exception {
        createMeeting();
        click("invite");
        Dialog invite = ShadowDialog.getLatestDialog();
        String shown = texts(invite.getWindow().getDecorView());
        assertTrue(shown, shown.contains("会议号：" + me.account.roomId) && shown.contains("会议密码：无"));

        String link = scan(invite.findViewById(R.id.ql_invite));
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/s/\\w+"));
        HttpURLConnection phone = (HttpURLConnection) new URL(link).openConnection();
        phone.setInstanceFollowRedirects(false);
        assertEquals(302, phone.getResponseCode());
        assertTrue(phone.getHeaderField("Location").contains(me.account.roomId));
    }
}
