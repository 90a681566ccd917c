package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalmevik.conference.RemoteTerminal;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The mic and camera buttons of the control bar mute and unmute the local devices; the other
 * members hear of each change.
 */
public class MicCameraTest extends MeetingTestBase {

    @Test
    public void micAndCameraButtonsMuteAndUnmute() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        // both open as the meeting starts
        until(() -> cm().getLocalUser().micOn() && cm().getLocalUser().cameraOn());

        click("mic");
        until(() -> !cm().getLocalUser().micOn());
        assertEquals("麦克风已关闭", ShadowToast.getTextOfLatestToast());
        heard(guest, Parameter.CustomerInfoUpdate.CloseMic);

        click("camera");
        until(() -> !cm().getLocalUser().cameraOn());
        assertEquals("摄像头已关闭", ShadowToast.getTextOfLatestToast());
        heard(guest, Parameter.CustomerInfoUpdate.CloseCamera);

        // a second press within a second is taken as a bounce
        idle(1000);
        click("mic");
        until(() -> cm().getLocalUser().micOn());
        heard(guest, Parameter.CustomerInfoUpdate.OpenMic);
        assertFalse(cm().getLocalUser().cameraOn());
    }
}
