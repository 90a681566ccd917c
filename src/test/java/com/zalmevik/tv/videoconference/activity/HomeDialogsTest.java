/*
 * Tests the dialogs reached from the home screen: the account dialog's password change, phone
 * change and sign-out, the end-of-meeting notice that leads into feedback, the capacity tip and
 * the no-network reminder. Every test starts with consent stored, and most register and sign in an
 * account before launching the home. Each dialog is found as the one Robolectric saw shown last,
 * so latest() is read straight after the click that opens it. Verification codes are read back
 * from AccountServer after a dialog asks for one.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.dialog.BindPhoneDialog;
import com.zalmevik.tv.videoconference.dialog.ChangePasswordDialog;
import com.zalmevik.tv.videoconference.dialog.FeedBackDialog;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.dialog.LoginMessageDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingFeelingDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalnovia.standin.AccountServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The dialogs the home screen opens: account, end-of-meeting notice with feedback, network. */
public class HomeDialogsTest extends ScreensTestBase {

    /**
     * Runs before each test so that the first-run agreement dialog never becomes the latest dialog
     * and hides the dialog under test.
     */
    @Before
    public void consented() {
        SPUtil.getInstance().setLicenceAgreed(true);
    }

    /**
     * Returns the dialog shown most recently. It changes as soon as another dialog opens, so
     * callers read it right after the opening click.
     */
    private static android.app.Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void accountDialogChangesThePasswordAndSignsOut() {
        String phone = registerPhone("secret11");
        signIn(phone, "secret11");
        EnterActivity home = launch(EnterActivity.class);
        // The status area opens the account dialog. Its rows load into a RecyclerView and need a
        // wait before row() can find one by its text.
        home.findViewById(R.id.rl_login_status).performClick();
        LoginMessageDialog account = (LoginMessageDialog) latest();
        assertEquals(LoginModule.getInstance().getInfo().nickName, ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView rows = account.findViewById(R.id.rv_message);
        waitFor(() -> rows.getChildCount() > 0);

        row(rows, home.getString(R.string.modify_password)).performClick();
        ChangePasswordDialog change = (ChangePasswordDialog) latest();
        // Submitting with the code field still empty stops at the six-digit code check, which
        // shows as a toast.
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.authcode_six), toast());
        change.findViewById(R.id.btn_get_verification).performClick();
        // The code is sent asynchronously. The wait ends once AccountServer has recorded a code
        // for this phone, and the next line types that code in.
        waitFor(() -> AccountServer.get().sentAuthCode(phone) != null);
        ((EditText) change.findViewById(R.id.edit_verification)).setText(AccountServer.get().sentAuthCode(phone));
        ((EditText) change.findViewById(R.id.edit_password)).setText("newpass12");
        ((EditText) change.findViewById(R.id.edit_password_again)).setText("newpass13");
        // Passwords that differ by one character are refused with the not-equal toast.
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.pwd_check_not_equal), toast());
        ((EditText) change.findViewById(R.id.edit_password_again)).setText("newpass12");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> toasted(home.getString(R.string.modify_password_success)));
        // Signing in to the server with the new password shows that the change was stored. optInt
        // returns -1 when resultCode is absent, so only an explicit 0 passes.
        assertEquals(0, AccountServer.get().signIn(phone, "newpass12").optInt("resultCode", -1));

        // Exit closes the dialog and signs out. Both waits are needed because the status text can
        // update after the dialog has gone.
        account.findViewById(R.id.btn_exit).performClick();
        waitFor(() -> !account.isShowing());
        waitFor(() -> home.getString(R.string.unlogin).equals(((TextView) home.findViewById(R.id.tv_login_status)).getText().toString()));
        assertFalse(LoginModule.getInstance().getInfo().isLogin());
    }

    @Test
    public void accountDialogMovesTheAccountToAnotherPhone() {
        signIn(registerPhone("secret12"), "secret12");
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(R.id.rl_login_status).performClick();
        RecyclerView rows = ((LoginMessageDialog) latest()).findViewById(R.id.rv_message);
        waitFor(() -> rows.getChildCount() > 0);
        row(rows, home.getString(R.string.modify_phone_num)).performClick();
        BindPhoneDialog bind = (BindPhoneDialog) latest();
        // Builds an eleven-digit number from 139 plus eight zero-padded digits of the clock in
        // microseconds. For example, 1234567890123 µs mod 100000000 gives 67890123, which yields
        // 13967890123. A fresh number each run keeps the phone change from targeting the account's
        // own number.
        String other = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        ((EditText) bind.findViewById(R.id.edit_phone)).setText(other);
        bind.findViewById(R.id.btn_get_verification).performClick();
        waitFor(() -> AccountServer.get().sentAuthCode(other) != null);
        ((EditText) bind.findViewById(R.id.edit_verification)).setText(AccountServer.get().sentAuthCode(other));
        bind.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> toasted(home.getString(R.string.modify_phone_num_success)) && !bind.isShowing());
        // The new number is stored locally once the server accepts the code.
        assertEquals(other, SPUtil.getInstance().getPhone());
    }

    @Test
    public void endOfMeetingNoticeAsksForFeedback() {
        // Stored before launch so that confirming the notice goes on to the rating dialog.
        SPUtil.getInstance().put("ask_for_feedback", true);
        EnterActivity home = launch(EnterActivity.class);
        // The event goes out on the default EventBus, and the home screen then shows a notice
        // carrying the given text.
        EventBus.getDefault().post(new RemindEvent(BaseTvActivity.CommonDialogType.HOST_FINISH, "主持人已结束会议"));
        waitFor(() -> latest() instanceof RemindDialog);
        RemindDialog notice = (RemindDialog) latest();
        assertEquals("主持人已结束会议", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        notice.findViewById(R.id.fb_confirm).performClick();

        MeetingFeelingDialog feeling = (MeetingFeelingDialog) latest();
        // The not-favour choice closes the rating dialog and opens the feedback form.
        feeling.findViewById(R.id.img_not_favour).performClick();
        FeedBackDialog feedback = (FeedBackDialog) latest();
        assertFalse(feeling.isShowing());
        // The submit button becomes enabled only after a wait, and the issue list fills later
        // still, so both are awaited before an issue is picked.
        waitFor(() -> feedback.findViewById(R.id.fb_submit).isEnabled());
        RecyclerView issues = feedback.findViewById(R.id.rv_experience);
        waitFor(() -> issues.getChildCount() > 0);
        issues.getChildAt(0).performClick();
        ((EditText) feedback.findViewById(R.id.et_phone_number)).setText("13800005678");
        feedback.findViewById(R.id.fb_submit).performClick();
        waitFor(() -> toasted(home.getString(R.string.feedback_success)) && !feedback.isShowing());
    }

    @Test
    public void theCapacityTipLetsGoOfTheEngineOnceDismissed() {
        EnterActivity home = launch(EnterActivity.class);
        // The dialog is built directly on the home activity rather than opened by it, then shown
        // and refreshed with 0.
        ImproveCapacityDialog tip = new ImproveCapacityDialog(home);
        tip.show();
        tip.refreshData(0);
        tip.findViewById(R.id.fb_confirm).performClick();
        assertFalse(tip.isShowing());
        // Reflection reads the engine's private callback field. After confirm it is null, so the
        // dismissed tip no longer leaves a callback set on the engine.
        assertNull(ReflectionHelpers.getField(RtcWrapper.rtcEngine(), "conferenceInvitationCallBack"));
    }

    @Test
    public void withoutNetworkHomeOffersTheNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before launch makes the home screen find no connection when
        // it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        EnterActivity home = launch(EnterActivity.class);
        waitFor(() -> latest() instanceof RemindDialog);
        RemindDialog remind = (RemindDialog) latest();
        assertEquals(home.getString(R.string.no_network_remind), ((TextView) remind.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(home.getString(R.string.to_setting), ((TextView) remind.findViewById(R.id.fb_confirm)).getText().toString());
        remind.findViewById(R.id.fb_confirm).performClick();
        // The confirm button, labelled for settings, starts the wireless settings action.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
