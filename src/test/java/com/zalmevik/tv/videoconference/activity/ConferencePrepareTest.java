/*
 * Tests the join and create screens opened from the home screen's cards. Each test starts with the
 * licence accepted, a front camera, camera and audio permissions, and a signed-in account. Join: a
 * meeting hosted by another account with a password is entered by typing its number and password
 * on the dialog's keypad, with the short-input and wrong-password cases checked first; the number
 * then shows in the history. Create: the password and nickname are checked, advanced options are
 * set, and the screen handles a meeting the same account still runs on another device.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.AdvancedSettingDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingUnderwayDialog;
import com.zalmevik.tv.videoconference.dialog.PasswordInputDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalnovia.standin.AccountServer;
import android.widget.TextView;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: joining a meeting by its number, and creating one, from the home screen's cards. */
public class ConferencePrepareTest extends ScreensTestBase {

    private String phone;

    @Before
    public void deviceWithCameraAndConsent() {
        SPUtil.getInstance().setLicenceAgreed(true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        phone = registerPhone("secret9");
        signIn(phone, "secret9");
    }

    /**
     * Launches the home screen, clicks the given card and returns the screen that click opened.
     * The unchecked cast means a wrong expected type only fails with a ClassCastException where
     * the caller assigns the result.
     */
    private <T> T openFromHome(int card) {
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(card).performClick();
        @SuppressWarnings("unchecked")
        T screen = (T) follow(home);
        return screen;
    }

    /** Another device hosts a meeting with a password in its own room. */
    private static String hostElsewhere(String password) throws InterruptedException {
        // A separately registered user, so the meeting runs in another account's room and not the
        // signed-in one.
        ConferenceTestBase.User host = ConferenceTestBase.register("主持人");
        return hostIn(host.account, host.token, password);
    }

    /**
     * Opens a meeting as the creator in the account's room and returns only after onJoinedMeeting,
     * so the meeting exists when the caller tries to join it. The room id returned is the number
     * to type.
     */
    private static String hostIn(AccountServer.Account account, String token, String password) throws InterruptedException {
        RemoteTerminal terminal = new RemoteTerminal(account, token, "host-" + account.customerId);
        Parameter.MeetingInfoReqParams request = new Parameter.MeetingInfoReqParams();
        request.customerInfo = terminal.info;
        request.meetingId = account.roomId;
        request.meetingPswd = password;
        request.meetingNickName = "主持人";
        request.joinType = Parameter.JoinType.Create;
        terminal.signal.requestMeeting(request, 5, 30);
        terminal.await("onJoinedMeeting");
        return account.roomId;
    }

    private static void typeOnKeyboard(PasswordInputDialog dialog, String digits) {
        RecyclerView keyboard = dialog.findViewById(R.id.keyboard);
        // Each key's child position is its index in this string, with spaces filling the other
        // positions; for example, '4' is at 4 and '0' is at 11. A character not in the string
        // gives -1 and getChildAt returns null.
        String keys = "123 456 7890";
        for (char c : digits.toCharArray()) {
            keyboard.getChildAt(keys.indexOf(c)).performClick();
        }
        // Confirm is pressed after every call, so each call to this helper is one submit.
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void joinAsksForTheNumberAndThePasswordThenEntersTheMeeting() throws Exception {
        String meetingId = hostElsewhere("2468");
        JoinConferenceActivity join = openFromHome(R.id.rl_join);
        // With the number still empty, the screen refuses with a toast and opens nothing.
        join.findViewById(R.id.operation).performClick();
        assertEquals(join.getString(R.string.conferencenum_not_null), toast());

        ((EditText) join.findViewById(R.id.first_edit)).setText(meetingId);
        ((EditText) join.findViewById(R.id.second_edit)).setText("会议室");
        join.findViewById(R.id.operation).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDialog && ShadowDialog.getLatestDialog().isShowing());
        PasswordInputDialog dialog = (PasswordInputDialog) ShadowDialog.getLatestDialog();
        // Two digits are below the 4-to-6 length, so the dialog asks for 4 to 6 digits; the digits
        // stay in the field for the next call.
        typeOnKeyboard(dialog, "12");
        assertEquals(join.getString(R.string.input_password_tip_4_6), toast());
        typeOnKeyboard(dialog, "34");   // 1234: wrong
        waitFor(() -> toasted(join.getString(R.string.error_8)));
        // After a wrong password the field is cleared, so the next call types a fresh password.
        assertEquals("", ((EditText) dialog.findViewById(R.id.password_edit)).getText().toString());
        typeOnKeyboard(dialog, "2468");
        // peek leaves the intent in place, so getNextStartedActivity below can still read it.
        waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
        assertTrue(join.isFinishing());
        Intent meeting = shadowOf(join).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());

        // the number is in the history the next time
        JoinConferenceActivity again = openFromHome(R.id.rl_join);
        again.findViewById(R.id.iv_history).performClick();
        RecyclerView history = again.findViewById(R.id.rv_history);
        // Both the number and the clear-history entry must be listed before the click, or row
        // could miss the number.
        waitFor(() -> texts(history).contains(meetingId) && texts(history).contains(again.getString(R.string.clear_history_record)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_history).getVisibility());
        // Picking a history row fills the number field with it.
        row(history, meetingId).performClick();
        assertEquals(meetingId, ((EditText) again.findViewById(R.id.first_edit)).getText().toString());
    }

    @Test
    public void createChecksThePasswordThenStartsTheMeeting() {
        CreateConferenceActivity create = openFromHome(R.id.rl_create);
        EditText password = create.findViewById(R.id.second_edit);
        password.setText("12");
        create.findViewById(R.id.operation).performClick();
        // A two-digit password is refused, and either of the two length messages is accepted.
        assertTrue(toast(), create.getString(R.string.password_length_error).equals(toast())
                || create.getString(R.string.set_4_6_password).equals(toast()));

        // A valid four-digit password alone is not enough: an empty nickname is refused next.
        password.setText("1357");
        create.findViewById(R.id.operation).performClick();
        assertEquals(create.getString(R.string.meeting_nickname_null), toast());
        ((EditText) create.findViewById(R.id.first_edit)).setText("会议室");
        create.findViewById(R.id.operation).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertTrue(create.isFinishing());
        Intent meeting = shadowOf(create).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
    }

    @Test
    public void createOnACommercialTvWithABuiltInMicStartsTheMeeting() {
        // the built-in mic of a commercial TV is not probed, and the entry goes on all the same
        ShadowBuild.setModel("HT65MR7A");
        CreateConferenceActivity create = openFromHome(R.id.rl_create);
        ((EditText) create.findViewById(R.id.first_edit)).setText("会议室");
        create.findViewById(R.id.operation).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(MeetingActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createOptionsAndAMeetingStillUnderway() throws Exception {
        CreateConferenceActivity create = openFromHome(R.id.rl_create);
        create.findViewById(R.id.btn_advanced_set).performClick();
        AdvancedSettingDialog options = (AdvancedSettingDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = options.findViewById(R.id.rv_option);
        // The options list is filled after the dialog shows, so the test waits for all three rows.
        waitFor(() -> rows.getChildCount() == 3);
        row(rows, create.getString(R.string.turn_off_camera_enter_meeting)).performClick();
        options.findViewById(R.id.fb_confirm).performClick();
        // Choosing to enter with the camera off is stored as 1.
        assertEquals(1, SPUtil.getInstance().getCameraMuteEnter());

        // the same account still has a meeting running on another device
        String token = AccountServer.get().signIn(phone, "secret9").optJSONObject("loginInfo").optString("token");
        hostIn(AccountServer.get().byToken(token), token, "");
        ((EditText) create.findViewById(R.id.first_edit)).setText("会议室");
        create.findViewById(R.id.operation).performClick();
        // Because the account already has a meeting running, creating one shows
        // MeetingUnderwayDialog instead of starting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MeetingUnderwayDialog);
        MeetingUnderwayDialog underway = (MeetingUnderwayDialog) ShadowDialog.getLatestDialog();
        underway.findViewById(R.id.fb_new_meeting).performClick();
        // Choosing a new meeting asks for confirmation first, and only confirming goes on to
        // MeetingActivity.
        RemindDialog sure = (RemindDialog) ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.continuing_to_initiate_meeting_remind), ((TextView) sure.findViewById(R.id.tv_title)).getText().toString());
        sure.findViewById(R.id.fb_confirm).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(MeetingActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }
}
