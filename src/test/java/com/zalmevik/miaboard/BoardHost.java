package com.zalmevik.miaboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prilalio.doodle.NetStateChangeReceiver;
import com.prilalio.doodle.api.PrilaLioKit;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.miaboard.ui.MiaWbFragment;
import com.prilalio.doodle.manager.websocket.JhkWebSocketService;
import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.prilalio.doodle.manager.im.IMInterface;
import com.zalnovia.standin.ImServer;
import com.prilalio.standin.BoardServer;
import com.zalnovia.im.IMManage;
import com.zalnovia.im.IMSDK;
import com.zalnovia.im.WsCallback;
import com.solnevia.doodleview.contents.Contents;
import com.solnevia.doodleview.manager.TimUtils;
import com.solnevia.websocket.MiWebSocketClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the board tests: the board service stand-in and its setting, the bound
 * websocket services (v2, v1), the meeting's IM connection, BoardMain.init as the meeting screen
 * calls it, and an activity whose container takes the board fragment.
 */
final class BoardHost {
    static final int CONTAINER = 0x7f0fff01;
    /** The board service outlives each meeting, as the real one does. */
    private static BoardServer sServer;
    final BoardServer server;
    final FragmentActivity activity;

    BoardHost(String guid) throws Exception {
        if (sServer == null) {
            sServer = new BoardServer();
            sServer.start();
        }
        server = sServer;
        ShadowSystemProperties.override("persist.board.server", server.serverSetting());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JhkWebSocketService.class),
                new ComponentName(app, JhkWebSocketService.class), Robolectric.setupService(JhkWebSocketService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MiWebSocketClientService.class),
                new ComponentName(app, MiWebSocketClientService.class), Robolectric.setupService(MiWebSocketClientService.class).onBind(null));
        IMSDK.ConnectParam pm = new IMSDK.ConnectParam();
        pm.url = "wss://im-public.example/nmconn/v2/ws";
        pm.host = "im-public.example";
        IMManage.get().setParameter(pm, new WsCallback() {
            public void onConnected(boolean c) { }
            public void onDisconnected(boolean d, boolean b) { }
            public void onPingError(boolean e, int c, String d) { }
            public void onLog(boolean e, String l) { }
        }, true);
        // Robolectric empties the main looper between tests, which stops the network receiver's
        // polling; a new receiver per test polls as the app's one does
        Field receiver = NetStateChangeReceiver.class.getDeclaredField("INSTANCE");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // Robolectric makes an Application per test while the board's singletons keep the one they
        // first met; the host hands them this test's, the process's one Application on a device
        PrilaLioKit.setApp(app);
        BoardMain.sUseV2 = true;
        BoardMain.init(app, guid, 1, "device-" + guid, true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
    }

    void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment).commitNow();
    }

    /** Closes the board as the meeting does when the share ends. */
    void close() {
        boolean v1 = BoardMain.getFragment() instanceof MiaWbFragment;
        WhiteBoardProxy.closeBoard();
        if (v1) {
            waitFor("room and Tencent IM group left", () -> !Contents.IS_IN_ROOM_MEETING && !TimUtils.getInstance().isInGroup());
        } else {
            awaitLeft();
        }
    }

    /** Waits until the board has left its room and IM group, and IM has disconnected. */
    static void awaitLeft() {
        waitFor("room and IM group left", () -> !WebSocketManager.isInRoom() && !IMInterface.isInGroup());
        // leaving the last group disconnects the IM channel; let that finish before the next board
        ImServer.get().awaitIdle();
        ImServer.get().awaitIdle();
    }

    /**
     * Waits until the condition holds, running the main looper as it goes. The host's clock keeps
     * pace with real time: the board's timeouts (connect, request, retry) are measured on it while
     * its servers answer in real time, so a clock that ran ahead would time out answers that are on
     * their way, as a slow machine does.
     */
    static void waitFor(String what, BooleanSupplier cond) {
        long last = System.nanoTime();
        long end = last + 30_000_000_000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timeout: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    /** A one-finger stroke in view coordinates. */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
