/*
 * Drives the settings screen end to end under Robolectric, from the home screen's button through
 * each page. Tests switch pages by clicking rows in the tab list, then check what a page shows or
 * what a click stores. The helpers inherited from ScreensTestBase carry control between screens:
 * follow is used to reach the screen a click opened, and waitFor polls for state that appears
 * later. SPUtil's singleton is the state the tests share with the app, and several tests read a
 * setting before and after a click to show that it changed. Camera tests register camera info and
 * grant the permission before settings opens, ahead of showing the video page.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalor.cloud.standin.UpgradeServer;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.DebugSettingDialog;
import com.zalmevik.tv.videoconference.dialog.OptionSelectDialog;
import com.zalmevik.tv.videoconference.dialog.QrCodeDialog;
import com.zalmevik.tv.videoconference.fragment.AboutFragment;
import com.zalmevik.tv.videoconference.fragment.AudioFragment;
import com.zalmevik.tv.videoconference.fragment.FeedBackFragment;
import com.zalmevik.tv.videoconference.fragment.GeneralFragment;
import com.zalmevik.tv.videoconference.fragment.MeetingRightsFragment;
import com.zalmevik.tv.videoconference.fragment.MeetingRoomFragment;
import com.zalmevik.tv.videoconference.fragment.VideoFragment;
import com.zalmevik.zalnovia.standin.ShadowStandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateService;
import tv.quaritix.android.appupdate.updateui.UpdataUiActivity;

/** Job: the settings screen with its pages, opened from the home screen. */
public class SettingTvActivityTest extends ScreensTestBase {

    @Before
    public void consented() {
        // Runs before every test, so each one starts with the licence flag already stored in
        // SPUtil.
        SPUtil.getInstance().setLicenceAgreed(true);
    }

    /**
     * Launches the home screen and clicks its rl_screen_share view; the cast throws
     * ClassCastException if that click leads to any screen other than settings.
     */
    private SettingTvActivity openSettings() {
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(R.id.rl_screen_share).performClick();
        return (SettingTvActivity) follow(home);
    }

    /** Clicks the tab with this name and returns the page it shows. */
    private static <T extends Fragment> T tab(SettingTvActivity settings, int name, Class<T> page) {
        // The tab row is found by its displayed text, so the resource id is resolved through the
        // activity first.
        row(settings.findViewById(R.id.rv_tab), settings.getString(name)).performClick();
        // Waits for both the page's class and its created view, because the switch is not in place
        // at once; returning early would give rows() a null view and a NullPointerException.
        waitFor(() -> page.isInstance(settings.getShowFragment()) && settings.getShowFragment().getView() != null);
        return page.cast(settings.getShowFragment());
    }

    private static RecyclerView rows(Fragment page) {
        // Assumes the page's view exists, which tab() waits for before returning the page.
        return page.getView().findViewById(R.id.rv_commonly_used);
    }

    /**
     * Resolves the ids in the order given, because the list is compared with texts() by
     * List.equals, which is order-sensitive; five ids give a five-element list.
     */
    private static List<String> tabNames(SettingTvActivity settings, int... ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = settings.getString(ids[i]);
        }
        return Arrays.asList(names);
    }

    @Test
    public void pagesOfADeviceWithoutAccount() {
        SettingTvActivity settings = openSettings();
        // With no account, five tabs show, without the meeting and meeting-rights tabs that the
        // signed-in test expects.
        assertEquals(tabNames(settings, R.string.tab_general, R.string.tab_audio, R.string.tab_video, R.string.feedback, R.string.tab_about),
                texts(settings.findViewById(R.id.rv_tab)));
        // the first tab has focus and shows its page; a switch row flips and stores its setting
        waitFor(() -> settings.getShowFragment() instanceof GeneralFragment);
        RecyclerView general = rows(settings.getShowFragment());
        // Reading the value first lets the check hold whichever way the switch starts, true or
        // false.
        boolean before = SPUtil.getInstance().isVoiceActivate();
        row(general, settings.getString(R.string.voice_incentive)).performClick();
        assertNotEquals(before, SPUtil.getInstance().isVoiceActivate());

        tab(settings, R.string.tab_audio, AudioFragment.class);
        View speakerTest = settings.findViewById(R.id.fb_detection_speaker);
        speakerTest.performClick();
        // The speaker button's own text is the state: one click shows stop_detection, the next
        // shows detection_speaker again.
        waitFor(() -> settings.getString(R.string.stop_detection).equals(((TextView) speakerTest).getText().toString()));
        speakerTest.performClick();
        waitFor(() -> settings.getString(R.string.detection_speaker).equals(((TextView) speakerTest).getText().toString()));

        tab(settings, R.string.tab_video, VideoFragment.class);
        // This test adds no camera info, so the video page shows its no-camera notice.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_no_camera).getVisibility());

        Fragment about = tab(settings, R.string.tab_about, AboutFragment.class);
        // The expected text is now_version formatted with the fixed version string "2.4.0.9.0".
        assertEquals(settings.getString(R.string.now_version, "2.4.0.9.0"),
                ((TextView) about.getView().findViewById(R.id.tv_version_code)).getText().toString());
        // the agreements open from the about page
        about.getView().findViewById(R.id.fb_service).performClick();
        // The agreement screen is followed from settings, since the about page lives inside that
        // activity.
        AgreementActivity agreement = (AgreementActivity) follow(settings);
        TextView title = agreement.findViewById(R.id.txt_user_agree_title);
        TextView content = agreement.findViewById(R.id.txt_content);
        // The content is polled rather than asserted, because it is filled in after the screen
        // opens; switching tabs must change both the title and the content.
        waitFor(() -> content.getText().toString().startsWith("用户服务协议"));
        assertEquals(agreement.getString(R.string.user_service_agreement), title.getText().toString());
        row(agreement.findViewById(R.id.rv_tab), agreement.getString(R.string.privacy_policy)).performClick();
        waitFor(() -> content.getText().toString().startsWith("隐私政策"));
        assertEquals(agreement.getString(R.string.privacy_policy), title.getText().toString());

        // ten taps on the logo open the debug settings, which list the launcher apps
        for (int i = 0; i < 10; i++) {
            about.getView().findViewById(R.id.iv_logo).performClick();
        }
        // getLatestDialog returns the most recently shown dialog; the cast throws if the taps
        // opened none or some other one.
        DebugSettingDialog debug = (DebugSettingDialog) ShadowDialog.getLatestDialog();
        assertTrue(debug.isShowing());
        debug.findViewById(R.id.btn_debug_apps).performClick();
        AppInfoActivity apps = (AppInfoActivity) follow(settings);
        RecyclerView appList = apps.findViewById(R.id.rv_app);
        waitFor(() -> appList.getChildCount() > 0);
        // The app under test is itself installed, so its package name must be among the listed
        // apps.
        assertTrue(texts(appList).contains(app.getPackageName()));
    }

    @Test
    public void pagesOfASignedInAccount() {
        // Registers a phone account with this password and signs in with the same one, before
        // settings opens, so the screen is built for an account.
        signIn(registerPhone("secret4"), "secret4");
        SettingTvActivity settings = openSettings();
        // Polled rather than asserted once, because the signed-in tab list can appear after the
        // screen opens; it must reach these seven names in exactly this order.
        waitFor(() -> tabNames(settings, R.string.tab_meeting, R.string.tab_general, R.string.tab_audio, R.string.tab_video,
                R.string.tab_meeting_rights, R.string.feedback, R.string.tab_about).equals(texts(settings.findViewById(R.id.rv_tab))));

        Fragment meeting = tab(settings, R.string.tab_meeting, MeetingRoomFragment.class);
        RecyclerView meetingRows = rows(meeting);
        // The meeting-code row must show the meeting id stored in SPUtil.
        waitFor(() -> texts(row(meetingRows, settings.getString(R.string.meeting_code_title))).contains(SPUtil.getInstance().getMeetingId()));
        row(meetingRows, settings.getString(R.string.meeting_url)).performClick();
        QrCodeDialog qr = (QrCodeDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.qrcode_share_enter_meeting_url), ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        // Dismissed so that the next getLatestDialog returns the option dialog and not this one.
        qr.dismiss();
        // an option row opens its choices; picking one stores it and shows it
        View mute = row(meetingRows, settings.getString(R.string.participant_auto_mute));
        mute.performClick();
        OptionSelectDialog options = (OptionSelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = options.findViewById(R.id.rv_menu);
        // The option dialog must list exactly three choices before one is picked.
        waitFor(() -> choices.getChildCount() == 3);
        row(choices, settings.getString(R.string.more_than_mute)).performClick();
        waitFor(() -> texts(mute).contains(settings.getString(R.string.more_than_mute)));

        Fragment rights = tab(settings, R.string.tab_meeting_rights, MeetingRightsFragment.class);
        // The row texts are passed as the failure message, so a mismatch shows what the page
        // listed.
        assertTrue(texts(rows(rights)).toString(), texts(rows(rights)).contains(settings.getString(R.string.capacity, String.valueOf(SPUtil.getInstance().getCapacity()))));
    }

    @Test
    public void videoPagePreviewsTheCameraAndMirrorsIt() {
        // A front-facing camera is registered at index 0 before settings opens, so the video page
        // finds a camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingTvActivity settings = openSettings();
        Fragment video = tab(settings, R.string.tab_video, VideoFragment.class);
        waitFor(() -> settings.findViewById(R.id.tex_video).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.tv_no_camera).getVisibility());
        RecyclerView rows = video.getView().findViewById(R.id.rv_camera_setting);
        // Reads the stored mirror flag with true as the default when nothing is stored yet, the
        // same default used for the check after the click.
        boolean mirrored = (boolean) SPUtil.getInstance().get("mirrorImage", true);
        row(rows, settings.getString(R.string.mirror_camera)).performClick();
        assertNotEquals(mirrored, SPUtil.getInstance().get("mirrorImage", true));
    }

    /** The box camera whose service dies: stopPreview then throws, as the camera HAL does. */
    @Implements(Camera.class)
    public static class DyingCamera extends ShadowStandInCamera {
        /**
         * Static, so that the test can reach state of shadows that Robolectric creates for each
         * Camera; volatile because the flags are set and read across threads.
         */
        static volatile boolean died;
        static final List<Camera> opened = new CopyOnWriteArrayList<>();
        static volatile Camera.ErrorCallback errorCallback;
        @RealObject private Camera camera;

        @Implementation
        protected void setErrorCallback(Camera.ErrorCallback callback) {
            // Records every camera that registers an error callback, in that order, and keeps only
            // the latest callback.
            opened.add(camera);
            errorCallback = callback;
        }

        @Override
        @Implementation
        protected void stopPreview() {
            // Once died is set, stopPreview throws, so closing a dead camera fails.
            if (died) {
                throw new RuntimeException("Camera service died");
            }
            super.stopPreview();
        }
    }

    @Test
    @Config(shadows = DyingCamera.class)
    public void videoPageOpensTheCameraAnewAfterItsServiceDied() {
        // The static fields outlive a test, so they are reset before this one runs.
        DyingCamera.opened.clear();
        DyingCamera.died = false;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingTvActivity settings = openSettings();
        tab(settings, R.string.tab_video, VideoFragment.class);
        waitFor(() -> !DyingCamera.opened.isEmpty());
        // The first camera to register its callback is the one the page opened.
        Camera dead = DyingCamera.opened.get(0);
        // Set before the error is raised, so that closing this camera throws from stopPreview.
        DyingCamera.died = true;
        // Calls the stored callback directly with the server-died code, as the camera would report
        // it.
        DyingCamera.errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, dead);
        // the error closes the camera and opens it again: a new one, not the dead one
        waitFor(() -> DyingCamera.opened.stream().anyMatch(camera -> camera != dead));
    }

    @Test
    public void aboutPageFindsTheReleasePublishedOnTheUpgradeService() throws Exception {
        // A local upgrade server; it is stopped in finally, even when an assertion fails.
        UpgradeServer upgrade = new UpgradeServer();
        try {
            // the host: the upgrade service, and a TV with free flash
            ShadowSystemProperties.override("persist.jhk.debug.host", "upgrade-service.example=" + upgrade.getBaseUrl());
            BaseUtil.initHttp();
            // Registers the data directory's storage as 1,000,000 blocks in total with 500,000
            // free and 500,000 available.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
            SettingTvActivity settings = openSettings();
            // once signed in the app checks and schedules its check job; the TV runs the check service
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Waits until at least one job is pending in the JobScheduler.
            waitFor(() -> !jobs.getAllPendingJobs().isEmpty());
            // Drains every started service; only CheckAppUpdateService intents run, each through
            // onHandleIntent called by reflection on an instance built with Robolectric, and the
            // loop ends when getNextStartedService returns null.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (CheckAppUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(CheckAppUpdateService.class, started)
                            .create().get(), "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
                }
            }

            // The installed versionCode is read so that the published release is one higher: with
            // versionCode 42, release 43 is published.
            int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            upgrade.publish(app.getPackageName(), current + 1, "2.5.0", "新功能", 1, "new version".getBytes());
            Fragment about = tab(settings, R.string.tab_about, AboutFragment.class);
            about.getView().findViewById(R.id.fb_version_checking).performClick();
            // the check runs on its own screen with the app's account token, then opens the update
            Activity checking = follow(settings);
            waitFor(checking::isFinishing);
            assertEquals(UpdataUiActivity.class, follow(checking).getClass());
        } finally {
            // Stops the server whether or not the test passed.
            upgrade.stop();
        }
    }

    @Test
    public void feedbackChecksTheFormThenSends() {
        SettingTvActivity settings = openSettings();
        Fragment page = tab(settings, R.string.feedback, FeedBackFragment.class);
        View submit = page.getView().findViewById(R.id.fb_submit);
        // Submit starts out disabled, so the test waits until it is enabled before clicking.
        waitFor(submit::isEnabled);   // once the log archive is ready
        submit.performClick();
        // Each click checks one rule in turn: first no issue chosen, then no contact, then an
        // invalid phone, and the toast names the failing one.
        assertEquals(settings.getString(R.string.feedback_cannot_be_empty), toast());
        RecyclerView issues = page.getView().findViewById(R.id.rv_feedback);
        waitFor(() -> issues.getChildCount() > 0);
        // Choosing the first listed issue clears the empty-form error for the next click.
        issues.getChildAt(0).performClick();
        submit.performClick();
        assertEquals(settings.getString(R.string.commit_after_input_contact_method), toast());
        EditText phone = page.getView().findViewById(R.id.et_phone_number);
        // "123" is too short to pass as a phone number, so it gives phone_error.
        phone.setText("123");
        submit.performClick();
        assertEquals(settings.getString(R.string.phone_error), toast());
        // An eleven-digit number passes the check, and this submit is sent.
        phone.setText("13800001234");
        submit.performClick();
        waitFor(() -> toasted(settings.getString(R.string.feedback_success)));
        // After a successful send the phone field is cleared.
        assertEquals("", phone.getText().toString());
    }
}
