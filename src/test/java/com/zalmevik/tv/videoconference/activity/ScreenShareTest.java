package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.View;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share, then "share screen": the system asks for screen capture, the user allows it, and the
 * screen goes out as the meeting's share; the others hear it start and stop.
 */
public class ScreenShareTest extends MeetingTestBase {

    @Test
    public void theScreenIsSharedOnceCaptureIsAllowed() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("shareScreen");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ScreenShareDialog);
        share.findViewById(R.id.fb_screen_share).performClick();
        idle(300);

        ShadowActivity.IntentForResult asked = shadowOf(meeting).getNextStartedActivityForResult();
        Intent capture = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(capture.getComponent(), asked.intent.getComponent());
        shadowOf(meeting).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        heard(guest, Parameter.CustomerInfoUpdate.OpenShareScreen);
        until(() -> texts((View) button("shareScreen").getParent()).contains("结束共享"));

        click("shareScreen");
        heard(guest, Parameter.CustomerInfoUpdate.CloseShareScrren);
    }
}
