/*
 * Drives the home screen on builds that report a particular manufacturer or model, then opens two
 * screens directly through their static launchers. Each test sets the build identity with
 * ShadowBuild and the stored consent before launching the home, because both decide which card and
 * which dialog appear. From the home, clicks and remote key presses start further activities,
 * which the tests pick up with follow and inspect. The last test builds two activities from the
 * intents their own static methods record, since no button leads to them.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.SpeakerSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VhdHdmiFloatDialog;
import com.zalmevik.tv.videoconference.dialog.VhdHdmiGuideDialog;
import com.zalmevik.tv.videoconference.fragment.AudioFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Jobs of the boxes with an HDMI input and a pan-tilt camera, and the screens nothing opens. */
public class DeviceScreensTest extends ScreensTestBase {

    /**
     * Sends a full key stroke, down then up, through the activity's own dispatch, so a handler
     * that acts on either edge sees the press.
     */
    private static void press(android.app.Activity screen, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void dahuaBoxShowsItsHdmiInputAndOpensTheCameraSetting() {
        // Set before launch, because the home screen's third card reads as HDMI share on this
        // build, where the default build shows settings there.
        ShadowBuild.setManufacturer("Dahua");
        // Consent stored up front skips the first-run agreement dialog, which would otherwise be
        // the latest dialog when the float dialog is checked below.
        SPUtil.getInstance().setLicenceAgreed(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        EnterActivity home = launch(EnterActivity.class);
        assertEquals(Arrays.asList(home.getString(R.string.hdmi_share)), texts(home.findViewById(R.id.rl_screen_share)));

        home.findViewById(R.id.rl_screen_share).performClick();
        HdmiShowActivity hdmi = (HdmiShowActivity) follow(home);
        TextView label = hdmi.findViewById(R.id.tv_share_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(hdmi.getString(R.string.local_share), label.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof VhdHdmiFloatDialog);
        // Advancing the main looper by eleven seconds runs the delayed work that hides the share
        // label, which is still visible before this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, label.getVisibility());
        // The first back press only shows a toast, and the second one finishes the screen.
        hdmi.onBackPressed();
        assertEquals(hdmi.getString(R.string.exit_hdmi_hint), toast());
        hdmi.onBackPressed();
        assertTrue(hdmi.isFinishing());

        // two star keys of the remote open the camera setting; the Dahua preview is a SurfaceView
        press(home, KeyEvent.KEYCODE_STAR);
        press(home, KeyEvent.KEYCODE_STAR);
        VhdCameraSettingActivity camera = (VhdCameraSettingActivity) follow(home);
        ViewGroup root = camera.findViewById(R.id.cl_root);
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
        assertEquals(View.GONE, camera.findViewById(R.id.cl_tip).getVisibility());
        // zoom and pan go to the camera's pan-tilt-zoom control
        press(camera, KeyEvent.KEYCODE_EQUALS);
        press(camera, KeyEvent.KEYCODE_DPAD_LEFT);
        // The check only shows that neither the zoom key nor the pan key closes the screen.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void hdmiCardWithNothingPluggedShowsTheGuide() {
        // Only the model differs from the first test. With no HDMI source present, the card click
        // shows a guide dialog instead of starting an activity.
        ShadowBuild.setModel("HiC4P");
        SPUtil.getInstance().setLicenceAgreed(true);
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(R.id.rl_screen_share).performClick();
        VhdHdmiGuideDialog guide = shown(VhdHdmiGuideDialog.class);
        assertEquals(home.getString(R.string.local_share), ((TextView) guide.findViewById(R.id.tv_guide_title)).getText().toString());
        // A null next intent confirms the click started no activity at all.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Tapping the guide's background image dismisses it.
        guide.findViewById(R.id.iv_bg).performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void dahuaBoxOpensItsSettingsButtonAndSwitchesTheSpeaker() {
        ShadowBuild.setManufacturer("Dahua");
        SPUtil.getInstance().setLicenceAgreed(true);
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(R.id.rl_setting).performClick();
        SettingTvActivity settings = (SettingTvActivity) follow(home);
        // Picks the audio tab row by its text. The speaker button lives in the fragment's view, so
        // the wait must see that view exist before the button is looked up.
        row(settings.findViewById(R.id.rv_tab), settings.getString(R.string.tab_audio)).performClick();
        waitFor(() -> settings.getShowFragment() instanceof AudioFragment && settings.getShowFragment().getView() != null);

        settings.findViewById(R.id.fb_switch_speaker).performClick();
        SpeakerSelectDialog speakers = shown(SpeakerSelectDialog.class);
        RecyclerView rows = speakers.findViewById(R.id.rv_menu);
        // Three speaker choices are expected. The wait lets the list lay out its rows before one
        // is chosen by its label.
        waitFor(() -> rows.getChildCount() == 3);
        row(rows, settings.getString(R.string.usb_output)).findViewById(R.id.fb_mute_title).performClick();
        assertFalse(speakers.isShowing());
        // Choosing the USB row closes the dialog, stores speaker type 2 and writes that label back
        // into the settings screen.
        assertEquals(2, SPUtil.getInstance().getSpeakerType());
        assertEquals(settings.getString(R.string.usb_output), ((TextView) settings.findViewById(R.id.tv_speaker)).getText().toString());
    }

    @Test
    public void screensThatNothingOpensStillShow() {
        // show only records a start intent on the application. launch then builds the activity
        // from that intent, so the screen reads the extras that show put there.
        MeetingFinishActivity.show(app, true);
        MeetingFinishActivity finish = launch(MeetingFinishActivity.class,
                shadowOf(app).getNextStartedActivity());
        assertEquals(finish.getString(R.string.meeting_leave_cservice), ((TextView) finish.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(finish.getString(R.string.confirm), ((TextView) finish.findViewById(R.id.fb_leave)).getText().toString());
        // The cancel button finishes the screen.
        finish.findViewById(R.id.fb_cancle).performClick();
        assertTrue(finish.isFinishing());

        // The same pattern applies here: the static launcher records the intent, and the preview
        // it builds is a SurfaceView nested two levels under the content view.
        VhdHdmiActivity.launchHdmi(app, 1);
        VhdHdmiActivity vhd = launch(VhdHdmiActivity.class, shadowOf(app).getNextStartedActivity());
        ViewGroup parent = (ViewGroup) vhd.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) parent.getChildAt(0)).getChildAt(0) instanceof SurfaceView);
    }
}
