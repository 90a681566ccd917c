package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.zalnovia.android.kit.HiCloudService;
import com.zalmevik.zalnovia.standin.StandInMicrophone;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The mic and camera buttons of the control bar mute and unmute the local devices; the other
 * members hear of each change. A member speaking with its mic open fills its window's mic meter.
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

    // native graphics: the meter's animator finds its private setter, as on a device
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMemberSpeakingFillsItsMicMeter() throws Exception {
        StandInMicrophone.install(0.5);
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        HiCloudService media = media(guest);
        try {
            String rtcId = RtcUserUtil.getRtcUserId(guest.info.deviceId, guest.info.deviceType, guest.info.customerId);
            ChatWindowLayout[] window = new ChatWindowLayout[1];
            until(() -> (window[0] = window(meeting.getWindow().getDecorView(), rtcId)) != null);
            View meter = window[0].findViewById(R.id.iv_voice);
            assertFalse(showsLevel(meter));
            // the guest speaks with its mic open
            media.startLocalAudio();
            until(() -> showsLevel(meter));
        } finally {
            media.dispose();
        }
    }

    /** The member's window on the screen. */
    private static ChatWindowLayout window(View view, String rtcId) {
        if (view instanceof ChatWindowLayout && rtcId.equals(((ChatWindowLayout) view).getRtcId()) && view.isShown()) {
            return (ChatWindowLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ChatWindowLayout found = window(((ViewGroup) view).getChildAt(i), rtcId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the mic meter, as drawn, fills its capsule green up to a level (under the mic icon). */
    private static boolean showsLevel(View meter) {
        boolean[] level = new boolean[1];
        meter.draw(new Canvas(Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                level[0] |= paint.getColor() == Color.parseColor("#3cbe41");
            }
        });
        return level[0];
    }
}
