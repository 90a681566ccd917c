/*
 * Drives the app update flow end to end against a fresh UpgradeServer per test. A check goes from
 * AppUpdateApiImpl to CheckAppUpdateService, whose work handle() runs on the test thread, and it
 * answers with one reply broadcast. An offered update opens UpdataUiActivity, whose upgrade button
 * starts DownloadService, and a good download ends in an installer intent. Statics that outlive a
 * test are reset in startServer so each test starts from the same state: Global.sIsUpgrading, the
 * download stage, the custom handler, FileProvider's root cache and EventReporter's service.
 */
package tv.quaritix.android.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.standin.UpgradeServer;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalnovia.standin.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.quaritix.android.appupdate.api.impl.AppUpdateApiImpl;
import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateByButton;
import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateService;
import tv.quaritix.android.appupdate.download.DownloadService;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.updateui.UpdataUiActivity;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateTest {
    /**
     * Version code of every published update; it is also part of the patched file's name in the
     * diff test.
     */
    private static final int NEW_VERSION = 24001000;

    private Application app;
    private String pkg;
    private UpgradeServer server;
    /** the device's token from the account cloud */
    private String token;
    /**
     * Content of the published package, compared byte for byte with what lands on disk.
     */
    private final byte[] apk = "new version of the app".getBytes();
    /**
     * Kept so stopServer can destroy the update screen a test opened.
     */
    private org.robolectric.android.controller.ActivityController<UpdataUiActivity> screen;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        server = new UpgradeServer();
        // An anonymous sign-in on AccountServer supplies a token the upgrade server accepts.
        token = AccountServer.get().signInAnonymous("tv-1").getJSONObject("loginInfo").getString("token");
        // The system property override sends the update client's requests to this test's server;
        // the HTTP API is set up after it.
        ShadowSystemProperties.override("persist.jhk.debug.host", "upgrade-service.example=" + server.getBaseUrl());
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
        // Registers the data directory with 500000 of its 1000000 blocks free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        // The process list holds only this app, at foreground importance.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(pkg, Process.myPid(), null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(self));
        // Reset because these statics keep their values between tests run in the same process.
        Global.sIsUpgrading = false;
        DownloadService.setDownloadStage(0);
        AppUpdateUtil.sCustomHandler = null;
        // FileProvider keeps an authority's roots for the process, and each test has its own data dir
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the event reporter keeps the cloud service, with the HTTP API of the test that made it
        java.lang.reflect.Field reporter = EventReporter.class.getDeclaredField("mUpgradeService");
        reporter.setAccessible(true);
        reporter.set(null, null);
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.destroy();
        }
        server.stop();
    }

    /** Plays the host: runs an IntentService's work for the intent the app started it with. */
    private static void handle(Class<? extends IntentService> type, Intent intent) throws Exception {
        // The service is created with the intent, and then onHandleIntent is invoked reflectively
        // on the test thread. Its work is therefore done when handle returns, rather than on the
        // service's worker thread.
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /** update(token) as the app calls it, through the check service; returns the reply broadcast. */
    private Intent check(String token) throws Exception {
        new AppUpdateApiImpl(app).update(token);
        // Pops the next started service, which must be the check service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckAppUpdateService.class.getName(), started.getComponent().getClassName());
        handle(CheckAppUpdateService.class, started);
        List<Intent> replies = new ArrayList<>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // The reply action is a fixed prefix followed by the package name.
            if (("com.zalmevik.hicloud.update.appUpgradeReply" + pkg).equals(b.getAction())) {
                replies.add(b);
            }
        }
        // Exactly one reply must be among all recorded broadcasts, so tests that check twice clear
        // the broadcasts first.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private Activity openUpdateScreen() {
        Intent ui = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdataUiActivity.class.getName(), ui.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and idling the main looper
        // runs what it posted.
        screen = Robolectric.buildActivity(UpdataUiActivity.class, ui).setup();
        idleMainLooper();
        return screen.get();
    }

    /** Clicks upgrade on the notice, then runs the download the download screen starts. */
    private void download(Activity activity) throws Exception {
        activity.findViewById(R.id.continue_ts).performClick();
        idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        handle(DownloadService.class, started);
        idleMainLooper();
    }

    @Test
    public void offeredUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // Published with flag 1, which the reply carries as updateFlag 1; the notice then shows
        // its exit button.
        server.publish(pkg, NEW_VERSION, "2.5.0", "新功能", 1, apk);
        Intent reply = check(token);
        assertEquals(1, reply.getIntExtra("updateFlag", -1));
        assertEquals("2.5.0", reply.getStringExtra("updateVersionName"));

        Activity activity = openUpdateScreen();
        assertEquals("2.5.0", ((TextView) activity.findViewById(R.id.newversion)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_ts).getVisibility());
        download(activity);

        // A finished good download leaves stage 4; the md5 test expects 8 instead.
        assertEquals(4, DownloadService.getDownloadStage());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(pkg + ".update.fileprovider", install.getData().getAuthority());
        // The content URI's path begins with "/files/", and the rest is the file's path under
        // getFilesDir.
        File file = new File(app.getFilesDir(), install.getData().getPath().substring("/files/".length()));
        assertEquals(new String(apk), new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    /** A BSDIFF40 patch with one control entry: add the whole new file onto the old one. */
    private static byte[] patch(byte[] old, byte[] next) throws Exception {
        byte[] diff = new byte[next.length];
        for (int i = 0; i < next.length; i++) {
            // bspatch adds each old byte to the diff byte, so the diff holds the difference, with
            // old bytes past the old file's end read as 0. For 'n' (110) over 'o' (111) the byte
            // is -1, 0xFF.
            diff[i] = (byte) (next[i] - (i < old.length ? old[i] : 0));
        }
        // Three 8-byte little-endian values: the add length next.length, then a zero extra length
        // and a zero seek.
        byte[] ctrl = new byte[24];
        for (int i = 0; i < 8; i++) {
            ctrl[i] = (byte) ((long) next.length >>> (8 * i));
        }
        // Control, diff and extra blocks are compressed separately; the extra block is empty
        // because the single add covers the whole new file.
        byte[][] blocks = {bzip2(ctrl), bzip2(diff), bzip2(new byte[0])};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes());
        // After the magic come the compressed control and diff block lengths and the new file's
        // size, each 8 bytes little-endian. All three are non-negative, so no sign bit is set.
        for (long n : new long[]{blocks[0].length, blocks[1].length, next.length}) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (n >>> (8 * i)));
            }
        }
        for (byte[] b : blocks) {
            out.write(b);
        }
        return out.toByteArray();
    }

    private static byte[] bzip2(byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream bz =
                     new org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void diffPackageIsPatchedOntoTheInstalledApk() throws Exception {
        byte[] installed = "old version of the app!".getBytes();
        File installedApk = new File(app.getCacheDir(), "installed.apk");
        java.nio.file.Files.write(installedApk.toPath(), installed);
        // Points the installed package's source at these bytes, so the patch is applied onto them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.sourceDir =
                installedApk.getPath();
        server.publish(pkg, NEW_VERSION, "2.5.0", "新功能", 1, apk);
        // The diff is published for the installed version code, and after the check the upgrade
        // must be marked as a diff.
        server.publishDiff(pkg, app.getPackageManager().getPackageInfo(pkg, 0).versionCode, patch(installed, apk));
        check(token);
        assertTrue(Global.getIsDiffUpgrade());
        Activity activity = openUpdateScreen();
        download(activity);

        assertEquals(4, DownloadService.getDownloadStage());
        // The patched file is named from the package and NEW_VERSION twice, and its content must
        // equal apk.
        File file = new File(app.getFilesDir(), "appupdate/" + pkg + "_" + NEW_VERSION + "_" + NEW_VERSION + ".apk");
        assertEquals(new String(apk), new String(java.nio.file.Files.readAllBytes(file.toPath())));
        // The upgrade preferences must hold reportType "2" afterwards.
        assertEquals("2", app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).getString("reportType", ""));
    }

    @Test
    public void forcedUpdateCanNotBeDismissedAndBackFinishesTheApp() throws Exception {
        // Published with flag 2; the notice then hides its exit button and shows the forced intro.
        server.publish(pkg, NEW_VERSION, "2.5.0", "必须升级", 2, apk);
        assertEquals(2, check(token).getIntExtra("updateFlag", -1));
        Activity activity = openUpdateScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.exit_ts).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forceintro).getVisibility());

        // Back on the forced notice must broadcast the finish action for this package and leave
        // sIsUpgrading false.
        activity.onBackPressed();
        boolean finishApp = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // Any one matching broadcast among all recorded sets the flag.
            finishApp |= ("com.zalmevik.hicloud.update.finishapp" + pkg).equals(b.getAction());
        }
        assertTrue(finishApp);
        assertFalse(Global.sIsUpgrading);
    }

    @Test
    public void downloadWhoseMd5DiffersIsDroppedAndNotInstalled() throws Exception {
        server.publish(pkg, NEW_VERSION, "2.5.0", "新功能", 1, apk);
        // The served file is replaced with other bytes after publishing, so its md5 no longer
        // matches the published one.
        server.replaceFile(pkg, "tampered package".getBytes());
        check(token);
        Activity activity = openUpdateScreen();
        download(activity);

        // The download ends at stage 8, with no installer started and no .apk left in appupdate.
        assertEquals(8, DownloadService.getDownloadStage());
        assertNull(shadowOf(app).getNextStartedActivity());
        File dir = new File(app.getFilesDir(), "appupdate");
        assertEquals(0, dir.list((d, name) -> name.endsWith(".apk")).length);
        // the failed check is reported to the upgrade service
        long end = System.currentTimeMillis() + 20000;
        while (server.getEvents().stream().noneMatch(e -> "07".equals(e.get("eventCode")))) {
            assertTrue("no md5 report", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void updateButtonChecksOnItsOwnScreenThenOpensTheUpdate() throws Exception {
        server.publish(pkg, NEW_VERSION, "2.5.0", "新功能", 1, apk);
        // The button path starts CheckAppUpdateByButton as an activity rather than the check
        // service.
        new AppUpdateApiImpl(app).updateByButton(token);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckAppUpdateByButton.class.getName(), started.getComponent().getClassName());
        Activity checking = Robolectric.buildActivity(CheckAppUpdateByButton.class, started).setup().get();
        // its checks run in the background; the reply shows once the loading dialog's time is up
        long end = System.currentTimeMillis() + 20000;
        // idleFor advances the main looper's clock 100 ms at a time so delayed posts, such as the
        // loading dialog's timer, fire. The 20-second limit is wall time.
        while (!checking.isFinishing()) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity activity = openUpdateScreen();
        assertEquals("2.5.0", ((TextView) activity.findViewById(R.id.newversion)).getText().toString());
    }

    @Test
    public void updateButtonWithoutNetworkClosesItsScreenAndCanBePressedAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the checking screen must finish during setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new AppUpdateApiImpl(app).updateByButton(token);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity checking = Robolectric.buildActivity(CheckAppUpdateByButton.class, started).setup().get();
        assertTrue(checking.isFinishing());

        // After the network is restored, a second press must start the checking screen again, so
        // the first press left nothing behind that blocks it.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        new AppUpdateApiImpl(app).updateByButton(token);
        started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CheckAppUpdateByButton.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void noUpdateRefusedTokenAndUnreachableServerOfferNothing() throws Exception {
        // With nothing published the reply carries flag 0, no screen opens and sIsUpgrading stays
        // false.
        assertEquals(0, check(token).getIntExtra("updateFlag", -1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Global.sIsUpgrading);

        List<ErrorInfo> errors = new ArrayList<>();
        // Records every check error the app reports, for the asserts below.
        AppUpdateUtil.sCustomHandler = new AppUpdateUtil.CustomHandler() {
            @Override
            public boolean onCheckAppUpgradeError(ErrorInfo errorInfo) {
                errors.add(errorInfo);
                return false;
            }

            @Override
            public boolean onShowToast(String info) {
                return true;
            }

            @Override
            public boolean handleForceBackKey() {
                return false;
            }
        };
        server.publish(pkg, NEW_VERSION, "2.5.0", "新功能", 1, apk);
        // check() expects exactly one reply, so earlier broadcasts are cleared before each later
        // check.
        shadowOf(app).clearBroadcastIntents();
        // An unissued token gets flag 0, and the first error carries UpgradeServer.ERR_TOKEN.
        assertEquals(0, check("not-issued").getIntExtra("updateFlag", -1));
        assertEquals(UpgradeServer.ERR_TOKEN, errors.get(0).getErrorCode());

        // With the server stopped, the check must still reply with flag 0 after three errors, the
        // first with code "000000".
        server.stop();
        errors.clear();
        shadowOf(app).clearBroadcastIntents();
        assertEquals(0, check(token).getIntExtra("updateFlag", -1));
        assertEquals(3, errors.size());
        assertEquals("000000", errors.get(0).getErrorCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
