package com.zalmevik.tv.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.Manifest;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.IBinder;

import com.bradalor.cloud.standin.UpgradeServer;
import com.fenmevik.tv.service.TvPlatformStandIn;
import com.ju.lib.datareport.standin.ReportServer;
import com.prilalio.doodle.manager.websocket.JhkWebSocketService;
import com.solnevia.websocket.MiWebSocketClientService;
import com.prilalio.standin.BoardServer;
import com.zalletia.standin.MirrorAppStandIn;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.standin.MinutesServer;
import com.zalmevik.zalnovia.standin.StandInMicrophone;
import com.zalnovia.standin.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric creates the manifest's Application (TvApp, whose onCreate
 * runs the app's init), resolves the launcher intent and starts that activity on a 1920x1080 TV
 * screen, then prints the activity shown with the texts on screen and saves the screen as a PNG
 * (target/screen.png). README: mvn -B -ntp -q test -Dtest=AppStart
 * <p>
 * The host's part, as a device gives it: before the app starts, the local stand-in servers run and
 * the settings point the app's hosts at them; once the app is up, the device's services (the TV
 * platform, the mirror app, the meeting notification service, the board's websocket service), a
 * camera and a microphone are there.
 */
@RunWith(AppStart.Host.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Runs the stand-in servers and sets the host settings in the app's sandbox before it starts. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Hooks the step where Robolectric prepares the application state for a test, so the app's
         * hosts are settled before TvApp.onCreate can read them.
         */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            // The runner itself lives outside the sandbox; calling the sandbox's own copy of
            // AppStart reflectively makes the property overrides land in the sandboxed classes the
            // app reads, not in the runner's copies.
            sandbox.bootstrappedClass(AppStart.class).getMethod("startServers").invoke(null);
            // This call creates the Application and runs its onCreate, so it must come after
            // startServers.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * Public and static because the runner finds and invokes it by name through reflection.
     */
    public static void startServers() throws Exception {
        LocalHttpServer http = LocalHttpServer.start();
        UpgradeServer upgrade = new UpgradeServer();
        ReportServer report = new ReportServer();
        BoardServer board = new BoardServer();
        board.start();
        // one host a property: a value holds at most 91 bytes
        java.util.List<String> pairs = new java.util.ArrayList<>();
        // Each host the local HTTP server serves becomes one "host=url" pair, ahead of the upgrade
        // and report entries.
        for (String host : LocalHttpServer.HOSTS) {
            pairs.add(http.hostSetting(host));
        }
        pairs.add("upgrade-service.example=" + upgrade.getBaseUrl());
        pairs.add("api-gps-pub.example=" + report.getBaseUrl());
        // The report server answers for two hosts, so both pairs carry its base URL.
        pairs.add("data-report.example=" + report.getBaseUrl());
        // Pairs are numbered in list order: the first goes to persist.jhk.debug.host, the second
        // to persist.jhk.debug.host.1, the third to .2, and so on.
        for (int i = 0; i < pairs.size(); i++) {
            ShadowSystemProperties.override("persist.jhk.debug.host" + (i == 0 ? "" : "." + i), pairs.get(i));
        }
        // The board's setting has a property of its own instead of joining the numbered host list.
        ShadowSystemProperties.override("persist.board.server", board.serverSetting());
        // the minutes upload (plain OkHttp): its stand-in sets the proxy and trust-store settings
        MinutesServer.start();
    }

    /**
     * Must run after the Application exists, because it configures that Application's shadow, and
     * before the launcher activity starts, because the activity binds to these services.
     */
    private static void startDeviceServices(Application app) {
        // Sets the sandbox's wall clock to the host's current time, so the app's clock reads the
        // real time instead of the sandbox's own.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Each platform component gets its binder. The intent carries only the component, so a
        // bindService call naming that component is answered with this binder.
        for (Map.Entry<ComponentName, IBinder> e : new TvPlatformStandIn().services().entrySet()) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(e.getKey()), e.getKey(), e.getValue());
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(MirrorAppStandIn.component()), MirrorAppStandIn.component(),
                MirrorAppStandIn.binder());
        // The app's own services are created for real by setupService, which runs their onCreate;
        // the binder each onBind returns is handed to whoever binds that class.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, FrontService.class), new ComponentName(app, FrontService.class),
                Robolectric.setupService(FrontService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, JhkWebSocketService.class), new ComponentName(app, JhkWebSocketService.class),
                Robolectric.setupService(JhkWebSocketService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MiWebSocketClientService.class), new ComponentName(app, MiWebSocketClientService.class),
                Robolectric.setupService(MiWebSocketClientService.class).onBind(null));
        // A single front-facing camera at id 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        StandInMicrophone.install(0.2);
        // Granted up front so camera and audio use does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void startsTvAppAndShowsTheLauncherScreen() throws Exception {
        // The runner has already created this Application and run its onCreate by the time the
        // test body starts.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(TvApp.class, app.getClass());
        startDeviceServices(app);

        // Resolved from the manifest's launcher entry, as a home screen would do it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals("com.zalmevik.tv.videoconference.activity.EnterActivity",
                launch.getComponent().getClassName());

        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible;
        // closing the controller at the end of the block ends the activity.
        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(screen, launch).setup()) {
            // Runs the tasks the first screen posted to the main thread, so the views read below
            // reflect its settled state.
            ShadowLooper.idleMainLooper();
            Activity shown = controller.get();
            View root = shown.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Activity shown: " + shown.getClass().getName());
            System.out.println("Texts on screen:" + texts);
            System.out.println("Screenshot: " + saveScreen(root).getAbsolutePath());
            assertEquals(screen, shown.getClass());
        }
    }

    /**
     * Depth-first walk of the view tree. Any view that is not VISIBLE is skipped together with all
     * its children. Each non-blank TextView text is trimmed, its line breaks become spaces, and it
     * is appended on its own indented line; for example " Join\nmeeting " becomes "\n  Join
     * meeting".
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("\n  ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Widths and heights are held at 1 or more because Bitmap.createBitmap rejects a zero size,
     * which a view that was never laid out would report.
     */
    private static File saveScreen(View root) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Under native graphics mode this draws real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which under Maven is the module root; the target
        // folder must exist for the stream to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
